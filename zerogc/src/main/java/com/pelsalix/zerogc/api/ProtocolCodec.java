package com.pelsalix.zerogc.api;

/** Writes messages to and decodes them from a buffer; Protocol is the one implementation. */
interface ProtocolCodec {
    void serialize(IMessage msg, ZeroGCProtoByteBuffer pbuffer);

    /** The decoded message, or null for an unknown type code. */
    IMessage recycleZeroGCInstance(int msgType, ZeroGCProtoByteBuffer pbuffer);
}
