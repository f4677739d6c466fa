/*
 * Queues audio downloads by resource id and starts a new one only when no other is flagged as
 * running, using AndroidNetworking to save each file under the configured save path. addTask and
 * addTasks put entries into taskArray. startTask then takes the first waiting entry that the map
 * yields, marks it as downloading and starts its request. Progress events are posted on the
 * default EventBus. Success and error go through notifyState, which updates or removes the entry,
 * clears isDowning and calls startTask again so the queue keeps moving. pauseTask and deleteTask
 * clear the static curTask, so callbacks from the cancelled request no longer match it and are
 * dropped.
 */
package com.solmetec.apps.dj99.download;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.database.DatabaseMgr;
import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.model.DownStatus;
import com.solmetec.apps.dj99.model.MsgEvent;
import com.solmetec.apps.dj99.model.NotifyType;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AudioDownMgr implements IDownMgr {
    private static final AudioDownMgr ourInstance = new AudioDownMgr();

    /**
     * Holds queued, running, paused and failed entries keyed by nRid. updateTask removes an entry
     * once it reports success.
     */
    private HashMap<Long, DownAudio> taskArray;
    /**
     * Static so that the static notifyState can reach the entry whose request is in flight. The
     * callbacks compare against it by identity.
     */
    private static DownAudio curTask;
    /**
     * While true, startTask returns without starting anything. This is what keeps a second request
     * from being launched.
     */
    private static Boolean isDowning = false;
    /**
     * Holds the URL of the last started request and is read only to choose the file extension.
     */
    private static String curDownUrl = "";


    public static AudioDownMgr getInstance() {
        return ourInstance;
    }

    private AudioDownMgr() {
        taskArray = new HashMap<>();
        isDowning = false;
    }

    /**
     * An id that is not in the map is ignored. Success drops the entry. Any other status is
     * written as an ordinal into the stored entry and the queue is retried, so setting a paused
     * entry back to E_DOWN_WAITING restarts it if nothing is running.
     */
    public void updateTask(long r_id, DownStatus status) {
        if (taskArray.containsKey(r_id)) {
            if (status == DownStatus.E_DOWN_SUC) {
                taskArray.remove(r_id);
            } else {
                DownAudio audio = taskArray.get(r_id);
                audio.status = status.ordinal();
                taskArray.remove(r_id);
                taskArray.put(r_id, audio);
                startTask();
            }
        }
    }

    /**
     * For an id already queued, the stored object keeps its data and only its status changes
     * through updateTask; the passed object is discarded. The trailing startTask returns at once
     * if a download is running.
     */
    public void addTask(DownAudio audio, DownStatus status) {
        if (!taskArray.containsKey(audio.nRid)) {
            audio.status = status.ordinal();
            taskArray.put(audio.nRid, audio);
        } else {
            updateTask(audio.nRid, status);
        }
        startTask();
    }

    @Override
    public void addTask(DownAudio download) {
        addTask(download, DownStatus.E_DOWN_WAITING);
    }

    @Override
    public void addTasks(List<DownAudio> downloadList) {
        for (DownAudio download : downloadList) {
            addTask(download, DownStatus.E_DOWN_WAITING);
        }
    }

    @Override
    public void addTasks(List<DownAudio> downloadList, DownStatus status) {
        for (DownAudio download : downloadList) {
            addTask(download, status);
        }
    }

    /**
     * Picks the first E_DOWN_WAITING entry in HashMap key order, which is not insertion order.
     * Entries that are paused, failed or downloading are skipped.
     */
    @Override
    public void startTask() {
        if (isDowning) {
            return;
        }
        for (Object i : taskArray.keySet()) {

            DownAudio downloadTask = taskArray.get(i);

            if (downloadTask.status == DownStatus.E_DOWN_WAITING.ordinal()) {
                curTask = downloadTask;
                downAudio(downloadTask.strUrl);
                // Set after downAudio returns. Without it, the next startTask call would launch a
                // second request.
                isDowning = true;
                break;
            }
        }
    }

    /**
     * Names the file nRid plus an extension taken from the URL. A URL containing ".mp3" gets .mp3,
     * otherwise one containing ".aac" gets .aac, otherwise .m4a. For example, rid 42 with a URL
     * containing ".aac" saves "42.aac".
     */
    private void downAudio(String strUrl) {
        curDownUrl = strUrl;
        curTask.status = DownStatus.E_DOWN_DOWNING.ordinal();
        // Captured so that each callback can check that curTask is still this request's entry.
        final DownAudio task = curTask;

        String strExt = ".m4a";
        if (curDownUrl.contains(".mp3")) {
            strExt = ".mp3";
        } else {
            if (curDownUrl.contains(".aac")) {
                strExt = ".aac";
            }
        }

        AndroidNetworking.download(strUrl, ConstantConfig.savePath + File.separator, curTask.nRid + strExt)
                .setTag("" + curTask.nRid)
                .setPriority(Priority.MEDIUM)
                .build()
                .setDownloadProgressListener(new DownloadProgressListener() {
                    @Override
                    public void onProgress(long bytesDownloaded, long totalBytes) {
                        // curTask is cleared or replaced on pause or delete, so progress arriving
                        // after that is dropped.
                        if (curTask == task) {
                            isDowning = true;
                            // Byte counts are narrowed to int for MsgEvent. The rid travels as the
                            // event's text.
                            EventBus.getDefault().post(new MsgEvent(NotifyType.E_DOWN_PROGRESS, "" + curTask.nRid, (int) bytesDownloaded, (int) totalBytes));
                        }
                    }
                }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                if (curTask == task) {
                    // notifyState does not read its progress argument.
                    notifyState(DownStatus.E_DOWN_SUC, 1);
                }
            }

            @Override
            public void onError(ANError anError) {
                // A paused or deleted request may still report its cancel; by then curTask is
                // another task or none.
                if (curTask == task) {
                    notifyState(DownStatus.E_DOWN_ERROR, 0);
                }
            }
        });
    }

    /**
     * Cancels the request only if this entry is the running one. updateTask then marks the entry
     * paused and already calls startTask, so the second startTask call returns early if a new
     * download began.
     */
    @Override
    public void pauseTask(DownAudio download) {
        if (curTask != null) {
            if (curTask.nRid == download.nRid) {
                AndroidNetworking.forceCancel("" + curTask.nRid);
                curTask = null;
                isDowning = false;
            }
        }
        updateTask(download.nRid, DownStatus.E_DOWN_PAUSE);
        startTask();
    }

    /**
     * Unknown ids do nothing. A running entry is cancelled with cancel rather than forceCancel
     * before it is removed and the next waiting one starts.
     */
    @Override
    public void deleteTask(long r_id) {
        if (taskArray.containsKey(r_id)) {
            if (curTask != null) {
                if (curTask.nRid == r_id) {
                    AndroidNetworking.cancel("" + curTask.nRid);
                    curTask = null;
                    isDowning = false;
                }
            }
            taskArray.remove(r_id);
            startTask();
        }
    }

    public DownAudio getTask(long r_id) {
        return taskArray.get(r_id);
    }

    /**
     * True when the stored status is E_DOWN_DOWNING or E_DOWN_SUC. False for waiting, error, pause
     * and unknown ids.
     */
    public boolean isDowning(long r_id) {
        DownAudio downloadTask = taskArray.get(r_id);
        return downloadTask != null && downloadTask.status != DownStatus.E_DOWN_WAITING.ordinal() && downloadTask.status != DownStatus.E_DOWN_ERROR.ordinal()
                && downloadTask.status != DownStatus.E_DOWN_PAUSE.ordinal();
    }

    /**
     * Reached from the request callbacks. On error, it posts E_DOWN_ERR and marks the entry
     * failed; the startTask inside updateTask returns because isDowning is still true, and the
     * failed entry is not waiting, so the later startTask moves on to the next entry. On success,
     * it records the finish in DatabaseMgr, posts E_DOWN_SUC, removes the entry, then clears the
     * flag and starts the next entry.
     */
    public static void notifyState(DownStatus downStatus, float progress) {
        switch (downStatus) {
            case E_DOWN_ERROR:
                if (curTask != null) {
                    EventBus.getDefault().post(new MsgEvent(NotifyType.E_DOWN_ERR, "" + curTask.nRid));
                    AudioDownMgr.getInstance().updateTask(curTask.nRid, DownStatus.E_DOWN_ERROR);
                }
                isDowning = false;
                AudioDownMgr.getInstance().startTask();
                break;
            case E_DOWN_SUC:
                if (curTask == null) {
                    break;
                }
                DatabaseMgr.getInstance().downFinish(curTask.nRid);
                EventBus.getDefault().post(new MsgEvent(NotifyType.E_DOWN_SUC, "" + curTask.nRid));
                AudioDownMgr.getInstance().updateTask(curTask.nRid, DownStatus.E_DOWN_SUC);
                isDowning = false;
                AudioDownMgr.getInstance().startTask();
                break;
            default:
                break;
        }
    }

}
