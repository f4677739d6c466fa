/*
 * Runs the shared playback engine as a bound foreground service and mirrors its state in an
 * ongoing notification with custom buttons. Clients bind and get this instance through
 * AudioBinder, then call the control methods, which mostly forward to the player behind a null
 * check. On API 26 and up, onCreate builds the RemoteViews, then the channel and the foreground
 * notification that embeds them, then registers MusicReceiver. Taps on the notification buttons
 * come back as broadcasts, and UIControl routes them to the same control methods. The static
 * remoteViews, notification and manager are shared by setup, updateNotificationShow and
 * closeNotification, which rely on that setup having run.
 */
package com.solmetec.apps.dj99.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.model.AudioPlaylist;
import com.solmetec.apps.dj99.model.Song;
import com.solmetec.apps.dj99.notification.LiveDataBus;
import com.solmetec.apps.dj99.notification.NotificationClickReceiver;
import com.solmetec.apps.dj99.player.QqxAudioPlayer;
import com.solmetec.apps.dj99.util.FileUtils;

import java.util.List;

public class AudioServiceOnBind extends LifecycleService {
    private QqxAudioPlayer player;
    /**
     * A single binder per service; onBind returns it on every bind, so all clients reach this same
     * service instance.
     */
    private final IBinder binder = new AudioBinder();
    private static RemoteViews remoteViews;
    private static Notification notification;
    private MusicReceiver musicReceiver;
    private LiveDataBus.BusMutableLiveData<String> activityLiveData;
    private LiveDataBus.BusMutableLiveData<String> notificationLiveData;
    private static NotificationManager manager;

    /**
     * Base flags for every PendingIntent built here. onCreate adds FLAG_IMMUTABLE on API 26 and up
     * before any PendingIntent is created, so that statement must stay ahead of initRemoteViews
     * and initNotification.
     */
    private int nIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;

    public class AudioBinder extends Binder {
        public AudioServiceOnBind getService() {
            return AudioServiceOnBind.this;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The super call lets LifecycleService see the bind for its lifecycle; its return value is
        // replaced by our binder.
        super.onBind(intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Makes sure the audio cache directory exists whenever the service starts.
        FileUtils.mkdir(ConstantConfig.audioCachePath);
        // 音频引擎
        if (player == null) {
            // The player is a process-wide singleton, so the service only keeps a reference to it
            // and never releases it here.
            player = QqxAudioPlayer.getInstance();
        }

        // Notification setup exists only on API 26 and up, where NotificationChannel is available.
        // Below that, no notification, receiver or activityLiveData is created, and
        // updateNotificationShow and closeNotification check the version before touching them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nIntentFlag |= PendingIntent.FLAG_IMMUTABLE;
            // Must run before initNotification, because the builder captures remoteViews as the
            // big content view.
            initRemoteViews();
            initNotification();
            registerMusicReceiver();

            // Bus channel that closeNotification uses to tell the activity side that the
            // notification was closed.
            activityLiveData = LiveDataBus.getInstance().with("activity_control", String.class);
        }
    }

    private void initNotification() {
        String channelID = "play_control";
        String channelName = "播放控制";
        createNotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);

