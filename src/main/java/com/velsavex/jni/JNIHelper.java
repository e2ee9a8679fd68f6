/*
 * Connects game screen changes to ad display on an Android activity, and adds a few display-unit
 * and toast helpers. init stores the activity that every later call uses, so it must run first.
 * showAd maps a screen name to a banner placement, an interstitial request, both, or nothing.
 * Banners sit in a RelativeLayout container that is added once over the activity content, and they
 * are built, placed and attached on the UI thread. Interstitials are built fresh for each request
 * and shown as soon as they load, while the px/dp/sp helpers round conversions by display density
 * and size the banner.
 */
package com.velsavex.jni;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

public class JNIHelper {
    private static String TAG = JNIHelper.class.getCanonicalName();
    /**
     * Every ad, layout and toast call uses this activity. It stays null until init runs, so those
     * calls fail if made before it.
     */
    private static Activity mActivity = null;
    /**
     * Only logOut reads this flag. The banner listener logs with Log.i directly and ignores it.
     */
    private static boolean isLog = true;

    public static void init(Activity act) {
        mActivity = act;
    }

    /**
     * 设置debug日志输出
     */
    private static void logOut(String s) {
        if (isLog) {
            Log.i(TAG, s);
        }

    }


    /**************************************** gdt广告接入 *****************************************************/
    private static String appId = "YOUR_GDT_APP_ID";                		 //APPID
    private static String bannerId = "YOUR_BANNER_POS_ID";        	 //banner
    private static String homeInterstitialId = "YOUR_INTERSTITIAL_POS_ID";      //games中除了关卡以外的界面插屏
    private static String characterMapInterstitialId = "YOUR_INTERSTITIAL_POS_ID";  //characterMap的界面插屏
    private static String overPauseInterstitialId = "YOUR_INTERSTITIAL_POS_ID";	//关卡内的界面插屏(gameOver、gamePause)
    private static String safeSceneInterstitialId = "YOUR_INTERSTITIAL_POS_ID";		//安全区插屏
    /**
     * Full-screen overlay added once to the activity content. Its only child is
     * bannerContainerView.
     */
    private static RelativeLayout rootContainer;			  //广告容器
    /**
     * setBannerLocation positions this for each placement. It holds at most one child, the banner,
     * and showBanner uses its child count to tell whether the banner is already on screen.
     */
    private static RelativeLayout bannerContainerView;			          //广告容器
    /**
     * Created lazily and reused across showBanner calls. Only hideBanner(true) destroys it and
     * resets it to null, so the next showBanner builds a new one.
     */
    public static BannerView mBannerView = null;                        //banner广告
    /**
     * Always points to the latest interstitial requested. Earlier requests keep their own listener
     * and still show if they load.
     */
    public static InterstitialAD mInterstitialAD = null;

