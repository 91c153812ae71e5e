package com.pelsalix.zerogc.api;

/** One order parameter; submitOrder sends the list as a JSON object of strings. */
public class KeyValue {
    public String key;
    public String value;
}
