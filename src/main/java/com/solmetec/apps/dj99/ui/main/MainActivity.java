/*
 * Hosts the app's four-tab main screen on a ViewPager, a search entry, and a round cover button
 * that spins while audio plays. onCreate restores the last tab, builds the cover animator, binds
 * the audio service and registers for EventBus messages. Player messages then drive the cover
 * animation, the notification refresh and auto-advance through the audio service. Playback control
 * methods pass through to that bound service, so they rely on onServiceConnected having run. The
 * exit dialog saves the play position and tab index before the player is released and the app
 * exits.
 */
package com.solmetec.apps.dj99.ui.main;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.notification.LiveDataBus;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.service.AudioServiceOnBind;
import com.solmetec.apps.dj99.ui.audio.AudioPlayingActivity;
import com.solmetec.apps.dj99.ui.search.SearchActivity;
import com.solmetec.apps.dj99.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Each tab container switches the pager to a fixed page: home is 0, cate is 1, rank is 2 and
     * me is 3.
     */
    private RelativeLayout rl_search, rl_home, rl_cate, rl_rank, rl_me;

    private ImageView iv_home, iv_cate, iv_rank, iv_me;

    private ViewPager vp_main;

    private CircleImageView civ_play;

    /**
     * Created once in onCreate and only paused or resumed afterwards, so the cover keeps its angle
     * between play and pause.
     */
    private ObjectAnimator mCoverAnim;

    private LiveDataBus.BusMutableLiveData<String> notificationLiveData;
    private LiveDataBus.BusMutableLiveData<String> activityLiveData;

    /**
     * Both fields are filled only once binding completes, and every control method below depends
     * on audioService.
     */
    private AudioServiceOnBind.AudioBinder musicBinder;
    private AudioServiceOnBind audioService;

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the service hands back its own AudioBinder; the binder
            // then gives direct access to the service instance.
            musicBinder = (AudioServiceOnBind.AudioBinder)service;
            audioService = musicBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBinder = null;
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );

        StatusBarUtil.setStatusBarColor( this, Color.WHITE );
        StatusBarUtil.setTranslucentStatus( this );

        // Stores this activity on the App singleton so code elsewhere can reach it.
        App.getInst().appMainActivity = this;

        vp_main = findViewById( R.id.page_main );
        vp_main.setAdapter( new MainPageAdapter( getSupportFragmentManager() ) );
        vp_main.addOnPageChangeListener( this );
        // A limit of 3 with four pages keeps every tab fragment alive whichever page is shown.
        vp_main.setOffscreenPageLimit( 3 );

        rl_search = findViewById( R.id.rl_search );
        rl_home = findViewById( R.id.rl_tab_home );
        iv_home = findViewById( R.id.img_home_tab );
        rl_cate = findViewById( R.id.rl_tab_cate );
        iv_cate = findViewById( R.id.img_cate_tab );
        rl_rank = findViewById( R.id.rl_tab_rank );
        iv_rank = findViewById( R.id.img_rank_tab );
        rl_me = findViewById( R.id.rl_tab_me );
        iv_me = findViewById( R.id.img_me_tab );
        civ_play = findViewById( R.id.img_play_tab );
        // Restores the tab index written by the exit dialog under the same group and key.
        int idx = SystemPrefrenceIO.getInstance().readInt( "StrCtDj99ConfigGroup", "StrDj99PageIndexKey" );
        vp_main.setCurrentItem( idx );
        // Called directly so the tab icons match even when setCurrentItem fires no page-selected
        // callback, for example when the index is already the current page.
        setPageIndex( idx );

        if (mCoverAnim == null) {
            // One full 360 degree turn every 12000 ms, which is 30 degrees per second, repeating
            // from 0 with a linear interpolator so the speed is steady.
            mCoverAnim = ObjectAnimator.ofFloat(civ_play, "rotation", 0f, 360.0f);
            mCoverAnim.setDuration(12000);
            mCoverAnim.setInterpolator(new LinearInterpolator());
            mCoverAnim.setRepeatCount(ValueAnimator.INFINITE);
            mCoverAnim.setRepeatMode(ValueAnimator.RESTART);
        }
        setRlOnClickListeners();


        // Shows the cover of a track left in the playlist before any play message arrives.
        if (AudioPlaylist.getInstance().currentTrack() != null) {
            ImageLoader.getInstance().displayImage(AudioPlaylist.getInstance().currentTrack().strPic, civ_play, App.getCoverOption());
        }

        // 启动音频播放服务
        Intent intent = new Intent(this, AudioServiceOnBind.class);
        // BIND_AUTO_CREATE starts the service if needed; onDestroy undoes this with unbindService.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

        notificationObserver();
        notificationLiveData = LiveDataBus.getInstance().with("notification_control", String.class);

        // Must happen before any MsgEvent is posted to reach Event below; it is paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(MainActivity.this);

        if (ConstantConfig.AD_ENABLE && ConstantConfig.INSERT_ENABLE) {
            if (App.getInst().initGdtAd()) {
                // The time is taken before the ad is shown and stored afterward as the last insert
                // time.
                long cur = System.currentTimeMillis();
                App.getInst().showInsertAd(true);
                ConstantConfig.Cur_Insert_time = cur;
            }
        }
    }

    private void notificationObserver() {
        activityLiveData = LiveDataBus.getInstance().with("activity_control", String.class);
        // Each activity_control value is only logged; any other value is ignored by the empty
        // default.
        activityLiveData.observe(this, true, new Observer<String>() {
            @Override
            public void onChanged( String value ) {
                switch (value) {
                    case "play_NOTIFY":
                        Log.i("baby-song", "play");
                        break;
                    case "favor_NOTIFY":
                        Log.i("baby-song", "pause");
                        break;
                    default:
                }
            }
        });
    }

    /**
     * The cover spins only if flag is true and the player reports playing. In that case a paused
     * animator resumes from its angle and an unstarted one starts from 0. Any other case pauses a
     * started animator. For example, E_PLAY_PAUSE stops the cover at, say, 90 degrees, and a later
     * E_FOREGROUND during playback continues from 90.
     */
    private void showAnimation( boolean flag ) {
        if (flag && isPlaying()) {
            if (mCoverAnim.isPaused()) {
                mCoverAnim.resume();
            } else if (!mCoverAnim.isStarted()) {
                mCoverAnim.start();
            }
        } else {
            if (mCoverAnim.isStarted()) {
                mCoverAnim.pause();
            }
        }
    }

    private void setRlOnClickListeners() {

        rl_search.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent( MainActivity.this, SearchActivity.class );
                startActivity( intent );
            }
        } );

        rl_home.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Skips setCurrentItem when the tab is already shown, avoiding a redundant page
                // change.
                if (vp_main.getCurrentItem() != 0) {
                    vp_main.setCurrentItem( 0 );
                }
            }
        } );

        rl_cate.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (1 != vp_main.getCurrentItem()) {
                    vp_main.setCurrentItem( 1 );
                }
            }
        } );

        rl_rank.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (2 != vp_main.getCurrentItem()) {
                    vp_main.setCurrentItem( 2 );
                }
            }
        } );

        rl_me.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if (3 != vp_main.getCurrentItem()) {
                    vp_main.setCurrentItem( 3 );
                }
            }
        } );

        civ_play.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The player screen opens only when a playlist exists; otherwise a short info
                // toast is shown.
                if (AudioPlaylist.getInstance().hasPlaylist()) {
                    Intent intent = new Intent( MainActivity.this, AudioPlayingActivity.class );
                    startActivity( intent );
                } else {
                    Toasty.info( MainActivity.this, "还没有播放歌曲奥~", Toast.LENGTH_SHORT, true ).show();
                }
            }
        } );
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        setPageIndex( position );
    }

    /**
     * Shows the selected icon for the given page and the unselected icon for the other three.
     * Positions outside 0 to 3 leave the icons unchanged.
     */
    private void setPageIndex( int position ) {
        switch (position) {
            case 0:
                iv_home.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.s_home ) );
                iv_cate.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_cate ) );
                iv_rank.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_rank ) );
                iv_me.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_me ) );
                break;
            case 1:
                iv_home.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_home ) );
                iv_cate.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.s_cate ) );
                iv_rank.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_rank ) );
                iv_me.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_me ) );
                break;
            case 2:
                iv_home.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_home ) );
                iv_cate.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_cate ) );
                iv_rank.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.s_rank ) );
                iv_me.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_me ) );
                break;
            case 3:
                iv_home.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_home ) );
                iv_cate.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_cate ) );
                iv_rank.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.uns_rank ) );
                iv_me.setImageDrawable( ContextCompat.getDrawable( this, R.mipmap.s_me ) );
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    private AlertDialog dialog;

    @Override
    public void onBackPressed() {
        // When fragments sit on the back stack, back pops them as usual; only at the root does it
        // ask before exiting.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定要退出DJ99?");
            // The exit steps run from the negative button, while the positive button only
            // dismisses.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 保存本地最后一个播放时间点
                    AudioPlaylist.getInstance().setCurPlayTime( QqxAudioPlayer.getInstance().current(), QqxAudioPlayer.getInstance().duration());
                    SystemPrefrenceIO.getInstance().writeInt( "StrCtDj99ConfigGroup", "StrDj99PageIndexKey", vp_main.getCurrentItem());
                    QqxAudioPlayer.getInstance().releasePlayer();
                    MobclickAgent.onKillProcess( MainActivity.this );
                    App.getInst().exitApp();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            // Kept in a field so onDestroy can dismiss it if it is still open.
            dialog = builder.create();
            dialog.show();
        }
    }

    public void playAudio(List<Song> songList, int position) {
        audioService.play( songList, position  );
    }

    public void resume() {
        audioService.play();
    }

    public boolean isPlaying() {
        return QqxAudioPlayer.getInstance().isPlaying();
    }

    public void pause() {
        audioService.pause();
    }

    public void playOrPause() { audioService.playOrPause(); }

    public void seekTo(int progress) {
        audioService.seekTo( progress );
    }

    public void seekToTime(long msec) {
        audioService.seekToTime( msec );
    }

    public void next() { audioService.next(); }

    public void prev() { audioService.prev(); }

    @Override
    protected void onDestroy() {
        // Dismisses any open exit dialog, then unbinds the service, stops EventBus delivery and
        // releases the player.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        unbindService( conn );
        EventBus.getDefault().unregister(MainActivity.this);
        QqxAudioPlayer.getInstance().releasePlayer();
    }

    /**
     * Runs on the main thread, so it can touch views and the animator directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event( MsgEvent msg ) {
        switch (msg.msgType()) {
            case E_PLAY_READY:
                showAnimation(true);
                audioService.updateNotificationShow();
                break;
            case E_PLAY_START:
                showAnimation(true);
                // Loads the new track's cover into the round button each time playback starts.
                ImageLoader.getInstance().displayImage(AudioPlaylist.getInstance().currentTrack().strPic, civ_play, App.getCoverOption());
                audioService.updateNotificationShow();
                break;
            case E_PLAY_STOP:
            case E_PLAY_PAUSE:
                audioService.updateNotificationShow();
                showAnimation( false );
                break;
            case E_PLAY_COMPLETE:
            // A finished or failed track moves on to the next one through the service.
            case E_PLAY_ERROR:
                next();
                break;
            case E_PLAY_INTERRUPT:
                pause();
                break;
            // Foreground and background messages only start or stop the cover spin; playback
            // itself is not touched.
            case E_FOREGROUND:
                showAnimation(true);
                break;
            case E_BACKGROUND:
                showAnimation( false );
                break;
            case E_FOVOR_CHG:
                audioService.updateNotificationShow();
                break;
        }
    }
}
