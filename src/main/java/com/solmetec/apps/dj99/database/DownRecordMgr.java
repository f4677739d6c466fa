/*
 * Enforces the per-date download cap by keeping one counter row per date string and comparing it
 * to ConstantConfig.Max_Download_Times.
 */
package com.solmetec.apps.dj99.database;

import com.solmetec.apps.dj99.config.ConstantConfig;

import java.util.List;

import org.litepal.LitePal;

public class DownRecordMgr {

    private static final DownRecordMgr ourInstance = new DownRecordMgr();

    public static DownRecordMgr getInstance() {
        return ourInstance;
    }

    private DownRecordMgr() {
    }

    /**
     * Checking also uses up a slot, because each true result increments the stored count. With a
     * cap of 3, calls for one date return true, true, true, then false, and a date with no row
     * starts at 1. If the cap is lowered below an existing count, every further call for that date
     * is refused.
     */
    public boolean canDownload(String outDate) {
        List<DownRecord> recordList = LitePal.where("downDate = ?", outDate).find(DownRecord.class);
        if (recordList != null && recordList.size() > 0) {
            DownRecord downRecord = recordList.get(0);
            if (downRecord.nTimes >= ConstantConfig.Max_Download_Times) {
                return false;
            } else {
                downRecord.nTimes += 1;
                downRecord.save();
                return true;
            }
        } else {
            DownRecord downRecord = new DownRecord();
            downRecord.downDate = outDate;
            downRecord.nTimes = 1;
            downRecord.save();
            return true;
        }
    }
}