    /**
     * Matching uses String.equals, so names must match exactly, and a null adType throws
     * NullPointerException. Names with no action, or unknown names, do nothing.
     */
    public static void showAd(final String adType, final boolean isTimeout){
        switch (adType) {
            case "Home":
                // 新手引导 不应该弹出广告
                break;
            case "SafeScene":
                logOut("1show" + adType);
                showBanner("game");
                break;
            case "Main":
                // An empty location falls to the last branch of setBannerLocation: bottom centre,
                // half the screen width, 50 dp high.
                showBanner("");
                showInterstitialAd(homeInterstitialId);
                break;
            case "SelectCharacter":
                break;
            case "SelectMap":
                break;
            case "Game":
                showBanner("game");
                break;
            case "Pause":
                // Pause and Over share one interstitial position id.
                showInterstitialAd(overPauseInterstitialId);
                break;
            case "Over":
                showBanner("over");
                showInterstitialAd(overPauseInterstitialId);
                break;
            case "GameBack":
                showBanner("");
                break;
            case "SelectCharacterBack":

                break;
            case "SelectMapBack":

                break;
            default:
                break;
        }
    }
    /**
     * 加载插屏广告，加载成功后立即展示
     */
    private static void showInterstitialAd(String ADId) {
        logOut("showInterstitialAd");
        // Each call creates a new ad object, so each request loads on its own. The final local
        // lets the listener show exactly this ad.
        final InterstitialAD interstitialAD = new InterstitialAD(mActivity, appId, ADId);
        mInterstitialAD = interstitialAD;
        mInterstitialAD.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // On failure nothing is shown and no retry is made. Only the error is logged.
                logOut("onNoAD" + String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
            }

            @Override
            public void onADReceive() {
                logOut("LoadInterstitialAd SUCCESS");
                // The ad that loaded is shown, even if a newer one has been requested since.
                interstitialAD.show();
            }

        });
        // Loading is asynchronous, and the ad is shown later in onADReceive.
        mInterstitialAD.loadAD();
    }

    private static void setBannerLocation(String location){
        // All four metrics are read from the current display, so the layout follows the
        // orientation at the time of the call.
        float widthInPx = getWidthInPx(mActivity);
        float heightInPx = getHeightInPx(mActivity);
        float widthInDp = getWidthInDp(mActivity);
        float heightInDp = getHeightInDp(mActivity);
        logOut("setBannerLocation " +
                "widthInPx=" + widthInPx + "#" +
                "heightInPx=" + heightInPx + "#" +
                "widthInDp=" +widthInDp+ "#" +
                "heightInDp=" +heightInDp);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Default size is half the screen width and 50 dp high. For example, a 1080 px width at
        // density 3 gives 540 x 150 px.
        layoutParams.width = (int)(widthInPx * 0.5);
        layoutParams.height = dip2px(mActivity,50);
        // Example: a 1920 px width at density 3 is 640 dp, so the first branch applies. That gives
        // 864 px wide, a 384 px right margin, top-right alignment and 135 px high.
        if (location.equals("game")) {
            if (widthInDp <= 670){
                layoutParams.width = (int)(widthInPx * 0.45);
                layoutParams.rightMargin = (int)(widthInPx * 0.2);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }else if (widthInDp <= 700){
                layoutParams.width = (int)(widthInPx * 0.45);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            // Every game branch ends at 45 dp high, replacing the 50 dp default.
            layoutParams.height = dip2px(mActivity,45);
        }else if (location.equals("over")) {
            // The over placement keeps the 50 dp height. On narrow screens, the right margin
            // applies on top of the bottom-centre rules.
            if (widthInDp <= 670){
                layoutParams.width = (int)(widthInPx * 0.45);
                layoutParams.rightMargin = (int)(widthInPx * 0.2);
            }
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }else{       
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // A new params object is built on each call, so rules from an earlier placement never
        // carry over.
        bannerContainerView.setLayoutParams(layoutParams);

    }

    /**
     * Runs only from showBanner on the UI thread, the first time the container is missing.
     * addContentView layers the overlay above the existing content.
     */
    private static void initBannerContainerView() {
        rootContainer = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams rootParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(rootContainer, rootParams);

        bannerContainerView = new RelativeLayout(mActivity);
        rootContainer.addView(bannerContainerView);
    }

    private static void initBannerView() {
        // Uses the shared app id and the banner position id.
        mBannerView = new BannerView(mActivity, ADSize.BANNER, appId, bannerId);
        // 设置广告轮播时间(秒)
        mBannerView.setRefresh(30);
        mBannerView.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                Log.i("GDT_AD", "BannerNoAD，eCode=" + adError.getErrorCode());
            }
            @Override
            public void onADReceiv() {
                Log.i("GDT_AD", "ONBannerReceive");
            }
        });
        // Loading starts before the view is attached. showBanner adds the view to the container
        // right after this returns.
        mBannerView.loadAD();
    }

    /**
     * 显示banner
     * location: "game" 关卡内, "over" 结算界面, 其他为底部居中
     */
    private static void showBanner(final String location) {
        logOut("showBanner "+" location="+location);
        // All view work is posted to the UI thread, so this can be called from any thread. The
        // position is applied before the early return, so a banner already on screen still moves
        // to the new placement.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainerView == null) {
                    initBannerContainerView();
                }
                setBannerLocation(location);
                // If a banner is already showing, it is kept rather than reloaded.
                if (bannerContainerView.getChildCount() > 0 && mBannerView != null) {
                    return;
                }

                // After hideBanner(false), the same view is re-added without a new load. After
                // hideBanner(true), a new banner is built.
                if (mBannerView == null) {
                    initBannerView();
                }

                if (bannerContainerView != null){
                    // Guards against adding the banner twice.
                    if (bannerContainerView.getChildCount() < 1){
                        bannerContainerView.addView(mBannerView);
                    }
                }
            }
        });
    }

    /**
     * 隐藏banner
     */
    private static void hideBanner() {
        // Takes the banner off screen but keeps it for reuse.
        hideBanner(false);
    }

    /**
     * 隐藏banner
     *
     * @param isOverSafeSceneBack 是否同时销毁banner
     */
    private static void hideBanner(final boolean isOverSafeSceneBack) {
        logOut("hideBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainerView != null) {
                    // The banner is detached before any destroy, so it is never destroyed while
                    // still attached.
                    bannerContainerView.removeAllViews();
                }
                if (mBannerView != null) {
                    if (isOverSafeSceneBack) {
                        mBannerView.destroy();
                        mBannerView = null;
                    }
                }
            }
        });

    }


    /**
     * 游戏退出
     */
    public static void gameExit() {
        // Only logs. It does no teardown of ads or the activity.
        logOut("gameExit");

    }

    /***************************************************************************************************/

    public static void showToast(final String str)
    {
        logOut("showToast="+str);
        // A Handler on the main looper runs the toast on the UI thread, whatever thread calls
        // this. The message content is ignored.
        Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(mActivity, str, Toast.LENGTH_SHORT)
                        .show();
                super.handleMessage(msg);
            }

        };

        handler.sendEmptyMessage(0);
    }

    public static final float getHeightInPx(Context context) {
        // Raw pixel height of the current display, returned as a float.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static final float getWidthInPx(Context context) {
        // Raw pixel width of the current display, returned as a float.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static final int getHeightInDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Rounded to the nearest dp through px2dip.
        return px2dip(context,dm.heightPixels);
    }

    public static final int getWidthInDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px2dip(context,dm.widthPixels);
    }

    /**
     * 根据手机的分辨率从 dp(dip) 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive values to the nearest int. For example, 50
        // dp at density 2.75 gives 138.0, so 138.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp(dip)
     */
    public static int px2dip(Context context,float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction. For example, 1080 px at density 3 gives 360.5,
        // which truncates to 360.
        return (int)(pxValue/scale+0.5f);
    }
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user font scale, so sp differs from dp whenever that scale is
        // not 1.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 sp的单位 转成为 px
     * @param context
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // For example, 16 sp at a scaledDensity of 3.3 gives 52.8 + 0.5 = 53.3, which truncates to
        // 53.
        return (int) (spValue * fontScale + 0.5f);
    }
}
