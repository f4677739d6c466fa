/*
 * Plays one song at a time through a single ExoPlayer, while AudioPlaylist holds the playlist,
 * current index, play mode and saved position. play(list, position) wraps the index, records it in
 * AudioPlaylist and calls playAudio. playAudio prefers a saved local file over the online URL and
 * hands the path to playWithUrl to load and start. Playback state reaches the rest of the app only
 * as MsgEvent posts on EventBus, from both the control methods and the Player.Listener callbacks.
 * mbStopped tells play() whether the current song is still active, so it can skip restarting it;
 * releasePlayer drops the ExoPlayer and call listener, and the next playWithUrl rebuilds them.
 */
package com.solmetec.apps.dj99.player;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.NotifyType;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.util.FileUtils;
import com.solmetec.apps.dj99.util.LogUtil;
import com.solmetec.apps.dj99.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QqxAudioPlayer implements Player.Listener {
    private final static String TAG = "MyQqxAudioPlayer";

    private static QqxAudioPlayer instance = null;
    /**
     * False from the moment a URL is handed to the player until the track ends, the player is
     * released, or next/prev forces a restart.
     */
    private Boolean mbStopped = true;

    private ExoPlayer player;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;

    private QqxAudioPlayer() {
        FileUtils.mkdir(ConstantConfig.audioCachePath);

        buildPlayer();
    }

    /**
     * Builds the ExoPlayer and starts listening for calls; also after releasePlayer dropped both.
     */
    private void buildPlayer() {
        player = new ExoPlayer.Builder(App.getContext()).build();
        player.setPauseAtEndOfMediaItems(false);
        // Registering this object as listener routes state changes and errors into the EventBus
        // posts below.
        player.addListener(this);

        startTelephonyListener();
    }

    /**
     * The singleton instance stays in place after release; the next track played builds a new
     * player.
     */
    public void releasePlayer(){
        if(player != null){
            player.stop();
            player.release();
            player = null;
        }
        // Resetting the flag keeps play() from treating the released track as still playing.
        mbStopped = true;
        stopTelephonyListener();
    }

    public static QqxAudioPlayer getInstance() {
        if (instance == null) {
            // Double-checked locking: only the first caller creates the instance, after both the
            // audio cache and save directories exist.
            synchronized (QqxAudioPlayer.class) {
                if (instance == null) {
                    FileUtils.mkdir(ConstantConfig.audioCachePath);
                    FileUtils.mkdir(ConstantConfig.savePath);
                    instance = new QqxAudioPlayer();
                }
            }
        }

        return instance;
    }

    private void playAudio(Song mSong) {
        if (mSong == null) {
            return;
        }

        // The song is recorded in history before any file check, so a track that then fails to
        // play still appears there.
        DatabaseMgr.getInstance().addHistory(mSong);

        if (player != null && player.isPlaying()) {
            player.stop();
        }
        // Marked stopped while switching; playWithUrl clears it again once a path is chosen.
        mbStopped = true;

        boolean bHasLocalFile = false;
        // Saved downloads are named by rid. Extensions are tried in the order mp3, aac, m4a and
        // the first existing file wins, so rid 123 with only 123.aac saved plays savePath/123.aac.
        String sysFullPath = ConstantConfig.savePath + File.separator + mSong.nRid;
        if (FileUtils.isExist(sysFullPath + ".mp3")) {
            bHasLocalFile = true;
            sysFullPath = sysFullPath + ".mp3";
        } else if (FileUtils.isExist(sysFullPath + ".aac")) {
            bHasLocalFile = true;
            sysFullPath = sysFullPath + ".aac";
        } else if (FileUtils.isExist(sysFullPath + ".m4a")) {
            bHasLocalFile = true;
            sysFullPath = sysFullPath + ".m4a";
        } else {
            bHasLocalFile = false;
        }

        String onlinePath = mSong.strUrl;

        // On API 21 and above the online URL is rewritten through the app's proxy. The proxied URL
        // is computed even when a local file exists, but it is used only without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onlinePath = App.getProxy(App.getContext()).getProxyUrl(onlinePath);
        }

        playWithUrl(bHasLocalFile ? sysFullPath : onlinePath);
        // The play is logged by rid whichever path was chosen, even if playWithUrl then reports an
        // error.
        LogUtil.log(URL_TYPE.E_LOG_PLAY, mSong.nRid);
    }

    private void playWithUrl(String url) {
        // Cleared before the URL check, so after an empty URL mbStopped stays false.
        mbStopped = false;

        if (StringUtils.isNullOrEmpty(url)) {
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_ERROR, "Play Error!"));
            return;
        }

        // A player dropped by releasePlayer is rebuilt here, along with a new call listener.
        if (player == null) {
            buildPlayer();
        }

        MediaItem mItem = MediaItem.fromUri(url);
        if (mItem == null) {
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_ERROR, "Play Error!"));
        } else {
            player.setMediaItem(mItem);
            player.prepare();
            player.setPlayWhenReady(true);
            player.play();
            // A nonzero saved position from AudioPlaylist resumes the track there; next and prev
            // zero it first so that a new track starts at the beginning.
            if (0 != AudioPlaylist.getInstance().curPlayTime()) {
                player.seekTo(AudioPlaylist.getInstance().curPlayTime());
            }
            // E_PLAY_SONG_CHG is posted before E_PLAY_START, and both go out as soon as play is
            // requested, before the player reports ready.
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_SONG_CHG, "Start Play!"));
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_START, "Start Play!"));

            MobclickAgent.onEvent(App.getContext(), "M_Play", "audio");
        }
    }


    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Only READY and ENDED are reported; buffering and idle pass silently. Ending sets
        // mbStopped, so that asking for the same song again restarts it.
        switch (playbackState) {
            case Player.STATE_READY:
                EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_READY, "Play Ready!"));
                break;
            case Player.STATE_ENDED:
                mbStopped = true;
                EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_COMPLETE, "Play Complete!"));
                break;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Every playback error is reported the same way; the exception itself is not passed on.
        EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_ERROR, "Play Error!"));
    }

    /**
     * create telephone listener
     */
    private void startTelephonyListener() {
        mTelephonyManager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null) {
            return;
        }

        // Only the off-hook state is acted on, and only while audio is playing; the listener posts
        // E_PLAY_INTERRUPT and leaves any pausing to the receivers of that event.
        mPhoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK://call in progress
                        if (player != null && player.isPlaying()) {
                            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_INTERRUPT, "Play Error!"));
                        }
                        break;
                }
            }
        };
        // A failure to register is printed, and playback continues without call monitoring.
        try {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulling both fields makes a second call do nothing and lets buildPlayer register a fresh
     * listener.
     */
    private void stopTelephonyListener() {
        if (mTelephonyManager != null && mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            mPhoneStateListener = null;
        }
    }

    public void play(List<Song> mPlaylist, int startPosition) {
        if (mPlaylist == null || mPlaylist.size() == 0) {
            return;
        }

        // Adding the size before the modulo wraps one step past either end: with 5 songs, -1
        // becomes 4 and 5 becomes 0.
        int navigatedIndex = (startPosition + mPlaylist.size()) % mPlaylist.size();

        Song currentSong = AudioPlaylist.getInstance().currentTrack();
        // Asking for the song already active, matched by rid, does nothing, so repeated requests
        // do not restart it.
        if (!mbStopped && currentSong != null && currentSong.nRid == mPlaylist.get(navigatedIndex).nRid) {
            return;
        }

        // The playlist and index are stored before playAudio, which takes the song straight from
        // the given list.
        AudioPlaylist.getInstance().setPlaylist(mPlaylist, navigatedIndex);
        playAudio(mPlaylist.get(navigatedIndex));
    }

    public Song getNowPlaying() {
        return AudioPlaylist.getInstance().currentTrack();
    }

    public int getTrackCount() {
        if (AudioPlaylist.getInstance().hasPlaylist()) {
            return AudioPlaylist.getInstance().myPlaylist().size();
        } else {
            return 0;
        }
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            // The pause event is posted only when playback was actually running.
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_PAUSE, "Play Ready!"));
        }
    }

    public void stop() {
        if (player != null) {
            // stop keeps the loaded media item, so a later play() can prepare and resume it.
            player.stop();
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_STOP, "Play Ready!"));
        }
    }

    public void play() {
        if(player != null && player.getCurrentMediaItem() != null){
            // After stop the player is idle and plays nothing until it is prepared again.
            if (player.getPlaybackState() == Player.STATE_IDLE) {
                player.prepare();
            }
            player.play();
            EventBus.getDefault().post(new MsgEvent(NotifyType.E_PLAY_START, "Start Play!"));
        }else{
            // With no player or no loaded item, as after releasePlayer, the current AudioPlaylist
            // song is loaded again through play(list, index); mbStopped is then true, so the
            // same-song check does not block it.
            play(getPlayList(),getCurrentIndex());
        }
    }

    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public boolean hasPlaylist() {
        return AudioPlaylist.getInstance().hasPlaylist();
    }

    public void next() {
        // Zeroing the saved time keeps playWithUrl from seeking into the new track. Setting
        // mbStopped lets play() start it even when single mode returns the same index.
        AudioPlaylist.getInstance().setCurPlayTime(0, 0);
        mbStopped = true;
        play(AudioPlaylist.getInstance().myPlaylist(), genPlayIndex(1));
    }

    public void prev() {
        AudioPlaylist.getInstance().setCurPlayTime(0, 0);
        mbStopped = true;
        play(AudioPlaylist.getInstance().myPlaylist(), genPlayIndex(-1));
    }

    /**
     * step is +1 for next and -1 for prev. A loop index that runs past either end is wrapped later
     * by play(). Random mode picks an index from 0 to min(99, size - 1), and single mode repeats
     * the current index.
     */
    private int genPlayIndex(int step) {
        int nextIndex;

        switch (AudioPlaylist.getInstance().eMode) {
            case E_PLAY_LOOP:
                nextIndex = AudioPlaylist.getInstance().curIndex() + step;
                break;
            case E_PLAY_RAND:
                // With 30 songs, a draw of 73 picks index 13.
                nextIndex = (int) (Math.random() * 100) % AudioPlaylist.getInstance().myPlaylist().size();
                break;
            case E_PLAY_ONE:
                nextIndex = AudioPlaylist.getInstance().curIndex();
                break;
            default:
                nextIndex = AudioPlaylist.getInstance().curIndex();
        }

        return nextIndex;
    }

    public void seekTo(int progress) {
        if (player != null && player.isPlaying()) {
            // progress is a percentage of the duration, so 25 on a 200000 ms track seeks to 50000
            // ms. A paused track ignores the seek.
            long pos =(long) (player.getDuration() * (progress / 100.0));
            player.seekTo(pos);
        }
    }

    public void seekToTime(long lTime) {
        if (player != null && player.isPlaying()) {
            player.seekTo(lTime);
        }
    }

    public int getCurrentIndex() {
        return AudioPlaylist.getInstance().curIndex();
    }

    public Song getCurrentTrack() {
        return AudioPlaylist.getInstance().currentTrack();
    }

    public List<Song> getPlayList() {
        return AudioPlaylist.getInstance().myPlaylist();
    }

    /**
     * Without a player, both duration and current return 0.
     */
    public long duration() {
        if (player != null) {
            return player.getDuration();
        }

        return 0l;
    }

    public long current() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0l;
    }




}
