// Stand-in for com.youth.banner (banner library): page-turn animations for Banner.setBannerAnimation.
package com.youth.banner;

import android.support.v4.view.ViewPager;

public final class Transformer {
    /** Plain slide. */
    public static final ViewPager.PageTransformer Default = (page, position) -> {
    };

    /** The leaving page slides away; the coming page fades in and grows from behind it. */
    public static final ViewPager.PageTransformer DepthPage = (page, position) -> {
        float p = Math.max(0, Math.min(1, position)), scale = 1 - p / 4;
        page.setAlpha(position <= -1 || position >= 1 ? 0 : 1 - p);
        page.setTranslationX(-page.getWidth() * p);
        page.setScaleX(scale);
        page.setScaleY(scale);
    };
}
