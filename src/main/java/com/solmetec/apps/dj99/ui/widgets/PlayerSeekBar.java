package com.solmetec.apps.dj99.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The playing screen's progress bar (play_seek), in percent of the song.
 */
public class PlayerSeekBar extends AppCompatSeekBar {
    public PlayerSeekBar(Context context) {
        super(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
