/*
 * Pairs a pid with a boolean status in one object; the constructor sets both, and the setters can
 * change them later.
 */
package com.zenlaria.android.entity.event;

public class ConcernStatusEvent {
    private boolean mStatus;
    private int mPid;

    public ConcernStatusEvent(int pid, boolean status) {
        this.mPid = pid;
        this.mStatus = status;
    }

    public int getPid() {
        return mPid;
    }

    public boolean getStatus() {
        return mStatus;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    public void setStatus(boolean status) {
        mStatus = status;
    }
}
