package com.pelsalix.api;

/** Gives the version greeting sent first on every connection. */
class BuildInfo {
    VersionMessage getVersionMessage() {
        return new VersionMessage();
    }
}
