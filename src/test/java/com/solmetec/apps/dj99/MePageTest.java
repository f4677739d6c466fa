package com.solmetec.apps.dj99;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.solmetec.apps.dj99.config.ConstantConfig;
import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.network.URL_TYPE;
import com.solmetec.apps.dj99.network.UrlMgr;
import com.solmetec.apps.dj99.ui.SplashActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.mine.AboutUsActivity;
import com.solmetec.apps.dj99.ui.mine.PrivacyActivity;
import com.solmetec.apps.dj99.ui.mine.UserPrivacyActivity;
import com.solmetec.apps.dj99.util.cache.CacheCategoryNames;
import com.solmetec.apps.dj99.util.cache.CacheMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me page's clear-cache row, young-mode switch and its three screens. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    private static ListView mePage(MainActivity main) {
        main.findViewById(R.id.rl_tab_me).performClick();
        Flow.idle(100);
        return main.findViewById(R.id.mine_fragment_list_view);
    }

    /** The row's view, scrolled into sight. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        Flow.idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    private static int files(String dir) {
        return new File(dir).list().length;
    }

    @Test
    public void clearCacheAsksThenEmptiesTheHttpAudioAndVideoCaches() throws Exception {
        MainActivity main = Flow.startWithConsent();
        String categories = UrlMgr.getURL(URL_TYPE.E_CATE_LIST, 0, 0);
        Flow.until(() -> CacheMgr.getInstance().readBytes(CacheCategoryNames.CATEGORY_HTTP, categories) != null, 10000);
        for (String dir : new String[] {ConstantConfig.audioCachePath, ConstantConfig.videoCachePath}) {
            new File(dir, "part").mkdirs();
            new FileOutputStream(new File(dir, "part/1001.wav")).close();
            new FileOutputStream(new File(dir, "1002.wav")).close();
        }

        tap(mePage(main), 4);
        AlertDialog ask = (AlertDialog) Flow.latestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("已清空缓存！", ShadowToast.getTextOfLatestToast());
        assertNull(CacheMgr.getInstance().readBytes(CacheCategoryNames.CATEGORY_HTTP, categories));
        assertEquals(0, files(ConstantConfig.audioCachePath));
        assertEquals(0, files(ConstantConfig.videoCachePath));
    }

    @Test
    public void youngModeSwitchIsStoredToastedAndShownAtTheNextStart() {
        Switch young = row(mePage(Flow.startWithConsent()), 10).findViewById(R.id.switch_young_setting);
        assertTrue(young.isShown());
        assertFalse(young.isChecked());
        young.performClick();
        assertTrue(SystemPrefrenceIO.getInstance().getBool("StrCtDj99ConfigGroup", ConstantConfig.STR_YOUNG_MODE_OPEN_KEY));
        assertEquals("已打开青少年模式！", ShadowToast.getTextOfLatestToast());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        young = row(mePage(Flow.follow(splash, MainActivity.class)), 10).findViewById(R.id.switch_young_setting);
        assertTrue(young.isChecked());
        young.performClick();
        assertFalse(SystemPrefrenceIO.getInstance().getBool("StrCtDj99ConfigGroup", ConstantConfig.STR_YOUNG_MODE_OPEN_KEY));
        assertEquals("已关闭青少年模式！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyUserAgreementAndAboutOpenWithTheirHeaderAndCloseOnBack() {
        MainActivity main = Flow.startWithConsent();
        ListView me = mePage(main);
        Object[][] screens = {
                {5, PrivacyActivity.class, "隐私政策", R.string.app_privacy},
                {6, UserPrivacyActivity.class, "用户协议", R.string.user_privacy},
                {7, AboutUsActivity.class, "关于我们", 0}};
        for (Object[] screen : screens) {
            tap(me, (Integer) screen[0]);
            Activity page = Flow.follow(main, ((Class<?>) screen[1]).asSubclass(Activity.class));
            assertEquals(screen[2], ((TextView) page.findViewById(R.id.tv_title_sec)).getText().toString());
            if ((Integer) screen[3] != 0) {
                WebView web = page.findViewById(R.id.wv_usr_desc_privacy);
                assertEquals(main.getString((Integer) screen[3]), shadowOf(web).getLastLoadedUrl());
            }
            page.findViewById(R.id.sec_btn_back).performClick();
            assertTrue(page.isFinishing());
        }
    }
}
