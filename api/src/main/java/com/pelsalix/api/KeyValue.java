package com.pelsalix.api;

/** One named order parameter, sent inside a JSON object by submitOrder. */
public class KeyValue {
    public String key;
    public String value;
}
