/*
 * Runs SplashActivity under Robolectric through the consent flow in one test whose steps share
 * stored preferences, so their order matters. Refusal must come before consent, and the later
 * starts rely on the consent stored earlier. The shadow NotificationManager switches notifications
 * on or off, which decides whether the notification prompt follows consent. State is checked
 * through the stored consent flag and, by reflection, App's static init flag. Flow finds the
 * latest dialog and follows started activities.
 */
package com.solmetec.apps.dj99;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.solmetec.apps.dj99.config.SystemPrefrenceIO;
import com.solmetec.apps.dj99.ui.SplashActivity;
import com.solmetec.apps.dj99.ui.main.MainActivity;
import com.solmetec.apps.dj99.ui.mine.PrivacyActivity;
import com.solmetec.apps.dj99.ui.mine.UserPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy dialog of a first start, its links, refusal, consent, and a later start. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * This is the flag the test expects to be false after refusal and true only after the positive
     * button.
     */
    private static boolean consent() {
        return SystemPrefrenceIO.getInstance().getBool("StrCtDj99ConfigGroup", "b_dj99_privacy_check");
    }

    private static boolean appInitialised() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with a null
        // receiver.
        Field done = App.class.getDeclaredField("mAppHasInit");
        done.setAccessible(true);
        return done.getBoolean(null);
    }

    /** The dialog's two links, in text order (Linkify's URLSpans left out). */
    private static List<ClickableSpan> links(AlertDialog dialog) {
        // The message text must be set as spanned text, or this cast fails.
        Spanned text = (Spanned) ((TextView) dialog.findViewById(android.R.id.message)).getText();
        List<ClickableSpan> links = new ArrayList<>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                links.add(span);
            }
        }
        // getSpans promises no order, so sorting by start makes index 0 the first link in the
        // text, the one expected to open PrivacyActivity.
        links.sort((a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return links;
    }

    /** Opens a link, checks the screen it opens and goes back: the dialog shows again. */
    private static AlertDialog openLinkAndReturn(ActivityController<SplashActivity> splash, int link, Class<?> screen) {
        AlertDialog dialog = (AlertDialog) Flow.latestDialog();
        links(dialog).get(link).onClick(dialog.findViewById(android.R.id.message));
        assertFalse(dialog.isShowing());
        // Stopping the splash acts as if the policy page now covers it.
        splash.pause().stop();
        android.app.Activity page = Flow.follow(splash.get(), screen.asSubclass(android.app.Activity.class));
        page.findViewById(R.id.sec_btn_back).performClick();
        assertTrue(page.isFinishing());
        // Resuming the splash must build a new dialog, which assertNotSame checks, rather than
        // reshow the one the link dismissed.
        splash.restart().start().resume();
        AlertDialog again = (AlertDialog) Flow.latestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        return again;
    }

    @Test
    public void firstStartAsksForConsentAndALaterStartGoesStraightOn() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // With notifications off, consent is followed by the notification prompt.
        shadowOf(notifications).setNotificationsEnabled(false);

        // refusing exits
        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog privacy = (AlertDialog) Flow.latestDialog();
        assertTrue(privacy.isShowing());
        assertEquals(2, links(privacy).size());
        privacy.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refused.isFinishing());
        assertTrue(Flow.exitsWithin(600));
        assertFalse(consent());
        assertFalse(appInitialised());

        // the two links open the policies and the dialog comes back
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        openLinkAndReturn(splash, 0, PrivacyActivity.class);
        // The dialog from the second return is kept because it is the one now showing.
        privacy = openLinkAndReturn(splash, 1, UserPrivacyActivity.class);

        // consent, then the notification prompt; cancelling goes on past the (absent) splash ad
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(consent());
        assertTrue(appInitialised());
        AlertDialog notify = (AlertDialog) Flow.latestDialog();
        assertNotSame(privacy, notify);
        assertTrue(notify.isShowing());
        notify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Flow.follow(splash.get(), MainActivity.class);
        assertTrue(splash.get().isFinishing());

        // a later start asks nothing
        shadowOf(notifications).setNotificationsEnabled(true);
        // With consent stored and notifications on, no new dialog appears, so the latest one is
        // still the earlier prompt.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertSame(notify, Flow.latestDialog());
        Flow.follow(later, MainActivity.class);

        // notifications off: backing out of the prompt goes on; "前往设置" goes on once back, and only then
        shadowOf(notifications).setNotificationsEnabled(false);
        SplashActivity back = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // cancel() acts like pressing back on the prompt.
        Flow.latestDialog().cancel();
        assertEquals(MainActivity.class.getName(), next(back));
        ActivityController<SplashActivity> settings = Robolectric.buildActivity(SplashActivity.class).setup();
        ((AlertDialog) Flow.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An intent with no component is reported by its action, here the settings action.
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, next(settings.get()));
        // Coming back from settings resumes the splash, which must only now go on to MainActivity.
        settings.pause().stop().restart().start().resume();
        assertEquals(MainActivity.class.getName(), next(settings.get()));
        // With notifications still off, a fresh start starts nothing within the wait.
        assertNull(next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** The class or action of what the activity starts within three seconds (past the splash ad), if anything. */
    private static String next(android.app.Activity from) {
        Flow.idle(3000);
        // getNextStartedActivity takes the intent off the queue, so each call sees only starts
        // after the previous one.
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }
}
