package com.pelsalix.zerogc.api;

/** A failure of the connection, carrying the APIResult it ends dispatch with. */
public class MFException extends Exception {
    private final APIResult exitCode;

    public MFException(String message, APIResult exitCode) {
        super(message);
        this.exitCode = exitCode;
    }

    /** A socket error; like MFClient's dispatch, it counts as SOCKERR_CLOSED. */
    public MFException(Exception cause) {
        super(cause);
        this.exitCode = APIResult.SOCKERR_CLOSED;
    }

    public APIResult getExitCode() {
        return exitCode;
    }
}
