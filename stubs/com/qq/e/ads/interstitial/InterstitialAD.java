// Stand-in for the GDT ad SDK, which no registry serves: it fetches and shows no real ads.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class InterstitialAD {
    private final Activity activity;
    private final String posId;
    private AbstractInterstitialADListener listener;

    /**
     * appId is dropped and posId only labels the dialog, while the real SDK uses both to request
     * an ad.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    /** Fetches nothing: the ad is received on the main looper, where the SDK calls back. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onADReceive());
    }

    /** Puts up a plain dialog over the activity in place of the ad. */
    public void show() {
        TextView text = new TextView(activity);
        text.setText("Ad " + posId);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.show();
    }
}
