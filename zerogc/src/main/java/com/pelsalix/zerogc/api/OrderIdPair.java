package com.pelsalix.zerogc.api;

/** Filled by submitOrder and modifyOrder: the result and the order id (0 if none). */
public class OrderIdPair {
    public APIResult first;
    public long second;
}
