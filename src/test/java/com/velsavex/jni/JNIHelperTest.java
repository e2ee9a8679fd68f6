/*
 * Drives JNIHelper's static calls under Robolectric and checks the views, dialogs, toasts and log
 * lines they leave behind. Every test gets its activity from start, which clears JNIHelper's
 * static banner and ad fields and sets the screen qualifiers first, so the expected pixel sizes
 * depend only on that screen. Calls go through the showAd and hideBanner helpers, which idle the
 * main looper because the stub SDK delivers its load callbacks there. Assertions then read the
 * banner's parent container and its RelativeLayout params.
 */
package com.velsavex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JNIHelperTest {
    /** Starts the app on a screen of the given qualifiers, from a fresh JNIHelper state. */
    private MainActivity start(String qualifiers) throws Exception {
        // The four static fields are nulled before the activity is built, because they would
        // otherwise keep a banner or ad from an earlier start; this matters where one test calls
        // start twice.
        for (String name : new String[] {"rootContainer", "bannerContainerView", "mBannerView", "mInterstitialAD"}) {
            Field field = JNIHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Qualifiers must be set before buildActivity so the new activity sees this size and
        // density; w360dp-h640dp-xxhdpi, for example, gives density 3 and a 1080 by 1920 px
        // screen.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs the load callbacks that the stub SDK posts there, so the banner
     * or dialog exists before the caller asserts.
     */
    private static void showAd(String screen) {
        JNIHelper.showAd(screen, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reflection with a null receiver reaches this static method, which the test cannot call by
     * name; the looper is then idled as in showAd.
     */
    private static void hideBanner(boolean destroy) throws Exception {
        Method hideBanner = JNIHelper.class.getDeclaredMethod("hideBanner", boolean.class);
        hideBanner.setAccessible(true);
        hideBanner.invoke(null, destroy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requires a current banner: with mBannerView null this throws a NullPointerException.
     */
    private static ViewGroup container() {
        return (ViewGroup) JNIHelper.mBannerView.getParent();
    }

    /**
     * The cast requires the container's params to be RelativeLayout params; each listed rule must
     * be set to TRUE, while rules not listed are left unchecked.
     */
    private static void assertBanner(int width, int height, int rightMargin, int... rules) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container().getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(rightMargin, params.rightMargin);
        for (int rule : rules) {
            assertEquals(RelativeLayout.TRUE, params.getRule(rule));
        }
    }

    /**
     * The root holding the container is content's only child and fills it, and after five screens
     * there is still one root, one container child and the first BannerView, so showAd re-lays out
     * the banner rather than adding views.
     */
    @Test
    public void bannerScreensPlaceOneBannerInAFullWindowOverlay() throws Exception {
        MainActivity activity = start("w360dp-h640dp-xxhdpi");
        showAd("Game");
        BannerView banner = JNIHelper.mBannerView;
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) container().getParent();
        assertSame(content, root.getParent());
        assertEquals(1, content.getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
        assertBanner(486, 135, 216, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);

        // The expected width, height, right margin and anchoring change with the screen name
        // alone, all on the same container.
        showAd("Over");
        assertBanner(486, 150, 216, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        showAd("Main");
        assertBanner(540, 150, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        showAd("SafeScene");
        assertBanner(486, 135, 216, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);
        showAd("GameBack");
        assertBanner(540, 150, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);

        assertSame(banner, JNIHelper.mBannerView);
        assertEquals(1, container().getChildCount());
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void gameBannerFollowsTheScreenWidth() throws Exception {
        start("w690dp-h400dp-mdpi");
        showAd("Game");
        assertBanner(310, 45, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);

        // Calling start again clears JNIHelper's statics, so this Game call builds its banner
        // afresh for the wider screen; at mdpi the density is 1, so dp and px are equal here.
        start("w800dp-h400dp-mdpi");
        showAd("Game");
        assertBanner(400, 45, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
    }

    @Test
    public void interstitialScreensShowTheLoadedAd() throws Exception {
        start("w360dp-h640dp-xxhdpi");
        for (String screen : new String[] {"Main", "Pause", "Over"}) {
            // Nulling the field first means a non-null value after the call proves this screen
            // created an interstitial, and the dialog count rising by one proves the stub's show
            // ran.
            JNIHelper.mInterstitialAD = null;
            int shown = ShadowDialog.getShownDialogs().size();
            showAd(screen);
            assertNotNull(screen, JNIHelper.mInterstitialAD);
            assertEquals(screen, shown + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(screen, ShadowDialog.getLatestDialog().isShowing());
        }
        for (String screen : new String[] {"Game", "GameBack"}) {
            JNIHelper.mInterstitialAD = null;
            int shown = ShadowDialog.getShownDialogs().size();
            showAd(screen);
            assertNull(screen, JNIHelper.mInterstitialAD);
            assertEquals(screen, shown, ShadowDialog.getShownDialogs().size());
        }

        // A second request before the first ad loads: each loaded ad is shown, the first one first.
        Field homeId = JNIHelper.class.getDeclaredField("homeInterstitialId");
        homeId.setAccessible(true);
        Object id = homeId.get(null);
        homeId.set(null, "home");
        int shown = ShadowDialog.getShownDialogs().size();
        // No idle here, so this request's load callback is still queued when homeInterstitialId is
        // restored and Pause is requested; the idle inside showAd then runs both callbacks in the
        // order they were posted.
        JNIHelper.showAd("Main", false);
        homeId.set(null, id);
        showAd("Pause");
        // The stub labels its dialog with the placement id, so "Ad home" on the earlier dialog
        // shows that the Main request's ad was the first one shown.
        ViewGroup first = ShadowDialog.getShownDialogs().get(shown).findViewById(android.R.id.content);
        assertEquals("Ad home", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void screensWithoutAdsLeaveTheBannerAsItIs() throws Exception {
        start("w360dp-h640dp-xxhdpi");
        showAd("Game");
        BannerView banner = JNIHelper.mBannerView;
        ViewGroup.LayoutParams params = container().getLayoutParams();
        // The same BannerView, the very same LayoutParams object and a single child after every
        // screen show that these names neither re-lay out nor replace the banner.
        for (String screen : new String[] {"Home", "SelectCharacter", "SelectMap", "SelectCharacterBack",
                "SelectMapBack", "Settings"}) {
            showAd(screen);
            assertSame(screen, banner, JNIHelper.mBannerView);
            assertSame(screen, params, container().getLayoutParams());
            assertEquals(screen, 1, container().getChildCount());
        }
        assertNull(JNIHelper.mInterstitialAD);
        // An empty dialog list also shows that the earlier Game call raised no interstitial.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void hideBannerKeepsOrDestroysTheBanner() throws Exception {
        start("w360dp-h640dp-xxhdpi");
        showAd("Game");
        BannerView banner = JNIHelper.mBannerView;
        // The container is captured now because the checks below read it while the banner is
        // detached from it.
        ViewGroup container = container();

        // Hiding without destroying detaches the banner but keeps the instance, and the next Game
        // call re-adds that same view to the same container.
        hideBanner(false);
        assertEquals(0, container.getChildCount());
        assertSame(banner, JNIHelper.mBannerView);
        showAd("Game");
        assertSame(banner, container.getChildAt(0));

        // Destroying also clears mBannerView, so the next Game call creates a new banner, which
        // still goes into the kept container.
        hideBanner(true);
        assertEquals(0, container.getChildCount());
        assertNull(JNIHelper.mBannerView);
        showAd("Game");
        assertNotSame(banner, container.getChildAt(0));
        assertSame(JNIHelper.mBannerView, container.getChildAt(0));
    }

    @Test
    public void toastFromAThreadWithoutALooperShows() throws Exception {
        start("w360dp-h640dp-xxhdpi");
        // The call runs on a plain thread that has no Looper; joining before idling ensures
        // whatever it queued on the main looper is there when idle runs, and the toast is checked
        // only after that.
        Thread thread = new Thread(() -> JNIHelper.showToast("Level cleared"));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameExitIsLogged() throws Exception {
        start("w360dp-h640dp-xxhdpi");
        JNIHelper.gameExit();
        // get(0) requires gameExit to be the first message under JNIHelper's canonical class name
        // in this test, so starting the activity must log nothing under that tag.
        assertEquals("gameExit", ShadowLog.getLogsForTag(JNIHelper.class.getCanonicalName()).get(0).msg);
    }

    @Test
    public void screenSizesAndUnits() throws Exception {
        // At xxhdpi the density is 3, so 360 by 640 dp becomes 1080 by 1920 px.
        MainActivity activity = start("w360dp-h640dp-xxhdpi");
        assertEquals(1080f, JNIHelper.getWidthInPx(activity), 0f);
        assertEquals(1920f, JNIHelper.getHeightInPx(activity), 0f);
        assertEquals(360, JNIHelper.getWidthInDp(activity));
        assertEquals(640, JNIHelper.getHeightInDp(activity));

        // At 440 dpi the density is 2.75: 50 dp is 137.5 px and 1080 px is about 392.7 dp, and the
        // expected 138 and 393 are both rounded to the nearest whole number.
        activity = start("w360dp-h640dp-440dpi");
        assertEquals(138, JNIHelper.dip2px(activity, 50));
        assertEquals(393, JNIHelper.px2dip(activity, 1080));
    }

    @Test
    public void spFollowsTheFontScale() throws Exception {
        // The font scale is set before start so the activity picks it up; at density 3 and scale
        // 1.5, 10 sp is expected as 45 px, which is 10 × 1.5 × 3, and 45 px maps back to 10 sp.
        RuntimeEnvironment.setFontScale(1.5f);
        MainActivity activity = start("w360dp-h640dp-xxhdpi");
        assertEquals(45, JNIHelper.sp2px(activity, 10));
        assertEquals(10, JNIHelper.px2sp(activity, 45));
    }
}
