// Stand-in for the GDT ad SDK, which no registry serves: it fetches and shows no real ads.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
