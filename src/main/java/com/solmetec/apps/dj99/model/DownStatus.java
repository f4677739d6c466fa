/*
 * Download states. AudioDownMgr stores them as ordinals in DownAudio.status, so reordering the
 * constants changes what existing status numbers mean.
 */
package com.solmetec.apps.dj99.model;

public enum DownStatus {
    E_DOWN_WAITING,
    E_DOWN_DOWNING,
    E_DOWN_ERROR,
    E_DOWN_SUC,
    E_DOWN_PAUSE
}
