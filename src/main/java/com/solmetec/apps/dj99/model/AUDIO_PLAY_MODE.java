/*
 * Three playback-order modes, each carrying a display label that getStrMode returns. AudioPlaylist
 * persists the chosen constant by its name.
 */
package com.solmetec.apps.dj99.model;

public enum AUDIO_PLAY_MODE {
    // 顺序播放
    E_PLAY_LOOP("顺序播放"),
    // 随机播放
    E_PLAY_RAND("随机播放"),
    // 单曲循环
    E_PLAY_ONE("单曲循环");

    private String strMode;

    AUDIO_PLAY_MODE(String strMode) {
        this.strMode = strMode;
    }

    public String getStrMode() {
        return strMode;
    }
}
