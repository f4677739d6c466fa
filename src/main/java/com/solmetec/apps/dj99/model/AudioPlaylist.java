/*
 * Keeps the current song list, index and play mode in a singleton. These are mirrored to
 * preferences as one JSON record under a fixed key in the "StrCtDj99ConfigGroup" group.
 * setPlaylist and setPlayMode each rewrite the whole record, and getPlaylist loads it back,
 * falling back to E_PLAY_LOOP when nothing is stored. Each value is JSON-encoded before the outer
 * map is, so reading decodes twice. Playback position and duration are kept apart as two longs.
 */
package com.solmetec.apps.dj99.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioPlaylist {
    private List<Song> mSongList;
    private int nCurIndex;
    private final String str_playlist_key = "QqxDj99PlaylistKey";
    public AUDIO_PLAY_MODE eMode;

    private final String str_cur_play_time = "QqxDJ99CurPlayTime";
    private final String str_cur_play_duration = "QqxDJ99CurPlayDuration";


    private static final AudioPlaylist ourInstance = new AudioPlaylist();

    public static AudioPlaylist getInstance() {
        return ourInstance;
    }

    private AudioPlaylist() {
    }

    /**
     * A null or empty list is ignored and the previous list stays. eMode must already be set,
     * because its name is written into the record.
     */
    public void setPlaylist(List<Song> songList, int nCurIndex) {
        if (songList == null || songList.size() == 0) {
            return;
        }
        this.nCurIndex = nCurIndex;
        this.mSongList = songList;
        Map<String, String> savePlaylist = new HashMap<>();
        Gson gson = new Gson();
        savePlaylist.put("list", gson.toJson(songList));
        // The index is stored as text and then JSON-encoded, so 3 becomes a quoted "3".
        // getPlaylist reverses this by decoding to String and calling parseInt.
        savePlaylist.put("index", gson.toJson(Integer.toString(nCurIndex)));
        savePlaylist.put("play_mode", gson.toJson(eMode.name()));
        SystemPrefrenceIO.getInstance().writeString("StrCtDj99ConfigGroup", str_playlist_key, gson.toJson(savePlaylist));
    }

    /**
     * Rewrites the record with the current list and index as well, since the record is only ever
     * written whole.
     */
    public void setPlayMode(AUDIO_PLAY_MODE eMode) {
        this.eMode = eMode;
        Map<String, String> savePlaylist = new HashMap<>();
        Gson gson = new Gson();
        savePlaylist.put("list", gson.toJson(mSongList));
        savePlaylist.put("index", gson.toJson(Integer.toString(nCurIndex)));
        savePlaylist.put("play_mode", gson.toJson(this.eMode.name()));
        SystemPrefrenceIO.getInstance().writeString("StrCtDj99ConfigGroup", str_playlist_key, gson.toJson(savePlaylist));
    }

    /**
     * Returns false with the mode set to E_PLAY_LOOP when nothing is stored. It returns false with
     * the mode untouched when the stored list is empty. It returns true after restoring all three
     * values.
     */
    public boolean getPlaylist() {
        String strLocalPlaylist = SystemPrefrenceIO.getInstance().readString("StrCtDj99ConfigGroup", str_playlist_key);
        if (StringUtils.isNullOrEmpty(strLocalPlaylist)) {
            eMode = AUDIO_PLAY_MODE.E_PLAY_LOOP;
            return false;
        }
        // Decoded as a raw HashMap. Each value was written as a JSON string, so each one is read
        // back as text and decoded again below.
        Map<String, String> localPlaylist = new Gson().fromJson(strLocalPlaylist, HashMap.class);

        String strLocalList = localPlaylist.get("list");
        String strLocalIndex = localPlaylist.get("index");
        String strLocalPlayMode = localPlaylist.get("play_mode");
        if (StringUtils.isNullOrEmpty(strLocalList)) {
            return false;
        }

        mSongList = new Gson().fromJson(strLocalList, new TypeToken<List<Song>>() {
        }.getType());
        nCurIndex = Integer.parseInt(new Gson().fromJson(strLocalIndex, String.class));
        eMode = AUDIO_PLAY_MODE.valueOf(new Gson().fromJson(strLocalPlayMode, String.class));
        return true;
    }

    public boolean hasPlaylist() {
        if (mSongList == null || mSongList.size() == 0) {
            return false;
        }
        return true;
    }

    public List<Song> myPlaylist() {
        return mSongList;
    }

    public int curIndex() {
        return nCurIndex;
    }

    public Song currentTrack() {
        if (mSongList == null || mSongList.size() == 0) {
            return null;
        }
        // nCurIndex must lie within the list. Nothing here clamps it.
        return mSongList.get(nCurIndex);
    }

    /**
     * Written under their own keys, outside the playlist record, so saving the position does not
     * rewrite the list.
     */
    public void setCurPlayTime(long nCurPos, long nCurDuration) {
        SystemPrefrenceIO.getInstance().writeLong("StrCtDj99ConfigGroup", str_cur_play_time, nCurPos);
        SystemPrefrenceIO.getInstance().writeLong("StrCtDj99ConfigGroup", str_cur_play_duration, nCurDuration);
    }

    public long curPlayTime() {
        return SystemPrefrenceIO.getInstance().getLong("StrCtDj99ConfigGroup", str_cur_play_time);
    }

    public long curPlayDuration() {
        return SystemPrefrenceIO.getInstance().getLong("StrCtDj99ConfigGroup", str_cur_play_duration);
    }


}
