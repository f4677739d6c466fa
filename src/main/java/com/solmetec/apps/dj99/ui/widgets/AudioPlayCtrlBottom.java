/*
 * Implements a bottom mini-player bar that shows the current track's cover, title and progress,
 * read from the AudioPlaylist singleton. Its layout is inflated into the bar in onFinishInflate,
 * which also binds the child views, wires the click handlers and builds the cover rotation
 * animator. startUpdate and updatePlayingStatus use those views and that animator, so both depend
 * on inflation having finished. Play, pause and next are passed to the main activity held by App.
 * startUpdate(true) runs a once-per-second timer that refreshes progress on the UI thread, and
 * startUpdate(false) stops it.
 */
package com.solmetec.apps.dj99.ui.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.audio.PlaylistDialog;
import com.solmetec.apps.dj99.util.DisplayUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayCtrlBottom extends LinearLayout {
    private ProgressBar mProgressAudioPlay;
    private CircleImageView mCivSongCover;
    private ImageButton mBtnPlaylist;
    private ImageButton mBtnPlay;
    private ImageButton mBtnNext;
    private TextView mTvTitle;
    private ObjectAnimator mCoverAnim;
    private static String Tag = "AudioPlayerControl";

    public AudioPlayCtrlBottom(Context context) {
        this(context, null);
    }

    public AudioPlayCtrlBottom(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation has to come before the findViewById calls, since the child views only exist
        // after the layout is attached to this bar.
        LayoutInflater.from(getContext()).inflate(R.layout.audio_play_ctrl_bottom, this);
        mCivSongCover = findViewById(R.id.song_cover_apc_bottom);
        mProgressAudioPlay = findViewById(R.id.progress_audio_pc_bottom);
        mTvTitle = findViewById(R.id.tv_song_name_apc_bottom);
        mBtnPlaylist = findViewById(R.id.img_btn_playlist_apc_bottom);
        mBtnPlay = findViewById(R.id.img_btn_play_pause_apc_bottom);
        mBtnNext = findViewById(R.id.img_btn_next_apc_bottom);

        setApcBtnClick();

        mBtnPlay.setImageResource(R.mipmap.pause_btn_bottom);
        mProgressAudioPlay.setProgress(0);

        // Restores progress for a track that is already playing when the bar is inflated.
        long current = AudioPlaylist.getInstance().curPlayTime();
        long duration = AudioPlaylist.getInstance().curPlayDuration();
        if (current != 0 && duration != 0) {
            // current*100 is computed as a long and divided as a float, then truncated; for
            // example 30000 of 120000 gives 3000000/120000 = 25.
            mProgressAudioPlay.setProgress((int) ((float) (current * 100) / duration));
        }
        else
            mProgressAudioPlay.setProgress(0);

        // With no current track the cover and title keep whatever the layout defines.
        if (AudioPlaylist.getInstance().currentTrack() != null) {
            ImageLoader.getInstance().displayImage(AudioPlaylist.getInstance().currentTrack().strPic, mCivSongCover, App.getCoverOption());
            mTvTitle.setText(AudioPlaylist.getInstance().currentTrack().strName);
        }

        //  setup cover animation here
        if (mCoverAnim == null) {
            // Rotates the cover from 0 to 360 degrees over 12 seconds at constant speed, repeating
            // without end. It is only created here; updatePlayingStatus starts, pauses and resumes
            // it.
            mCoverAnim = ObjectAnimator
                    .ofFloat(mCivSongCover, "rotation", 0f, 360f);
            mCoverAnim.setDuration(12*1000);
            mCoverAnim.setInterpolator(new LinearInterpolator());
            mCoverAnim.setRepeatCount(ValueAnimator.INFINITE);
            mCoverAnim.setRepeatMode(ValueAnimator.RESTART);
        }
    }

    private void setApcBtnClick() {
        final Context context = this.getContext();

        mBtnPlaylist.setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // A null or empty playlist shows a centered toast and opens no dialog.
                        List<Song> songs = AudioPlaylist.getInstance().myPlaylist();
                        if (songs == null || songs.size() == 0) {
                            Toast toast = Toast.makeText(App.getContext(), "还没有音乐播放列表奥~", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        PlaylistDialog dlg = new PlaylistDialog(context);
                        Window window = dlg.getWindow();
                        window.setGravity(Gravity.BOTTOM);
                        window.setWindowAnimations(R.style.QQXDialogAnimation);                                   //set animation of view appear
                        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
                        // The dialog spans the full screen width and 60% of the screen height, so
                        // a 1920-pixel screen gives 1152. It is anchored to the bottom with a
                        // half-dimmed background.
                        lp.width = DisplayUtil.getScreenWidth(App.getContext());                                     // 布局宽度
                        lp.height = (int) (DisplayUtil.getScreenHeight(App.getContext()) * 0.60);                    // 布局高度
                        lp.dimAmount = 0.5f;                    //周围背景透明度，默认0.5
                        dlg.getWindow().setAttributes(lp);
                        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);               //dialog出现时，背景低亮
                        dlg.show();
                    }
                }
        );

        mBtnPlay.setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Play, pause and skip are not handled here; they go to the main activity
                        // that App exposes.
                        App.getInst().appMainActivity.playOrPause();
                    }
                }
        );

        mBtnNext.setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        App.getInst().appMainActivity.next();
                    }
                }
        );

        // Tapping either the cover or the title opens the full playing screen.
        mCivSongCover.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlayingAct();
                    }
                }
        );

        mTvTitle.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPlayingAct();
                    }
                }
        );
    }

    private void showPlayingAct() {
        // With no playlist an info toast is shown instead of opening the playing screen.
        if (!AudioPlaylist.getInstance().hasPlaylist()) {
            Toasty.info(getContext(), "还没有播放歌曲奥~", Toast.LENGTH_SHORT, true).show();
            return;
        }

        Intent intent = new Intent(getContext(), AudioPlayingActivity.class);
        getContext().startActivity(intent);
    }

    private Timer mTimer = null;

    /**
     * Passing true creates a timer only when none exists, so repeated calls do not stack timers.
     * Passing false cancels the timer and clears the field so that a later true can start a new
     * one.
     */
    public void startUpdate(boolean bflag) {
        if (bflag) {
            if (mTimer == null) {
                Log.i(Tag, "apc create");

                mTimer = new Timer();
                // The task runs at once and then every 1000 ms on the timer's own thread. For that
                // reason the view update is posted with runOnUiThread, which requires the bar's
                // context to be an Activity.
                mTimer.schedule(
                        new TimerTask() {
                            public void run() {
                                ((Activity)getContext()).runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                Log.i(Tag, "apc update");

                                                // Both values are converted to double before
                                                // dividing so the ratio is not truncated to zero;
                                                // 45000 of 180000 gives 25.
                                                double _current = QqxAudioPlayer.getInstance().current()*1.0;
                                                double _duration = QqxAudioPlayer.getInstance().duration()*1.0;

                                                // A zero duration skips the update, so the bar keeps
                                                // its last progress.
                                                if (_duration != 0.0) {
                                                    mProgressAudioPlay.setProgress((int)(_current * 100.0 / _duration));
                                                }
                                            }
                                        }
                                );
                            }
                        }, 0, 1000);
            }
        }
        else {
            if (mTimer != null) {
                Log.i(Tag, "apc cancel");
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    public void updatePlayingStatus() {
        Song song = AudioPlaylist.getInstance().currentTrack();
        // Without a current track the method returns before touching the title, cover, button or
        // animation.
        if (song == null) return;
        mTvTitle.setText(song != null ? song.strName : App.getContext().getText(R.string.app_name));
        mTvTitle.requestLayout();
        mTvTitle.invalidate();
        ImageLoader.getInstance().displayImage(song.strPic, mCivSongCover, App.getCoverOption());

        if (QqxAudioPlayer.getInstance().isPlaying()) {
            mBtnPlay.setImageResource(R.mipmap.pause_btn_bottom);

            // A paused animator is resumed so the cover keeps its current angle. start is used
            // only when the animator has never been started, which avoids restarting the rotation
            // from 0.
            if (mCoverAnim.isPaused())
                mCoverAnim.resume();
            else if (!mCoverAnim.isStarted())
                mCoverAnim.start();
        }
        else {
            mBtnPlay.setImageResource(R.mipmap.play_btn_bottom);

            // Pausing rather than cancelling keeps the cover at its current angle, so a later
            // resume continues from there.
            if (mCoverAnim.isStarted())
                mCoverAnim.pause();
        }
    }
}
