/*
 * Displays a web page whose address comes from the app_privacy string resource, under the shared
 * secondary header with a fixed title. The back button finishes the activity and the header's
 * play-all button is hidden. Before loading, the WebView's file access is turned off and
 * JavaScript is turned on. On releases before KitKat, interface objects under three fixed names
 * are removed. A plain WebViewClient keeps link navigation inside the view.
 */
package com.solmetec.apps.dj99.ui.mine;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetec.apps.dj99.R;
import com.solmetec.apps.dj99.util.StatusBarUtil;

public class PrivacyActivity extends AppCompatActivity {

    private ImageButton btnReturn;
    private TextView tvTitle;
    private WebView wvPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_privacy);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setTranslucentStatus(this);
        setContentView(R.layout.activity_user_privacy);
        View vDetailHeader = findViewById(R.id.usr_privacy_detail_header);
        btnReturn = vDetailHeader.findViewById(R.id.sec_btn_back);
        tvTitle = vDetailHeader.findViewById(R.id.tv_title_sec);
        Button btnPlayAll = vDetailHeader.findViewById(R.id.sec_btn_playall);
        btnPlayAll.setVisibility(View.INVISIBLE);
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle.setText("隐私政策");
        wvPrivacy = findViewById(R.id.wv_usr_desc_privacy);
        wvPrivacy.getSettings().setAllowFileAccess(false);
        // These two setters exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wvPrivacy.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wvPrivacy.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // Keeps the WebView from offering to store passwords typed into the page.
        wvPrivacy.getSettings().setSavePassword(false);
        wvPrivacy.getSettings().setJavaScriptEnabled(true);
        // Before KitKat the platform can register JavaScript objects under these names; removing
        // them leaves the page only the default bridge set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            wvPrivacy.removeJavascriptInterface("searchBoxJavaBridge_");
            wvPrivacy.removeJavascriptInterface("accessibility");
            wvPrivacy.removeJavascriptInterface("accessibilityTraversal");
        }
        wvPrivacy.loadUrl(getString(R.string.app_privacy));
        // Without a WebViewClient, followed links would be handed to an external browser instead
        // of staying in this view.
        wvPrivacy.setWebViewClient(new WebViewClient());
    }
}
