/*
 * Robolectric tests of the first launch: the launcher intent resolves to PrivacyPolicy, which
 * shows the bundled policy page, keeps its start button inert until the checkbox is ticked, then
 * starts Soft_SplashActivity and finishes, and on later launches forwards to the splash at once.
 * The splash tints its progress bar and opens AppMainActivity after five seconds unless it is
 * destroyed first. All tests read started activities from the application's shadow queue, where
 * each getNextStartedActivity call removes one intent, so each assertion sees only what the step
 * before it started.
 */
package com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.AppMainActivity;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.PrivacyPolicy;
import com.dorraro.clocklivewallpaper.analogclocklivewallpaper.clock.livewallpaper.Activities.Soft_SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 and 2: the privacy policy on first launch, then the splash. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void acceptingThePolicyOpensTheSplashAndIsRemembered() {
        // The launch intent comes from the manifest's launcher entry, so the next assertion pins
        // PrivacyPolicy as the screen the system opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PrivacyPolicy.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start and resume, so the views exist and onCreate has already
        // chosen whether to forward to the splash.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, launch).setup().get();
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) policy.findViewById(R.id.wv_privacy)).getLastLoadedUrl());
        Button start = policy.findViewById(R.id.btn_start);
        CheckBox checkBox = policy.findViewById(R.id.checkbox);

        // Pressed before the box is ticked, the button only toasts: nothing is started and the
        // policy screen stays open.
        start.performClick();
        assertEquals("Please accept the terms and conditions.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(policy.isFinishing());

        // Each checkbox click flips the button's look: ticked gives white text on the accent
        // shape, unticked gives black text on the rounded shape.
        checkBox.performClick();
        assertEquals(Color.WHITE, start.getCurrentTextColor());
        assertEquals(R.drawable.myshape_acent, shadowOf(start.getBackground()).getCreatedFromResId());
        checkBox.performClick();
        assertEquals(Color.BLACK, start.getCurrentTextColor());
        assertEquals(R.drawable.font_back_rounded, shadowOf(start.getBackground()).getCreatedFromResId());
        // Three toggles from unticked leave the box ticked, so the next press is accepted.
        checkBox.performClick();

        // With the box ticked the press starts the splash and finishes the policy, and the
        // acceptance is stored for the next launch.
        start.performClick();
        assertEquals(Soft_SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(policy.isFinishing());

        // A later launch goes straight to the splash.
        PrivacyPolicy again = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // This build has no launch intent, yet the stored acceptance makes onCreate start the
        // splash and finish itself.
        assertEquals(Soft_SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void thePolicyLinkOpensTheOnlinePolicyAndAMissingBrowserIsCaught() {
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // With activity checking on, starting an intent that no installed activity resolves
        // throws; no browser exists here, so PrivacyRead must catch that and nothing is recorded.
        shadowOf(app).checkActivities(true);
        // The click handler is called directly with a null View.
        policy.PrivacyRead(null);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With checking off the intent is recorded unresolved: an ACTION_VIEW whose data is an
        // https address.
        shadowOf(app).checkActivities(false);
        policy.PrivacyRead(null);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().startsWith("https://"));
    }

    @Test
    public void theSplashOpensTheMainScreenAfterFiveSeconds() {
        Soft_SplashActivity splash = Robolectric.buildActivity(Soft_SplashActivity.class).setup().get();
        ProgressBar progressBar = splash.findViewById(R.id.pb_sp);
        // PorterDuffColorFilter equality compares colour and mode, so this pins a MULTIPLY tint in
        // linecolor on the drawable's current frame.
        assertEquals(new PorterDuffColorFilter(app.getColor(R.color.linecolor), PorterDuff.Mode.MULTIPLY),
                progressBar.getIndeterminateDrawable().getCurrent().getColorFilter());

        // 4900 ms is just short of the five-second delay; the further 200 ms brings the clock to
        // 5100 ms, past it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AppMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashClosedBeforeItsDelayOpensNothing() {
        ActivityController<Soft_SplashActivity> splash = Robolectric.buildActivity(Soft_SplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.pause().stop().destroy();
        // The screen is destroyed at 2 s, and idling 5 s more takes the clock to 7 s, past the
        // delay, yet nothing opens, so destroying the splash must cancel or disarm the pending
        // start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
