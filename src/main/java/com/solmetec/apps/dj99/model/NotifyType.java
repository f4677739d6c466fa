/*
 * Kinds of MsgEvent: playback events, then download, favourite, timer and history changes, then
 * foreground and background. E_NONE is MsgEvent's initial type.
 */
package com.solmetec.apps.dj99.model;

public enum NotifyType {
    E_PLAY_READY,
    E_PLAY_START,
    E_PLAY_PAUSE,
    E_PLAY_STOP,
    E_PLAY_COMPLETE,
    E_PLAY_ERROR,
    E_PLAY_PROGRESS,
    E_PLAY_INTERRUPT,
    E_PLAY_SONG_CHG,

    E_DOWN_ADD,
    E_DOWN_START,
    E_DOWN_SUC,
    E_DOWN_ERR,
    E_DOWN_PROGRESS,
    E_DOWN_DELETE,
    E_DOWN_CANCEL,
    E_FOVOR_CHG,
    E_TIMMER_CHG,
    E_HISTORY_CHG,

    E_FOREGROUND,
    E_BACKGROUND,
    E_NONE
}
