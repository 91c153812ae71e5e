package com.pelsalix.zerogc.api;

class Constants {
    /** Shared; never to be changed. */
    static final MFString EMPTY_STRING = new MFString();
}
