// Stand-in for SmartRefreshLayout: a FrameLayout around the list; a vertical drag down at the top
// fires the refresh listener, a drag up at the bottom fires load-more, finish* end those states.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.a.b_2;
import com.scwang.smartrefresh.layout.a.d;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartRefreshLayout extends FrameLayout implements l {

    /** Header / footer states: pulling below the trigger distance, past it, refreshing or loading. */
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_ACTIVE = 2;

    /** Fired when a pull down at the top is released past the trigger distance. */
    public interface OnRefreshListener {
        void onRefresh(l refreshLayout);
    }

    /** Fired when a pull up at the bottom is released past the trigger distance. */
    public interface OnLoadmoreListener {
        void onLoadmore(l refreshLayout);
    }

    private static d sHeaderCreator;
    private static b_2 sFooterCreator;

    public static void setDefaultRefreshHeaderCreator(d creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(b_2 creator) {
        sFooterCreator = creator;
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private static final int DRAG_NONE = 0, DRAG_DOWN = 1, DRAG_UP = -1;

    private i mHeader;
    private h mFooter;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private int mState = IDLE;
    private boolean mNoMoreData;
    private Integer mPrimaryColor, mAccentColor;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownX, mDownY;
    private int mDrag = DRAG_NONE;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    // ---- header / footer ----

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureHeaderAndFooter();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureHeaderAndFooter();
    }

    private void ensureHeaderAndFooter() {
        if (mHeader == null) {
            mHeader = sHeaderCreator != null ? sHeaderCreator.a(getContext(), this) : new ClassicsHeader(getContext());
            View v = mHeader.getView();
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        if (mFooter == null) {
            mFooter = sFooterCreator != null ? sFooterCreator.a(getContext(), this) : new ClassicsFooter(getContext());
            View v = mFooter.getView();
            v.setVisibility(GONE);
            addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        applyColors();
    }

    /** Theme colours: the first resource is the header/footer background, the second their text colour. */
    @Override
    public SmartRefreshLayout c(int... colorResIds) {
        if (colorResIds != null && colorResIds.length > 0) {
            mPrimaryColor = ContextCompat.getColor(getContext(), colorResIds[0]);
            mAccentColor = colorResIds.length > 1 ? ContextCompat.getColor(getContext(), colorResIds[1]) : null;
            applyColors();
        }
        return this;
    }

    private void applyColors() {
        View[] views = {mHeader == null ? null : mHeader.getView(), mFooter == null ? null : mFooter.getView()};
        for (View v : views) {
            if (v == null) continue;
            if (mPrimaryColor != null) v.setBackgroundColor(mPrimaryColor);
            if (mAccentColor != null && v instanceof TextView) ((TextView) v).setTextColor(mAccentColor);
        }
    }

    // ---- listeners and states ----

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        if (mState == REFRESHING) {
            mState = IDLE;
            showHeader(-1);
        }
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        if (mState == LOADING) {
            mState = IDLE;
            showFooter(-1);
        }
        return this;
    }

    /**
     * Ends load-more after delay ms (0: now). With noMoreData true, further pulls up do nothing
     * until the next refresh starts.
     */
    public SmartRefreshLayout finishLoadmore(int delay, boolean success, final boolean noMoreData) {
        Runnable end = new Runnable() {
            @Override
            public void run() {
                mNoMoreData = noMoreData;
                finishLoadmore();
            }
        };
        if (delay > 0) postDelayed(end, delay);
        else end.run();
        return this;
    }

    /** Starts a refresh as a released pull down does (clears the no-more-data flag). */
    void startRefresh() {
        if (mState != IDLE || mRefreshListener == null) return;
        mState = REFRESHING;
        mNoMoreData = false;
        showHeader(STATE_ACTIVE);
        mRefreshListener.onRefresh(this);
    }

    /** Starts a load-more as a released pull up does. */
    void startLoadmore() {
        if (mState != IDLE || mLoadmoreListener == null || mNoMoreData) return;
        mState = LOADING;
        showFooter(STATE_ACTIVE);
        mLoadmoreListener.onLoadmore(this);
    }

    private void showHeader(int state) {
        ensureHeaderAndFooter();
        if (state < 0) {
            mHeader.getView().setVisibility(GONE);
        } else {
            mHeader.onStateChanged(state);
            mHeader.getView().setVisibility(VISIBLE);
            mHeader.getView().bringToFront();
        }
    }

    private void showFooter(int state) {
        ensureHeaderAndFooter();
        if (state < 0) {
            mFooter.getView().setVisibility(GONE);
        } else {
            mFooter.onStateChanged(state);
            mFooter.getView().setVisibility(VISIBLE);
            mFooter.getView().bringToFront();
        }
    }

    // ---- gesture ----

    /** The first visible child that is not the header or footer (the list). */
    private View content() {
        View first = null;
        for (int n = 0; n < getChildCount(); n++) {
            View c = getChildAt(n);
            if ((mHeader != null && c == mHeader.getView()) || (mFooter != null && c == mFooter.getView())) continue;
            if (c.getVisibility() == VISIBLE) return c;
            if (first == null) first = c;
        }
        return first;
    }

    private boolean canPullDown() {
        View c = content();
        return mState == IDLE && mRefreshListener != null && (c == null || !c.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        View c = content();
        return mState == IDLE && mLoadmoreListener != null && !mNoMoreData
                && (c == null || !c.canScrollVertically(1));
    }

    /** Decides whether the move from the down point starts a pull, and which way. */
    private int checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) return DRAG_NONE;
        if (dy > 0 && canPullDown()) return DRAG_DOWN;
        if (dy < 0 && canPullUp()) return DRAG_UP;
        return DRAG_NONE;
    }

    private void beginDrag(int drag) {
        mDrag = drag;
        if (drag == DRAG_DOWN) showHeader(STATE_PULL);
        else if (drag == DRAG_UP) showFooter(STATE_PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == DRAG_NONE) beginDrag(checkDragStart(ev));
                return mDrag != DRAG_NONE;
            default:
                break;
        }
        return mDrag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == DRAG_NONE) beginDrag(checkDragStart(ev));
                if (mDrag != DRAG_NONE) {
                    int state = pulled(ev) >= mTriggerDistance ? STATE_RELEASE : STATE_PULL;
                    if (mDrag == DRAG_DOWN) showHeader(state);
                    else showFooter(state);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int drag = mDrag;
                mDrag = DRAG_NONE;
                boolean fire = ev.getActionMasked() == MotionEvent.ACTION_UP && drag != DRAG_NONE
                        && pulled(ev, drag) >= mTriggerDistance;
                if (drag == DRAG_DOWN) {
                    if (fire) startRefresh();
                    else if (mState != REFRESHING) showHeader(-1);
                } else if (drag == DRAG_UP) {
                    if (fire) startLoadmore();
                    else if (mState != LOADING) showFooter(-1);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private float pulled(MotionEvent ev) {
        return pulled(ev, mDrag);
    }

    /** Distance pulled in the drag's direction. */
    private float pulled(MotionEvent ev, int drag) {
        return (ev.getY() - mDownY) * drag;
    }
}
