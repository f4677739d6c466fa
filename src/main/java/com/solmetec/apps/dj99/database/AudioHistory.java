/*
 * Stores one row per played song in the play-history table through LitePal, keyed by the unique
 * indexed nRid, so that DatabaseMgr.addHistory can upsert by it and trim rows by addTime order.
 */
package com.solmetec.apps.dj99.database;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class AudioHistory extends LitePalSupport {
    @Column(unique = true, index = true)
    public long nRid;
    @Column(nullable = false)
    public String strUrl;
    @Column(nullable = false)
    public String strName;
    @Column(nullable = false)
    public String strPic;
    @Column(nullable = false)
    public String strDuration;
    @Column(nullable = false)
    public String strTag1;
    @Column(nullable = false)
    public String strTag2;
    @Column(nullable = false)
    public int nCid;
    @Column(defaultValue = "0",nullable = false)
    public long addTime;

}
