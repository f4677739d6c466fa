/*
 * One row per unique downDate, holding how many downloads DownRecordMgr allowed for that date.
 */
package com.solmetec.apps.dj99.database;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DownRecord extends LitePalSupport {
    @Column(unique = true, index = true)
    public String downDate;
    @Column
    public int nTimes;
}
