package com.pelsalix.zerogc.api;

/** Result of an API call; get() is its numeric value, which the samples use as their exit status. */
public enum APIResult {
    OK,
    NOT_IMPLEMENTED,
    IS_RUNNING,
    IS_CONNECTED,
    IS_STOPPING,
    NOT_CONNECTED,
    NOT_RUNNING,
    INVALID_PARAMETER,
    ADMIN_HANDLER_FAULT,
    SOCKERR_CONNECT,
    SOCKERR_CLOSED,
    SOCKERR_READING,
    SOCKERR_WRITING,
    BUFFER_FULL,
    PROTOCOL_ERROR,
    EXCEPTION_THROWN,
    TIMEOUT,
    INVALID_USER,
    INVALID_PASSWORD,
    USER_ALREADY_CONNECTED,
    COULD_NOT_LOGIN,
    INCOMPATIBLE_PROTOCOL,
    USER_LOCKED,
    SYSTEM_LOCKED,
    INVALID_FEED,
    INVALID_MARKET,
    INVALID_MARKETDATA_FEED,
    INVALID_TRADING_FEED,
    INVALID_BATCHID,
    INVALID_CLIENT_ORDERID,
    DUPLICATE_CLIENT_ORDERID;

    public int get() {
        return ordinal();
    }
}
