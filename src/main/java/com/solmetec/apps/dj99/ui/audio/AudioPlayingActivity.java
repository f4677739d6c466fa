/*
 * Runs the now-playing screen for audio: it shows the current song's title, tags and cover art,
 * spins the cover and drops a needle while playback runs, and routes play, pause, previous, next,
 * seek and mode taps to the main activity and the shared playlist. Data reaches the screen in
 * three ways. onCreate reads the playlist and player once. A one-second Timer refreshes the play
 * icon, the bar and the elapsed time. EventBus messages, handled on the main thread, update the
 * title, art, icons and animations when the song or play state changes. Favorite and download taps
 * only write to the database, and the matching icons and toasts change when the related event
 * arrives. onDestroy unregisters from the bus, stops the timer and cancels the spin.
 */
package com.solmetec.apps.dj99.ui.audio;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownRecordMgr;
import com.solmetec.apps.dj99.model.AUDIO_PLAY_MODE;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.ui.widgets.PlayerSeekBar;
import com.solmetec.apps.dj99.util.DisplayUtil;
import com.solmetec.apps.dj99.util.KwDate;
import com.solmetec.apps.dj99.util.LogUtil;
import com.solmetec.apps.dj99.util.StatusBarUtil;
import com.solmetec.apps.dj99.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioPlayingActivity extends AppCompatActivity {
    private CircleImageView civPlayingCover;
    private Toolbar    toolbar;
    private ActionBar  actionBar;
    private ImageView  imgBack, needle;
    /**
     * Set while the user drags the seek bar; updatePlayingProgress reads it so the timer does not
     * overwrite the bar under the user's finger.
     */
    private boolean                isSeeking          = false;
    /**
     * Holds the one progress timer; updateProgress cancels any existing timer before it makes
     * another, so at most one ticks at a time.
     */
    private Timer                  mTimer             = null;
    /**
     * Swings the needle down when playback shows; reversing it lifts the needle back up.
     */
    private ObjectAnimator         mNeedleAnim;
    /**
     * Spins the cover endlessly until it is paused or cancelled; it must exist before
     * showAnimation or onDestroy use it.
     */
    private ObjectAnimator         mCoverAnim;
    /**
     * Rebuilt on every showAnimation(true) call to replay the needle drop.
     */
    private AnimatorSet            mAnimatorSet;
    /**
     * Shared by every cover and background load, so both views show the same placeholder while
     * loading or for an empty URL, and use the memory and disk caches.
     */
    private DisplayImageOptions mBackImageOption;

    private ImageView img_favor, img_download, img_share, img_timmer;
    private ImageView img_playing_mode, img_playing_play, img_playing_prev, img_playing_next,
            img_playing_list;
    private PlayerSeekBar mProgress;
    private TextView      tvMusicPlayed, tvMusicDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_playing);
        StatusBarUtil.setStatusBarColor(AudioPlayingActivity.this, Color.WHITE);//状态栏显示为白色
        StatusBarUtil.setTranslucentStatus(AudioPlayingActivity.this);

        // The views must be found before initPlayCtrls, genNeedleAni and the other setup calls
        // below, which all use them.
        civPlayingCover = findViewById(R.id.img_activity_playing);
        imgBack = findViewById(R.id.albumArt);
        needle = findViewById(R.id.needle);
        toolbar = findViewById(R.id.toolbar);
        tvMusicPlayed = findViewById(R.id.music_duration_played);
        tvMusicDuration = findViewById(R.id.music_duration);
        img_favor = findViewById(R.id.playing_favor);
        img_download = findViewById(R.id.playing_down);
        img_share = findViewById(R.id.playing_share);
        img_timmer = findViewById(R.id.playing_timmer);
        img_playing_mode = findViewById(R.id.playing_mode);
        img_playing_play = findViewById(R.id.playing_play);
        img_playing_prev = findViewById(R.id.playing_pre);
        img_playing_next = findViewById(R.id.playing_next);
        img_playing_list = findViewById(R.id.playing_playlist);
        mProgress = findViewById(R.id.play_seek);

        // The toolbar's back arrow acts like the system back button; actionBar is only assigned
        // when the toolbar exists, and the title updates below use it.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Order matters: initPlayCtrls needs the views, genNeedleAni must create mCoverAnim before
        // showAnimation touches it, and updateProgress(true) starts the one-second refresh.
        initPlayCtrls();
        genNeedleAni();
        setModeImg();
        updateProgress(true);

        // Registered here and unregistered in onDestroy, so Event only runs while this screen
        // exists.
        EventBus.getDefault().register(this);

        // 已知总时长时直接显示
        long playTime = QqxAudioPlayer.getInstance().duration();
        // Duration is in milliseconds, and zero or less means the player does not know it yet, in
        // which case E_PLAY_READY fills the label later. For example, 215400 ms becomes 215
        // seconds for fromTime.
        if (playTime > 0) {
            tvMusicDuration.setText(StringUtils.fromTime((int) (playTime / 1000.0)));
        }

        mBackImageOption = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.login_bg_night)
                .showImageOnLoading(R.mipmap.login_bg_night)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Title, subtitle and art are set only when a current track exists; the subtitle joins the
        // two tags with two spaces.
        if (AudioPlaylist.getInstance().currentTrack() != null) {
            Song song = AudioPlaylist.getInstance().currentTrack();
            actionBar.setTitle(song.strName);
            actionBar.setSubtitle(song.strTag1 + "  " + song.strTag2);
            ImageLoader.getInstance().displayImage(
                    AudioPlaylist.getInstance().currentTrack().strPic,
                    civPlayingCover, mBackImageOption,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            FadeInBitmapDisplayer.animate(view, 500);
                        }
                    });

            // The background load is posted to the view's queue, so it runs after the current pass
            // rather than inside onCreate.
            imgBack.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.getInstance().displayImage(
                            AudioPlaylist.getInstance().currentTrack().strPic,
                            imgBack, mBackImageOption,
                            new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    FadeInBitmapDisplayer.animate(view, 500);
                                }
                            });
                }
            });
        }

        // Starts the spin and the needle drop only if the main activity reports that playback is
        // running; otherwise it pauses the spin and lifts the needle.
        showAnimation(true);

        //更新插屏广告时间点
        long curTime = System.currentTimeMillis();
        // INSERT_INTERVAL is in seconds and the stored time in milliseconds, so an interval of 60
        // requires at least 60000 ms since the last shown ad.
        boolean canInsert = (curTime - ConstantConfig.Cur_Insert_time) >= (ConstantConfig.INSERT_INTERVAL * 1000);
        if (ConstantConfig.AD_ENABLE && ConstantConfig.INSERT_ENABLE && canInsert) {
            // 加载插屏广告
            if (App.getInst().initGdtAd()) {
                App.getInst().showInsertAd(true);
                ConstantConfig.Cur_Insert_time = curTime;// 每次加载成功更新插屏广告时间点
            }
        }
    }


    /*****************************************
     *
     * @函数名: initPlayCtrls
     *
     * @功能描述: 播放控制相关逻辑处理(播放模式、音乐播放、暂停、上一首、下一首、进度条拖动等)
     *
     ****************************************/
    private void initPlayCtrls() {
        /******************
         * 收藏和下载按钮初始化
         ******************/
        if (DatabaseMgr.getInstance().isFavor(AudioPlaylist.getInstance().currentTrack().nRid)) {
            // The current track's id is read directly, so a current track must exist when the
            // screen is created; the filled icon marks a track already in favorites.
            img_favor.setImageResource(R.mipmap.playing_icn_favored);
        } else {
            img_favor.setImageResource(R.mipmap.playing_icn_favor);
        }

        if (DatabaseMgr.getInstance().isDown(AudioPlaylist.getInstance().currentTrack().nRid)) {
            img_download.setImageResource(R.mipmap.playing_icn_downed);
        } else {
            img_download.setImageResource(R.mipmap.playing_icn_down);
        }


        //播放模式控制
        img_playing_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles through the three modes by ordinal and wraps around: ordinal 2 gives
                // (2+1)%3 = 0. setModeImg runs after the change so the icon matches the new mode.
                int ordinal = (AudioPlaylist.getInstance().eMode.ordinal() + 1) % 3;
                AUDIO_PLAY_MODE mode = AUDIO_PLAY_MODE.values()[ordinal];
                AudioPlaylist.getInstance().setPlayMode(mode);
                setModeImg();
                showModeToast();
            }
        });

        //播放开始暂停控制
        img_playing_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play, previous and next all go through the main activity; this screen's icon
                // changes later through events and the timer.
                App.getInst().appMainActivity.playOrPause();
            }
        });

        //播放上一首控制
        img_playing_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInst().appMainActivity.prev();
            }
        });

        //播放下一首控制
        img_playing_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInst().appMainActivity.next();
            }
        });

        //显示播放列表
        img_playing_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Song> list = AudioPlaylist.getInstance().myPlaylist();
                // A null or empty playlist shows a centered toast instead of the dialog.
                if (null == list || list.size() == 0) {
                    Toast toast = Toast.makeText(App.getContext(), "还没有音乐播放列表奥~", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    PlaylistDialog dialog = new PlaylistDialog(AudioPlayingActivity.this);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.QQXDialogAnimation); //style 动画
                    //设置对话框大小
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = DisplayUtil.getScreenWidth(App.getContext());
                    // The dialog sits at the bottom at full width and 60% of the screen height,
                    // with the content behind dimmed by half; a 1920-pixel-tall screen gives 1152.
                    lp.height = (int) (DisplayUtil.getScreenHeight(App.getContext()) * 0.60);
                    lp.dimAmount = 0.5f;
                    dialog.getWindow().setAttributes(lp);
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.show();
                }
            }
        });



        // 已有播放进度时立即更新进度条和时间
        long curPlayTime = AudioPlaylist.getInstance().curPlayTime();
        long curPlayDuration = AudioPlaylist.getInstance().curPlayDuration();
        if (curPlayTime != 0 && curPlayDuration != 0) {
            // Percent of the track played, computed as a long and then divided as a float: 45000
            // ms of 180000 ms gives 25. Requiring both values to be nonzero also avoids dividing
            // by zero.
            mProgress.setProgress((int) (((float) (curPlayTime * 100)) / curPlayDuration));

            String cur = StringUtils.fromTime((int) (curPlayTime / 1000.0));
            tvMusicPlayed.setText(cur);
            String total = StringUtils.fromTime((int) (curPlayDuration / 1000.0));
            tvMusicDuration.setText(total);
        } else {
            // With no known position the bar starts empty, and the time labels are left as they
            // are.
            mProgress.setProgress(0);
        }


        //进度条拖动
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the player's real position rather than the dragged progress, and only
                // while playing, so dragging does not change the label until the seek lands.
                if (App.getInst().appMainActivity.isPlaying()) {
                    String played = StringUtils.fromTime((int) (QqxAudioPlayer
                            .getInstance().current() / 1000.0));
                    tvMusicPlayed.setText(played);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timer's bar updates so they do not jump the bar back while the user
                // drags.
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // While playing, the released progress goes straight to seekTo on the same percent
                // scale the timer writes. When stopped with a current track, the playlist restarts
                // at the current index first and then seeks.
                if (App.getInst().appMainActivity.isPlaying()) {
                    App.getInst().appMainActivity.seekTo(seekBar.getProgress());
                } else if (AudioPlaylist.getInstance().currentTrack() != null) {
                    App.getInst().appMainActivity.playAudio(
                            AudioPlaylist.getInstance().myPlaylist(),
                            AudioPlaylist.getInstance().curIndex());
                    App.getInst().appMainActivity.seekTo(seekBar.getProgress());
                } else {
                    seekBar.setProgress(0);//如果拖至未在播放状态而又没有播放列表则进度条回到起点
                }
            }
        });


        //收藏事件响应
        img_favor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the state: a track not yet in favorites is added and logged, otherwise
                // it is removed. Neither branch changes the icon; the E_FOVOR_CHG case in Event
                // does that.
                if (!DatabaseMgr.getInstance().isFavor(AudioPlaylist.getInstance().currentTrack().nRid)) {
                    DatabaseMgr.getInstance().addFavor(AudioPlaylist.getInstance().currentTrack());
                    //记录收藏歌曲
                    LogUtil.log(URL_TYPE.E_LOG_FAVOR, AudioPlaylist.getInstance().currentTrack().nRid);
                } else {
                    DatabaseMgr.getInstance().deleteFavor(AudioPlaylist.getInstance().currentTrack().nRid);
                }
            }
        });

        //下载事件响应(同时加入下载任务)
        img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an already downloaded track does nothing. The daily limit is checked
                // against today's date before anything is written, and the early return leaves the
                // database, the log and the analytics untouched.
                if (!DatabaseMgr.getInstance().isDown(AudioPlaylist.getInstance().currentTrack().nRid)) {
                    //每天可下载歌曲首数有限（超过则提示）
                    String today = new KwDate().today();
                    if (!DownRecordMgr.getInstance().canDownload(today)) {
                        Toasty.info(AudioPlayingActivity.this,
                                "每天最多下载" + ConstantConfig.Max_Download_Times + "首歌曲，明天再试吧",
                                Toast.LENGTH_SHORT, true).show();
                        return;
                    }

                    // Adds the track to the downloads, logs it through LogUtil and counts an
                    // analytics event; the icon and toast follow through E_DOWN_ADD.
                    DatabaseMgr.getInstance().addDownAudio(AudioPlaylist.getInstance().currentTrack());
                    //记录下载歌曲
                    LogUtil.log(URL_TYPE.E_LOG_DOWN, AudioPlaylist.getInstance().currentTrack().nRid);
                    MobclickAgent.onEvent(App.getContext(), "M_Down", "audio");
                }
            }
        });

        //分享事件响应
        img_share.setOnClickListener(new View.OnClickListener() {
            // Sharing only records a log entry for the current track; nothing else happens on this
            // tap.
            @Override
            public void onClick(View view) {
                //记录分享
                LogUtil.log(URL_TYPE.E_LOG_SHARE, AudioPlaylist.getInstance().currentTrack().nRid);
            }
        });

        img_timmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer dialog is shown like the playlist dialog, full width at the bottom
                // with a dimmed background, but with a fixed pixel height.
                AudioTimmerDialog dialog = new AudioTimmerDialog(AudioPlayingActivity.this);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.QQXDialogAnimation); //style 动画
                //设置对话框大小
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = DisplayUtil.getScreenWidth(App.getContext());
                lp.height = 807;
                lp.dimAmount = 0.5f;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.show();
            }
        });
    }


    //显示播放模式
    private void showModeToast() {
        // The toast text comes from the mode value itself through getStrMode.
        Toasty.info(this, AudioPlaylist.getInstance().eMode.getStrMode(), Toast.LENGTH_SHORT, true).show();
    }

    private void setModeImg() {
        // Ordinals 0, 1 and 2 map to the loop, shuffle and repeat-one images; any other ordinal
        // leaves the icon unchanged.
        switch (AudioPlaylist.getInstance().eMode.ordinal()) {
            case 0:
                img_playing_mode.setImageResource(R.mipmap.play_mode_loop);
                break;
            case 1:
                img_playing_mode.setImageResource(R.mipmap.play_mode_shuffle);
                break;
            case 2:
                img_playing_mode.setImageResource(R.mipmap.play_mode_one);
                break;
        }
    }


    /*****************************************
     *
     * @function: genNeedleAni
     * @describe: 生成指针转动动画和唱盘旋转动画
     ****************************************/
    private void genNeedleAni() {
        // Each animator is built only once, so later calls reuse the existing objects along with
        // their current state.
        if (null == mNeedleAnim) {
            // Rotates the needle linearly from -30 to 0 degrees over 600 ms; it plays once because
            // no repeat count is set.
            mNeedleAnim = ObjectAnimator.ofFloat(needle, "rotation", -30f, 0f);
            mNeedleAnim.setDuration(600);
            mNeedleAnim.setRepeatMode(ObjectAnimator.RESTART);
            mNeedleAnim.setInterpolator(new LinearInterpolator());
        }

        if (null == mCoverAnim) {
            // One linear full turn every 12 seconds, so the cover spins at a constant speed with
            // no easing at each restart.
            mCoverAnim = ObjectAnimator.ofFloat(civPlayingCover, "rotation", 0f, 360f);
            mCoverAnim.setDuration(12000);
            mCoverAnim.setInterpolator(new LinearInterpolator());
            mCoverAnim.setRepeatCount(Animation.INFINITE);
            mCoverAnim.setRepeatMode(ObjectAnimator.RESTART);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and stopping the timer keep events and ticks from touching this activity's
        // views after it is gone.
        EventBus.getDefault().unregister(this);
        updateProgress(false);
        // The cover turns without end, so it is stopped with the screen.
        mCoverAnim.cancel();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MsgEvent event) {
        // Runs on the main thread, as the annotation requests, so views can be changed directly.
        switch (event.msgType()) {
            //播放歌曲变化
            case E_PLAY_SONG_CHG:
                // Background and cover art are reloaded for the new current track; the cover fades
                // in over 100 ms and the background over 500 ms.
                imgBack.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(
                                AudioPlaylist.getInstance().currentTrack().strPic, imgBack, mBackImageOption,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        FadeInBitmapDisplayer.animate(view, 500);
                                    }
                                });
                    }
                });

                civPlayingCover.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(
                                AudioPlaylist.getInstance().currentTrack().strPic, civPlayingCover, mBackImageOption,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        FadeInBitmapDisplayer.animate(view, 100);
                                    }
                                });
                    }
                });

                Song song = AudioPlaylist.getInstance().currentTrack();
                actionBar.setTitle(song.strName);
                actionBar.setSubtitle(song.strTag1 + "  " + song.strTag2);
                //需要实时更新收藏和下载状态
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DatabaseMgr.getInstance().isFavor(AudioPlaylist.getInstance().currentTrack().nRid)) {
                            img_favor.setImageResource(R.mipmap.playing_icn_favored);
                        } else {
                            img_favor.setImageResource(R.mipmap.playing_icn_favor);
                        }

                        if (DatabaseMgr.getInstance().isDown(AudioPlaylist.getInstance().currentTrack().nRid)) {
                            img_download.setImageResource(R.mipmap.playing_icn_downed);
                        } else {
                            img_download.setImageResource(R.mipmap.playing_icn_down);
                        }
                    }
                });
                break;

            //开始播放
            case E_PLAY_START:
                // The button shows the pause image while playing, and the play image when paused
                // or stopped.
                showAnimation(true) ;
                img_playing_play.setImageResource(R.mipmap.play_rdi_btn_pause);
                break;

            //暂停播放
            case E_PLAY_PAUSE:
                showAnimation(false);
                img_playing_play.setImageResource(R.mipmap.play_rdi_btn_play);
                break;

            case E_PLAY_STOP:
                showAnimation(false);
                img_playing_play.setImageResource(R.mipmap.play_rdi_btn_play);
                break;

            //已准备播放
            case E_PLAY_READY:
                // The duration becomes known once the player is ready, so the total-time label is
                // set here.
                showAnimation(true);
                double playTime = QqxAudioPlayer.getInstance().duration() / 1000.0;
                tvMusicDuration.setText(StringUtils.fromTime((int) playTime));
                break;

            case E_DOWN_ADD:
                // The icon follows the database, and the toast appears only when the track is now
                // marked as downloaded.
                if (DatabaseMgr.getInstance().isDown(AudioPlaylist.getInstance().currentTrack().nRid)) {
                    img_download.setImageResource(R.mipmap.playing_icn_downed);
                    Toasty.info(this, "已添加下载任务", Toast.LENGTH_SHORT).show();
                } else {
                    img_download.setImageResource(R.mipmap.playing_icn_down);
                }
                break;

            case E_FOVOR_CHG:
                // A favorite change shows a toast in both directions, with a message that matches
                // the new state.
                if (DatabaseMgr.getInstance().isFavor(AudioPlaylist.getInstance().currentTrack().nRid)) {
                    img_favor.setImageResource(R.mipmap.playing_icn_favored);
                    Toasty.info(this, "已收藏歌曲", Toast.LENGTH_SHORT, true).show();
                } else {
                    img_favor.setImageResource(R.mipmap.playing_icn_favor);
                    Toasty.info(this, "已取消收藏", Toast.LENGTH_SHORT, true).show();
                }
                break;

            case E_FOREGROUND:
                // Foreground and background events resume or pause the animations; showAnimation
                // still checks that playback is running before it resumes anything.
                showAnimation(true);
                break;

            case E_BACKGROUND:
                showAnimation(false);
                break;

        }
    }


    // 正在播放时转动唱盘并放下指针，否则暂停唱盘并收回指针
    private void showAnimation(boolean show) {
        // Needs the main activity to exist and be playing; otherwise control falls to the branch
        // that stops the animations.
        if (show && App.getInst().appMainActivity != null && App.getInst().appMainActivity.isPlaying()) {
            // A paused spin resumes from its current angle and a spin that never started is
            // started; a running spin is left alone so it does not jump back to 0 degrees.
            if (mCoverAnim.isPaused()) {
                mCoverAnim.resume();
            } else if (!mCoverAnim.isStarted()) {
                mCoverAnim.start();
            }

            // A fresh set replays the needle drop from -30 to 0 degrees each time.
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.play(mNeedleAnim);
            mAnimatorSet.start();
        } else {
            // Pausing keeps the cover's angle so a later resume continues from it, and reversing
            // the needle plays it back toward -30 degrees.
            if (mCoverAnim.isStarted()) {
                mCoverAnim.pause();
            }
            if (null != mNeedleAnim) {
                mNeedleAnim.reverse();
            }
        }
    }



    // 开启或停止每秒一次的进度刷新
    private void updateProgress(boolean isInit) {
        // Any existing timer is cancelled first, so calling with true twice still leaves one
        // timer, and calling with false leaves none.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (isInit) {
            mTimer = new Timer();
            // The first tick comes after one second and then every second. The task runs on the
            // Timer's own thread, so the update is posted to the main thread through the main
            // activity.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    App.getInst().appMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayingProgress();
                        }
                    });
                }
            }, 1000, 1000);
        } else {
            if (null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    // 以固定的间隔更新播放进度条和播放时间
    public void updatePlayingProgress() {
        // 应用不在前台时不更新
        if (!App.getInst().isForeground())
            return;

        //更新播放暂停图标
        if (App.getInst().appMainActivity.isPlaying()) {
            // The play icon is refreshed on each tick even while paused, so it matches the player
            // state without relying on an event.
            img_playing_play.setImageResource(R.mipmap.play_rdi_btn_pause);
        } else {
            img_playing_play.setImageResource(R.mipmap.play_rdi_btn_play);
        }

        // 拖动进度条时或未在播放时不更新进度
        if (isSeeking || !App.getInst().appMainActivity.isPlaying())
            return;
        // Position and duration are in milliseconds. Both the bar and the label are skipped while
        // the user drags or playback is stopped, so the bar stays where the drag or the pause left
        // it.
        long cur = QqxAudioPlayer.getInstance().current();
        long dur = QqxAudioPlayer.getInstance().duration();
        // A zero duration means the length is unknown, so the bar is skipped but the label still
        // updates; for example, 90500 of 181000 ms gives a bar of 50 and a label built from 90
        // seconds.
        if (0L != dur)
            mProgress.setProgress((int) ((cur * 100) / (float) dur));
        tvMusicPlayed.setText(StringUtils.fromTime((int) (cur / 1000.0)));
    }
}
