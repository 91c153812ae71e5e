package com.pelsalix.api;

/** A message or payload struct that travels on the wire; bodies answer -1 from getMsgType(). */
public interface IMessage {
    int getMsgType();

    void deserialize(ProtoByteBuffer buffer);

    void serialize(ProtoByteBuffer buffer);
}
