package com.pelsalix.zerogc.api;

/** An MFHandler that also receives the answers to the admin calls. */
public interface AdminClientHandler extends MFHandler {
    void onRiskResponse(RiskResponse riskResponse, MFClient client);
    void onLockResponse(LockResponse lockResponse, MFClient client);
}
