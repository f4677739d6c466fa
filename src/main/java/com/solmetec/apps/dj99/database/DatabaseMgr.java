/*
 * Wraps LitePal queries for three song tables: downloads, favorites and play history, each keyed
 * by nRid. Every add or delete writes the database first and then posts a MsgEvent on the default
 * EventBus carrying the nRid as a string, so subscribers that re-query see the change. Download
 * changes also go to AudioDownMgr, so its task list follows the table. Lists come back newest
 * first by addTime, and Song objects are converted to rows through DataParser.
 */
package com.solmetec.apps.dj99.database;

import com.solmetec.apps.dj99.download.AudioDownMgr;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.DownStatus;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.NotifyType;
import com.solmetec.apps.dj99.model.Song;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class DatabaseMgr {

    private static final DatabaseMgr ourInstance = new DatabaseMgr();

    public static DatabaseMgr getInstance() {
        return ourInstance;
    }

    private DatabaseMgr() {
    }

    /**
     * With bDown true it returns rows whose status is 3; with bDown false it returns every other
     * status. Both lists are newest first.
     */
    public List<DownAudio> downAudios(boolean bDown) {
        if (bDown) {
            return LitePal.where("status = ?", "3").order("addTime desc").find(DownAudio.class);
        } else {
            return LitePal.where("status != ?", "3").order("addTime desc").find(DownAudio.class);
        }
    }

    /**
     * The row is saved with the waiting status before the task is queued and before E_DOWN_ADD is
     * posted, so both AudioDownMgr and any subscriber can already find it.
     */
    public void addDownAudio(Song mSong) {
        DownAudio mDownAudio = DataParser.audioToDown(mSong);
        mDownAudio.status = DownStatus.E_DOWN_WAITING.ordinal();
        mDownAudio.save();
        AudioDownMgr.getInstance().addTask(mDownAudio, DownStatus.E_DOWN_WAITING);
        MsgEvent msgEvent = new MsgEvent(NotifyType.E_DOWN_ADD, "" + mSong.nRid);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * Removes the row, then the download task, then posts E_DOWN_DELETE. Nothing is checked first,
     * so an unknown nRid still produces the event.
     */
    public void deleteDown(long nRid) {
        LitePal.deleteAll(DownAudio.class, "nRid=?", "" + nRid);
        AudioDownMgr.getInstance().deleteTask(nRid);
        MsgEvent msgEvent = new MsgEvent(NotifyType.E_DOWN_DELETE, "" + nRid);
        EventBus.getDefault().post(msgEvent);
    }

    /**
     * True for any row with this nRid, whatever its status, so a queued download also counts.
     */
    public boolean isDown(long nRid) {
        List<DownAudio> audioList = LitePal.where("nRid=?", "" + nRid).find(DownAudio.class);
        return audioList != null && audioList.size() > 0;
    }

    /**
     * Marks the first matching row as E_DOWN_SUC. Does nothing when no row exists, and posts no
     * event in either case.
     */
    public void downFinish(long nRid) {
        List<DownAudio> audioList = LitePal.where("nRid=?", "" + nRid).find(DownAudio.class);
        if (audioList != null && audioList.size() > 0) {
            DownAudio mDownAudio = audioList.get(0);
            mDownAudio.status = DownStatus.E_DOWN_SUC.ordinal();
            mDownAudio.save();
        }
    }

    /**
     * Returns null when no row matches.
     */
    public DownAudio getDown(long nRid) {
        List<DownAudio> audioList = LitePal.where("nRid=?", "" + nRid).find(DownAudio.class);
        if (audioList != null && audioList.size() > 0) {
            return audioList.get(0);
        } else {
            return null;
        }
    }

    public List<FavorAudio> favorAudios() {
        return LitePal.order("addTime desc").find(FavorAudio.class);
    }

    /**
     * saveOrUpdate updates the row matching this nRid if there is one and inserts otherwise, so
     * favoriting the same song again does not add a second row.
     */
    public void addFavor(Song mSong) {
        FavorAudio mFavorAudio = DataParser.audioToFavor(mSong);
        mFavorAudio.saveOrUpdate("nRid=?", "" + mSong.nRid);

        // 发送收藏变化通知
        MsgEvent msgEvent = new MsgEvent(NotifyType.E_FOVOR_CHG, "" + mSong.nRid);
        EventBus.getDefault().post(msgEvent);
    }

    public void deleteFavor(long nRid) {
        LitePal.deleteAll(FavorAudio.class, "nRid=?", "" + nRid);

        // 发送收藏变化通知
        MsgEvent msgEvent = new MsgEvent(NotifyType.E_FOVOR_CHG, "" + nRid);
        EventBus.getDefault().post(msgEvent);
    }

    public boolean isFavor(long nRid) {
        List<FavorAudio> audioList = LitePal.where("nRid=?", "" + nRid).find(FavorAudio.class);
        return audioList != null && audioList.size() > 0;
    }

    public List<AudioHistory> historyAudios() {
        return LitePal.order("addTime desc").find(AudioHistory.class);
    }

    /**
     * Upserts by nRid the same way as addFavor, so replaying a song refreshes its existing row
     * instead of adding one.
     */
    public void addHistory(Song mSong) {
        AudioHistory mAudioHistory = DataParser.audioToHistory(mSong);
        mAudioHistory.saveOrUpdate("nRid=?", "" + mSong.nRid);

        // 最多保留100个
        if (LitePal.count(AudioHistory.class) > 100) {
            List<AudioHistory> tempList = historyAudios();
            for (int i = 100; i < tempList.size(); i++) {
                LitePal.deleteAll(AudioHistory.class, "nRid=?", "" + tempList.get(i).nRid);
            }
        }

        // 发送历史变化通知
        MsgEvent msgEvent = new MsgEvent(NotifyType.E_HISTORY_CHG, "" + mSong.nRid);
        EventBus.getDefault().post(msgEvent);
    }

    public void deleteHistory(long nRid) {
        LitePal.deleteAll(AudioHistory.class, "nRid=?", "" + nRid);

        // 发送历史变化通知
        MsgEvent msgEvent = new MsgEvent(NotifyType.E_HISTORY_CHG, "" + nRid);
        EventBus.getDefault().post(msgEvent);
    }
}
