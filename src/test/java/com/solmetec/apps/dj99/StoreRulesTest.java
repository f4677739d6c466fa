/*
 * Checks, under Robolectric, the store rules behind the song lists and downloads. Favouring the
 * same rid twice keeps one row. Downloads split into finished and unfinished on the success
 * status. The download cap counts separately per date string. History keeps 100 rows, and a
 * replayed song moves to its top. Each test builds bare songs with song().
 */
package com.solmetec.apps.dj99;

import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.AudioHistory;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.database.DownRecordMgr;
import com.solmetec.apps.dj99.database.FavorAudio;
import com.solmetec.apps.dj99.model.DataParser;
import com.solmetec.apps.dj99.model.DownStatus;
import com.solmetec.apps.dj99.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store's rules that the song lists and downloads rest on, through DatabaseMgr and DownRecordMgr over the LitePal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    /**
     * Only rid and name matter to these rules; every other string field is set to empty rather
     * than left null.
     */
    private static Song song(long rid, String name) {
        Song song = new Song();
        song.nRid = rid;
        song.strName = name;
        song.strUrl = song.strPic = song.strDuration = song.strTag1 = song.strTag2 = "";
        return song;
    }

    @Test
    public void favouringASongAgainReplacesItsRow() {
        // Both calls use rid 7, so the store keeps one row, holding the later name.
        DatabaseMgr.getInstance().addFavor(song(7, "old"));
        DatabaseMgr.getInstance().addFavor(song(7, "new"));
        List<FavorAudio> rows = DatabaseMgr.getInstance().favorAudios();
        assertEquals(1, rows.size());
        assertEquals("new", rows.get(0).strName);
    }

    @Test
    public void downloadsSplitIntoFinishedAndUnfinishedOnStatus3() {
        // One row per DownStatus value, with rid and status both set to the ordinal, so the rids
        // are distinct; the counts 1 and 4 below mean five values.
        for (DownStatus status : DownStatus.values()) {
            DownAudio row = DataParser.audioToDown(song(status.ordinal(), status.name()));
            // Status is set after audioToDown, overriding whatever that conversion sets.
            row.status = status.ordinal();
            row.save();
        }
        List<DownAudio> done = DatabaseMgr.getInstance().downAudios(true);
        assertEquals(1, done.size());
        assertEquals(DownStatus.E_DOWN_SUC.ordinal(), done.get(0).status);
        List<DownAudio> open = DatabaseMgr.getInstance().downAudios(false);
        assertEquals(4, open.size());
        for (DownAudio row : open) {
            assertTrue(row.status != DownStatus.E_DOWN_SUC.ordinal());
        }
    }

    @Test
    public void theDailyDownloadCapCountsPerDate() {
        // The static cap stays changed for the rest of the JVM; with 2, the third call for the
        // same date is refused.
        ConstantConfig.Max_Download_Times = 2;
        assertTrue(DownRecordMgr.getInstance().canDownload("2024-03-09"));
        assertTrue(DownRecordMgr.getInstance().canDownload("2024-03-09"));
        assertFalse(DownRecordMgr.getInstance().canDownload("2024-03-09"));
        // Another date has its own count, while the first date stays refused.
        assertTrue(DownRecordMgr.getInstance().canDownload("2024-03-10"));
        assertFalse(DownRecordMgr.getInstance().canDownload("2024-03-09"));
    }

    @Test
    public void historyKeepsTheNewest100AndMovesAReplayedSongToTheTop() throws InterruptedException {
        // Adding 101 songs pushes rid 1 out. Replaying rid 50 then gives 50, 101, 100 down to 51,
        // then 49 down to 2: exactly 100 rows.
        for (int rid = 1; rid <= 101; rid++) {
            DatabaseMgr.getInstance().addHistory(song(rid, "s" + rid));
            Thread.sleep(2); // addTime is the wall clock
        }
        DatabaseMgr.getInstance().addHistory(song(50, "again"));
        List<AudioHistory> rows = DatabaseMgr.getInstance().historyAudios();
        assertEquals(100, rows.size());
        assertEquals(50, rows.get(0).nRid);
        assertEquals(101, rows.get(1).nRid);
        assertEquals(2, rows.get(99).nRid);
    }
}
