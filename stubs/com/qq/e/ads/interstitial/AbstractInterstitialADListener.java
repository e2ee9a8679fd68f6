// Stand-in for the GDT ad SDK, which no registry serves: it fetches and shows no real ads.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(AdError adError);

    public abstract void onADReceive();
}
