/*
 * Shows a stop-timer picker with nine option buttons and keeps the choice in nModeSel until the
 * user confirms. onCreate reads the saved mode's ordinal into nModeSel. Each option button's
 * listener overwrites nModeSel and calls refreshBtns, which highlights the button at that index
 * and dims the rest. OK writes AudioPlayMode.values()[nModeSel] to
 * ConstantConfig.CurrentAudioMode, tells App.scheduleAudioStop whether a timer is wanted, and
 * dismisses. The close button dismisses without saving.
 */
package com.solmetec.apps.dj99.ui.audio;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solmetec.apps.dj99.App;
import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.model.AudioPlayMode;

public class AudioTimmerDialog extends Dialog {
    private Button btnNoRule;
    private Button btn5m, btn10m, btn15m, btn30m, btn60m, btn90m, btn2h, btn3h;
    private ImageButton btnClose;
    private Button btnOk;
    /**
     * Pending selection. It is both a position in refreshBtns' button array and an AudioPlayMode
     * ordinal, and it is written to ConstantConfig only when OK is pressed.
     */
    private int nModeSel;

    public AudioTimmerDialog(Context context) {
        super(context, R.style.QQXDialogAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.audio_timmer_dialog);
        // Seeding from the saved mode makes the dialog open with the active option highlighted. An
        // ordinal of 9 or more matches no button, so none would be highlighted.
        nModeSel = ConstantConfig.CurrentAudioMode.ordinal();
        btnNoRule = findViewById(R.id.timmer_no_set);
        btn5m = findViewById(R.id.timmer_5_min);
        btn10m = findViewById(R.id.timmer_10_min);
        btn15m = findViewById(R.id.timmer_15_min);
        btn30m = findViewById(R.id.timmer_30_min);
        btn60m = findViewById(R.id.timmer_60_min);
        btn90m = findViewById(R.id.timmer_90_min);
        btn2h = findViewById(R.id.timmer_120_min);
        btn3h = findViewById(R.id.timmer_180_min);
        btnClose = findViewById(R.id.btn_at_close);
        // Captured so the anonymous listeners can dismiss the dialog, since `this` inside them is
        // the listener.
        final Dialog dlg = this;
        btnOk = findViewById(R.id.timmer_ok);

        // 按钮顺序与 AudioPlayMode 的序号一一对应
        btnNoRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 0;
                refreshBtns();
            }
        });

        btn5m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 1;
                refreshBtns();
            }
        });

        btn10m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 2;
                refreshBtns();
            }
        });

        btn15m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 3;
                refreshBtns();
            }
        });

        btn30m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 4;
                refreshBtns();
            }
        });

        btn60m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 5;
                refreshBtns();
            }
        });

        btn90m.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 6;
                refreshBtns();
            }
        });

        btn2h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 7;
                refreshBtns();
            }
        });

        btn3h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nModeSel = 8;
                refreshBtns();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nModeSel only ever holds 0 to 8 from the listeners, or an existing ordinal, so
                // the lookup stays in range. For example, tapping the 30-minute button sets 4, and
                // values()[4] is stored.
                ConstantConfig.CurrentAudioMode = AudioPlayMode.values()[nModeSel];
                // Index 0 is the no-timer option, so it passes false and every other choice passes
                // true.
                App.scheduleAudioStop(nModeSel != 0);
                dlg.dismiss();
            }
        });
        // Paints the initial highlight from the seeded nModeSel before the dialog is shown.
        refreshBtns();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repaints from nModeSel each time the dialog becomes visible.
        refreshBtns();
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshBtns();
    }

    private void refreshBtns() {
        // The array order defines which index each button stands for, so it must match the values
        // set in the listeners above.
        Button[] btns = {btnNoRule, btn5m, btn10m, btn15m, btn30m, btn60m, btn90m, btn2h, btn3h};
        for (int i = 0; i < btns.length; i++) {
            if (i != nModeSel) {
                setState(btns[i], false);
            } else {
                setState(btns[i], true);
            }
        }
    }

    /**
     * Selected buttons get the highlight text color and background, and unselected ones get the
     * normal pair. The resources are read through the application context.
     */
    private void setState(Button that, boolean bSel) {
        if (bSel) {
            that.setTextColor(App.getContext().getResources().getColor(R.color.seg_high_color));
            that.setBackgroundResource(R.drawable.btn_audiotimmer_high);
        } else {
            that.setTextColor(App.getContext().getResources().getColor(R.color.album_item_sub_title));
            that.setBackgroundResource(R.drawable.audiotimmer_setting);
        }
    }
}
