/*
 * Builds Category and Song models from server JSON and copies Song fields to and from the
 * DownAudio, FavorAudio and AudioHistory records. Parsing reads only keys that are present, so
 * absent keys leave 0 or null. A JSONException stops at that field and returns the partly filled
 * object. Conversions into records copy the same eight fields and stamp addTime with the current
 * time in milliseconds; conversions back to Song drop addTime.
 */
package com.solmetec.apps.dj99.model;

import com.solmetec.apps.dj99.database.AudioHistory;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.database.FavorAudio;
import com.solmetec.apps.dj99.util.AesUtils;
import com.solmetec.apps.dj99.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {
    /**
     * For example, {"cid":5,"name":"x"} gives nCid 5, strName "x", strPic null and nCnt 0. A "cid"
     * that is not a number throws, so the later fields stay unset.
     */
    public static Category toCategory(JSONObject json) {
        Category category = new Category();
        try {

            if (json.has("cid")) {
                category.nCid = json.getInt("cid");
            }

            if (json.has("name")) {
                category.strName = json.getString("name");
            }

            if (json.has("pic")) {
                category.strPic = json.getString("pic");
            }

            if (json.has("cnt")) {
                category.nCnt = json.getInt("cnt");
            }

        } catch (JSONException e) {
            // do nothing
        }

        return category;
    }

    /**
     * cid is read before pic so that the cover fallback can use it. If "cid" is absent or fails to
     * parse, nCid stays 0.
     */
    public static Song toSong(JSONObject json) {
        Song song = new Song();
        try {
            if (json.has("rid")) {
                song.nRid = json.getInt("rid");
            }

            if (json.has("name")) {
                song.strName = json.getString("name");
            }

            if (json.has("url")) {
                // The URL arrives encrypted and is stored already decrypted via AesUtils.
                song.strUrl = AesUtils.decryptString(json.getString("url"));
            }

            if (json.has("cid")) {
                song.nCid = json.getInt("cid");
            }

            if (json.has("time")) {
                // Turns the numeric "time" into formatted text with StringUtils.fromTime.
                song.strDuration = StringUtils.fromTime(json.getInt("time"));
            }

            if (json.has("pic")) {
                song.strPic = json.getString("pic");
                // An empty pic or the literal text "null" becomes a fixed cover address ending in
                // nCid plus ".jpg", so cid 7 ends in "7.jpg". When the "pic" key is missing,
                // strPic stays null.
                if (StringUtils.isNullOrEmpty(song.strPic) || "null".equals(song.strPic)) {
                    song.strPic = "http://cdn.example/dj99/cover/" + song.nCid + ".jpg";
                }
            }

            if (json.has("tag1")) {
                song.strTag1 = json.getString("tag1");
            }

            if (json.has("tag2")) {
                song.strTag2 = json.getString("tag2");
            }

        } catch (JSONException e) {
            // do nothing
        }

        return song;
    }

    /**
     * Does not set status. AudioDownMgr.addTask sets it when the record is queued.
     */
    public static DownAudio audioToDown(Song audio) {
        DownAudio download = new DownAudio();
        download.nRid = audio.nRid;
        download.strName = audio.strName;
        download.nCid = audio.nCid;
        download.strPic = audio.strPic;
        download.strUrl = audio.strUrl;
        download.strTag1 = audio.strTag1;
        download.strTag2 = audio.strTag2;
        download.strDuration = audio.strDuration;
        download.addTime = System.currentTimeMillis();
        return download;
    }

    /**
     * Copies the eight shared fields back. addTime and any other record data are left behind.
     */
    public static Song downToSong(DownAudio download) {
        Song audio = new Song();

        audio.nRid = download.nRid;
        audio.strName = download.strName;
        audio.nCid = download.nCid;
        audio.strPic = download.strPic;
        audio.strUrl = download.strUrl;
        audio.strTag1 = download.strTag1;
        audio.strTag2 = download.strTag2;
        audio.strDuration = download.strDuration;

        return audio;
    }

    /**
     * Same field copy as audioToDown, for favourites.
     */
    public static FavorAudio audioToFavor(Song audio) {
        FavorAudio favor = new FavorAudio();
        favor.nRid = audio.nRid;
        favor.strName = audio.strName;
        favor.nCid = audio.nCid;
        favor.strPic = audio.strPic;
        favor.strUrl = audio.strUrl;
        favor.strTag1 = audio.strTag1;
        favor.strTag2 = audio.strTag2;
        favor.strDuration = audio.strDuration;
        favor.addTime = System.currentTimeMillis();
        return favor;
    }


    public static Song favorToAudio(FavorAudio favor) {
        Song audio = new Song();
        audio.nRid = favor.nRid;
        audio.strName = favor.strName;
        audio.nCid = favor.nCid;
        audio.strPic = favor.strPic;
        audio.strUrl = favor.strUrl;
        audio.strTag1 = favor.strTag1;
        audio.strTag2 = favor.strTag2;
        audio.strDuration = favor.strDuration;
        return audio;
    }

    /**
     * Same field copy as audioToDown, for play history.
     */
    public static AudioHistory audioToHistory(Song audio) {
        AudioHistory history = new AudioHistory();
        history.nRid = audio.nRid;
        history.strName = audio.strName;
        history.nCid = audio.nCid;
        history.strPic = audio.strPic;
        history.strUrl = audio.strUrl;
        history.strTag1 = audio.strTag1;
        history.strTag2 = audio.strTag2;
        history.strDuration = audio.strDuration;
        history.addTime = System.currentTimeMillis();
        return history;
    }

    public static Song historyToAudio(AudioHistory history) {
        Song audio = new Song();
        audio.nRid = history.nRid;
        audio.strName = history.strName;
        audio.nCid = history.nCid;
        audio.strPic = history.strPic;
        audio.strUrl = history.strUrl;
        audio.strTag1 = history.strTag1;
        audio.strTag2 = history.strTag2;
        audio.strDuration = history.strDuration;
        return audio;
    }

    /**
     * Keeps input order. An empty list gives an empty list, and a null list throws
     * NullPointerException.
     */
    public static List<Song> historyToAudioList(List<AudioHistory> history) {
        List<Song> audioList = new ArrayList<>();
        for (AudioHistory h : history) {
            audioList.add(historyToAudio(h));
        }
        return audioList;
    }

    public static List<Song> favorToAudioList(List<FavorAudio> favor) {
        List<Song> audioList = new ArrayList<>();
        for (FavorAudio f : favor) {
            audioList.add(favorToAudio(f));
        }
        return audioList;
    }


    public static List<Song> downToAudioList(List<DownAudio> download) {
        List<Song> audioList = new ArrayList<>();
        for (DownAudio f : download) {
            audioList.add(downToSong(f));
        }
        return audioList;
    }
}
