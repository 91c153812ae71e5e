package com.pelsalix.zerogc.api;

/** A message or payload struct that travels on the wire; bodies answer -1 from getMsgType(). */
public interface IMessage {
    int getMsgType();

    void deserializeZeroGC(ZeroGCProtoByteBuffer buffer);

    void serialize(ZeroGCProtoByteBuffer buffer);
}