        //点击通知发送广播
        Intent intent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
        // Tapping the notification body sends an explicit broadcast to NotificationClickReceiver
        // instead of opening a screen. Request code 0 with FLAG_UPDATE_CURRENT keeps reusing one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, nIntentFlag);
        notification = new NotificationCompat.Builder(this, channelID)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.app_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo))
                .setCustomBigContentView(remoteViews)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setOngoing(true)//设置左右划不能取消
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        // FLAG_NO_CLEAR is set on the built object in addition to setOngoing, so a clear-all from
        // the shade leaves it in place.
        notification.flags |= Notification.FLAG_NO_CLEAR;//设置不可清除
        // The channel is created above first; on API 26 and up a notification posted to a channel
        // that does not exist is not shown.
        startForeground(ConstantConfig.NOTIFICATION_ID, notification);
    }

    private void initRemoteViews() {
        // Each button broadcast is limited to this package and uses request code 0. The
        // PendingIntents still stay distinct, because their actions differ and the action is part
        // of Intent matching.
        remoteViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);

        //通知栏控制器收藏按钮广播
        Intent favorIntent = new Intent("favor_NOTIFY");
        favorIntent.setPackage(getPackageName());
        PendingIntent favorPendingIntent = PendingIntent.getBroadcast(AudioServiceOnBind.this, 0, favorIntent, nIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.favor_music_notify, favorPendingIntent);

        //通知栏控制器上一首按钮广播
        Intent preIntent = new Intent("prev_NOTIFY");
        preIntent.setPackage(getPackageName());
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(AudioServiceOnBind.this, 0, preIntent, nIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.pre_music_notify, prePendingIntent);

        //播放暂停按钮广播
        Intent playIntent = new Intent("play_NOTIFY");
        playIntent.setPackage(getPackageName());
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(AudioServiceOnBind.this, 0, playIntent, nIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.paly_pause_music_notify, playPendingIntent);

        //通知栏控制器下一首按钮广播
        Intent nextIntent = new Intent("next_NOTIFY");
        nextIntent.setPackage(getPackageName());
        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(AudioServiceOnBind.this, 0, nextIntent, nIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.next_music_notify, nextPendingIntent);

        //通知栏控制器关闭按钮广播
        Intent closeIntent = new Intent("close_NOTIFY");
        closeIntent.setPackage(getPackageName());
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(AudioServiceOnBind.this, 0, closeIntent, nIntentFlag);
        remoteViews.setOnClickPendingIntent(R.id.notify_close_btn, closePendingIntent);
    }

    /**
     * Listens for the five button actions, plus pause_NOTIFY, which no button in initRemoteViews
     * sends but which UIControl treats like play_NOTIFY. The receiver is registered not exported,
     * so only broadcasts from this app reach it.
     */
    private void registerMusicReceiver() {
        // 创建广播
        musicReceiver = new MusicReceiver();

        // 创建IntentFilter
        IntentFilter filter = new IntentFilter();

        // 指定BroadcastReceiver监听的Action
        filter.addAction("play_NOTIFY");
        filter.addAction("prev_NOTIFY");
        filter.addAction("next_NOTIFY");
        filter.addAction("close_NOTIFY");
        filter.addAction("pause_NOTIFY");
        filter.addAction("favor_NOTIFY");

        // 注册BroadcastReceiver
        ContextCompat.registerReceiver(this, musicReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification. musicReceiver is null below API 26, which is why
        // unregistering is guarded.
        stopForeground(true);
        if (musicReceiver != null) {
            unregisterReceiver(musicReceiver);
        }
        super.onDestroy();
    }

    /**
     * 播放服务控制接口
     */
    public void pause() {
        // Pauses only while playing, so repeated calls do nothing.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    public void play() {
        if (player != null) {
            if (!player.isPlaying()) {
                player.play();
            }
        }
    }

    /**
     * Hands the player the song list and the start index pos; checking the range is left to the
     * player.
     */
    public void play(List<Song> songs, int pos) {
        if (player != null) {
            player.play(songs, pos);
        }
    }

    /**
     * Toggles between pause and play based on the player's current state.
     */
    public void playOrPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    public void seekTo(int progress) {
        if (player != null) {
            player.seekTo(progress);
        }
    }

    /**
     * seekTo takes a progress value and seekToTime takes a time; both pass through unchanged.
     */
    public void seekToTime(long lTime) {
        if (player != null) {
            player.seekToTime(lTime);
        }
    }

    public void next() {
        if (player != null) {
            player.next();
        }
    }

    public void prev() {
        if (player != null) {
            player.prev();
        }
    }

    /**
     * Returns false when no player exists yet, so callers need no null check.
     */
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Refreshes the play button, the title, the favourite icon and the cover. Returns early when
     * notifications are disabled or below API 26, where remoteViews was never built.
     */
    public void updateNotificationShow() {
        if (!NotificationUtil.isNotificationEnable(App.getContext())) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // 更新状态
        if (isPlaying()) {
            remoteViews.setImageViewResource(R.id.paly_pause_music_notify, R.mipmap.play_notify);
        } else {
            remoteViews.setImageViewResource(R.id.paly_pause_music_notify, R.mipmap.pause_notify);
        }

        // 更新歌曲信息
        Song curSong = AudioPlaylist.getInstance().currentTrack();
        // notify is called only from the image callbacks below, so the edits made to remoteViews
        // reach the shade once the cover load finishes or fails. With no current track, nothing is
        // posted here.
        if (null != curSong) {
            remoteViews.setTextViewText(R.id.notify_song_name, curSong.strName);
            // The favourite icon follows what the database holds for nRid at the moment of the
            // refresh.
            if (DatabaseMgr.getInstance().isFavor(curSong.nRid)) {
                remoteViews.setImageViewResource(R.id.favor_music_notify, R.mipmap.favor_high_notify);
            } else {
                remoteViews.setImageViewResource(R.id.favor_music_notify, R.mipmap.favor_notify);
            }
            // The load runs asynchronously. Both outcomes write the cover slot and re-post the
            // same notification object, which carries the changed remoteViews.
            ImageLoader.getInstance().loadImage(curSong.strPic, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    remoteViews.setImageViewBitmap(R.id.notify_music_pic, loadedImage);
                    manager.notify(ConstantConfig.NOTIFICATION_ID, notification);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // On failure the slot falls back to the app logo, so an earlier cover is not
                    // left showing.
                    remoteViews.setImageViewResource(R.id.notify_music_pic, R.mipmap.app_logo);
                    manager.notify(ConstantConfig.NOTIFICATION_ID, notification);
                }
            });
        }
    }

    /*创建通知渠道*/
    private void createNotificationChannel(String channelID, String channelName, int importance) {
        // Lights, vibration and sound are all off, so this high-importance channel shows the
        // player without alerting the user.
        NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
        channel.enableLights(false);//设置提示灯
        channel.enableVibration(false);//设置震动
        channel.setVibrationPattern(new long[]{0});
        channel.setSound(null, null);
        // manager is assigned only here, so it is non-null only after initNotification has run on
        // API 26 and up.
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Maps a broadcast action to a player command; the from argument is not read. Any other action
     * reaches default and is ignored.
     */
    private void UIControl(String action, String from) {
        switch (action) {
            // Both actions share one toggle, so either one flips the current play state.
            case "pause_NOTIFY":
            case "play_NOTIFY":
                playOrPause();
                break;

            case "prev_NOTIFY":
                prev();
                break;

            case "next_NOTIFY":
                next();
                break;

            case "close_NOTIFY":
                closeNotification();

                break;

            // Toggles the favourite state of the current track, keyed by nRid. The notification is
            // not refreshed here, so the icon changes on the next updateNotificationShow.
            case "favor_NOTIFY":
                // 添加或取消收藏
                Song curSong = AudioPlaylist.getInstance().currentTrack();
                if (null != curSong) {
                    if (!DatabaseMgr.getInstance().isFavor(curSong.nRid)) {
                        DatabaseMgr.getInstance().addFavor(curSong);
                    } else {
                        DatabaseMgr.getInstance().deleteFavor(curSong.nRid);
                    }
                }
                break;

            default:
                break;
        }
    }

    public void closeNotification() {
        // Stores the current position and duration in the playlist before stopping, so the track
        // can be resumed later.
        AudioPlaylist.getInstance().setCurPlayTime(QqxAudioPlayer.getInstance().current(), QqxAudioPlayer.getInstance().duration());
        if (QqxAudioPlayer.getInstance().isPlaying()) {
            QqxAudioPlayer.getInstance().stop();
        }
        // manager and activityLiveData exist only on API 26 and up, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.cancel(ConstantConfig.NOTIFICATION_ID);
            // postValue delivers on the main thread, so observers receive close_NOTIFY after this
            // method has returned.
            activityLiveData.postValue("close_NOTIFY");
        }
        App.getInst().exitApp();
    }

    /**
     * An inner, non-static class, so onReceive can call the service's UIControl directly.
     */
    public class MusicReceiver extends BroadcastReceiver {
        public static final String TAG = "MusicReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UIControl(action, "MusicReceiver");
        }
    }

}
