/*
 * Groups a client request id with two length-prefixed arrays, limit results then usage results, as
 * an embedded record with no message framing of its own (getMsgType gives -1). deserialize builds
 * a fresh element per slot and delegates to its deserialize, serialize writes each count then
 * delegates per element, and dump nests each element's dump inside square brackets.
 */
package com.pelsalix.api;

import java.io.Serializable;

public final class RiskResponse implements IMessage, Serializable {

    private static final long serialVersionUID = 1524248522L;

    public String clRequestID;
    public RiskLimitStatus[] limitStatus;
    public RiskUsageStatus[] usageStatus;

    @Override
    public int getMsgType() {
        return -1;
    }

    public RiskResponse() {
    }

    @Override
    public void deserialize(final ProtoByteBuffer buf) {
        this.clRequestID = buf.getString();
        // Each count is read only after the previous array's elements are fully consumed, so the
        // element layouts of RiskLimitStatus and RiskUsageStatus decide where the next count sits.
        int limitStatusLength = buf.getLength();
        if (limitStatusLength < 0) throw new IllegalArgumentException("Invalid limitStatus length: " + limitStatusLength);
        this.limitStatus = new RiskLimitStatus[limitStatusLength];
        for (int i = 0; i < limitStatusLength; i++) {
            this.limitStatus[i] = new RiskLimitStatus();
            this.limitStatus[i].deserialize(buf);
        }
        int usageStatusLength = buf.getLength();
        if (usageStatusLength < 0) throw new IllegalArgumentException("Invalid usageStatus length: " + usageStatusLength);
        this.usageStatus = new RiskUsageStatus[usageStatusLength];
        for (int i = 0; i < usageStatusLength; i++) {
            this.usageStatus[i] = new RiskUsageStatus();
            this.usageStatus[i].deserialize(buf);
        }
    }

    @Override
    public void serialize(final ProtoByteBuffer buf) {
        buf.putString(this.clRequestID);
        buf.putLength(this.limitStatus == null ? 0 : this.limitStatus.length);
        // A null slot is written as a default-constructed element rather than skipped, so the
        // element count matches the length already written; the reader gets a default object
        // there, not null.
        if (this.limitStatus != null) for (RiskLimitStatus v : this.limitStatus) if (v == null) new RiskLimitStatus().serialize(buf); else v.serialize(buf);
        buf.putLength(this.usageStatus == null ? 0 : this.usageStatus.length);
        if (this.usageStatus != null) for (RiskUsageStatus v : this.usageStatus) if (v == null) new RiskUsageStatus().serialize(buf); else v.serialize(buf);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        final TextWriter wr = new TextWriter(buf, true, 0);
        wr.write_raw("<RiskResponse ");
        dump(wr);
        wr.write_raw(">");
        return buf.toString();
    }

    protected void dump(final TextWriter wr) {
        final TextWriter.State state = wr.push("(", false);
        wr.newfield();
        wr.write_raw("clRequestID=");
        wr.write(this.clRequestID);
        wr.newfield();
        wr.write_raw("limitStatus=");
        final TextWriter.State limitStatusState = wr.push("[", false);
        // Null slots print as null, so an array of one element followed by a null shows as [(...),
        // null], the comma coming from newfield.
        if (this.limitStatus != null) for (RiskLimitStatus v : this.limitStatus) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", limitStatusState);
        wr.newfield();
        wr.write_raw("usageStatus=");
        final TextWriter.State usageStatusState = wr.push("[", false);
        if (this.usageStatus != null) for (RiskUsageStatus v : this.usageStatus) { wr.newfield(); if (v != null) v.dump(wr); else wr.write_raw("null"); }
        wr.pop("]", usageStatusState);
        wr.pop(")", state);
    }
}
