// Stand-in for com.youth.banner (banner library): a ViewPager of images shown through the app's ImageLoader
// that turns to the next page every delay while autoplay is on (no indicator is drawn).
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private ViewPager pager;
    private final List<Object> images = new ArrayList<>();
    private ImageLoader loader;
    private boolean autoPlay = true;
    private int delay = 2000;
    private final Runnable turn = () -> {
        // After the last image, the pager scrolls back across every page to the first; the
        // library's banner goes on to the first image as if it came after the last.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
        play();
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return loader == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loader.displayImage(getContext(), images.get(position), view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }

    /**
     * The pager shows the new images at once; in the library, new images appear only after start()
     * is called.
     */
    public Banner setImages(List<?> list) {
        images.clear();
        images.addAll(list);
        pager.getAdapter().notifyDataSetChanged();
        return this;
    }

    /** Indicator style: no indicator is drawn. */
    public Banner setBannerStyle(int style) {
        return this;
    }

    public Banner setBannerAnimation(ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(true, transformer);
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int millis) {
        delay = millis;
        return this;
    }

    /** Indicator place: no indicator is drawn. */
    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    /** Shows the first image and starts autoplay. */
    public Banner start() {
        pager.setCurrentItem(0, false);
        play();
        return this;
    }

    public Banner update(List<?> list) {
        setImages(list);
        return start();
    }

    /** (Re)schedules the next page turn. */
    private void play() {
        removeCallbacks(turn);
        if (autoPlay && pager.getAdapter().getCount() > 1) postDelayed(turn, delay);
    }

    /** A finger on the banner holds the pages; lifting it starts the delay again. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) removeCallbacks(turn);
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) play();
        return super.dispatchTouchEvent(ev);
    }
}
