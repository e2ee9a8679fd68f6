// Stand-in for the GDT ad SDK, which no registry serves: it fetches and shows no real ads.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BannerView extends View {
    private AbstractBannerADListener listener;

    /**
     * The app and placement ids are ignored here, while the real SDK uses them to request an ad.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setBackgroundColor(Color.LTGRAY);
    }

    /** The stand-in shows one placeholder and does not rotate it. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /** Fetches nothing: the placeholder is received on the main looper, where the SDK calls back. */
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onADReceiv();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
