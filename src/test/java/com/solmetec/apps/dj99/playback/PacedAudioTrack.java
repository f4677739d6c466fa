package com.solmetec.apps.dj99.playback;

import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's audio output for the playback tests: it plays what ExoPlayer wrote in step with the
 * clock the test advances, as a device does. Robolectric's own counts every written frame as
 * played at once, so a 2 s song ended within one step of the clock.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedUs;
    private long last = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        if (last >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            playedUs += (now - last) * 1000;
        }
        last = now;
        return (int) Math.min(super.getPlaybackHeadPosition(), playedUs * track.getSampleRate() / 1000000);
    }

    /** No timestamps (the native stand-in reports a zero one): the player goes by the head. */
    @Implementation
    protected boolean getTimestamp(AudioTimestamp timestamp) {
        return false;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        playedUs = 0;
    }
}
