/*
 * Event object posted on EventBus. It carries a NotifyType, a text message (AudioDownMgr puts the
 * rid in it) and progress and total counts. It has no setters, so each field is fixed at
 * construction.
 */
package com.solmetec.apps.dj99.model;

public class MsgEvent {
    private NotifyType eType = NotifyType.E_NONE;
    private String strMsg;
    private int fProgress = 0;
    /**
     * Total defaults to 1, so progress/total gives 0 rather than a division by zero for events
     * built without counts.
     */
    private int fTotal = 1;

    /**
     * Used for events without progress, which get 0 of 1.
     */
    public MsgEvent(NotifyType eType, String strMsg) {
        super();
        this.eType = eType;
        this.strMsg = strMsg;
        this.fProgress = 0;
        this.fTotal = 1;
    }

    public MsgEvent(NotifyType eType, String strMsg, int fProgress, int fTotal) {
        super();
        this.eType = eType;
        this.strMsg = strMsg;
        this.fProgress = fProgress;
        this.fTotal = fTotal;
    }

    public NotifyType msgType() {
        return eType;
    }

    public String message() {
        return strMsg;
    }

    public int progress() {
        return fProgress;
    }

    public int total() {
        return fTotal;
    }

}
