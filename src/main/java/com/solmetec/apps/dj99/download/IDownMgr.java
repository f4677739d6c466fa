/*
 * Contract for a download queue of DownAudio entries: adding one or many entries (optionally with
 * an initial status), starting the next download, pausing, and deleting by rid. AudioDownMgr
 * implements it.
 */
package com.solmetec.apps.dj99.download;

import com.solmetec.apps.dj99.database.DownAudio;
import com.solmetec.apps.dj99.model.DownStatus;

import java.util.List;

public interface IDownMgr {
    void addTask(DownAudio download);

    void addTasks(List<DownAudio> downloadList);

    void addTasks(List<DownAudio> downloadList, DownStatus status);

    void startTask();

    void pauseTask(DownAudio download);

    void deleteTask(long r_id);
}
