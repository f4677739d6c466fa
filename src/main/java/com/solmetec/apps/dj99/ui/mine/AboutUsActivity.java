/*
 * Shows the about screen: it reuses the shared secondary header, hides that header's play-all
 * button, sets the title in code and closes itself when the back button is tapped.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.util.StatusBarUtil;

/**
 * 关于
 */
public class AboutUsActivity extends AppCompatActivity {
    private TextView       tvTitle;
    private ImageButton    btnReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);

        View headerView = findViewById(R.id.about_us_header);
        btnReturn       = headerView.findViewById(R.id.sec_btn_back);
        tvTitle         = headerView.findViewById(R.id.tv_title_sec);
        Button btnPlay  = headerView.findViewById(R.id.sec_btn_playall);
        // INVISIBLE rather than GONE keeps the button's space, so the header layout matches
        // screens that show the button.
        btnPlay.setVisibility(View.INVISIBLE);

        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText("关于我们");
    }
}
