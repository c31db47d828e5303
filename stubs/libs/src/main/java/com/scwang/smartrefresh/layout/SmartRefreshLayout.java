// Stand-in for SmartRefreshLayout: a FrameLayout around the list; a drag down at the top fires the refresh
// listener, a drag up at the end fires load-more; header/footer show the state (0 pull, 1 release, 2 active).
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

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    public interface OnRefreshListener {
        void onRefresh(RefreshLayout refreshLayout);
    }

    public interface OnLoadmoreListener {
        void onLoadmore(RefreshLayout refreshLayout);
    }

    private static DefaultRefreshHeaderCreator sHeader;
    private static DefaultRefreshFooterCreator sFooter;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refresh;
    private OnLoadmoreListener more;
    private Integer bg, fg;
    private boolean noMore;
    private int busy, drag; // 1: refreshing / pulling down, -1: loading / pulling up
    private float downX, downY;
    private final int slop, trigger;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeader = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooter = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The library falls back to its own header and footer when no creator is set; this stub
        // needs both creators set before inflation.
        header = sHeader.createRefreshHeader(getContext(), this);
        footer = sFooter.createRefreshFooter(getContext(), this);
        for (View v : new View[]{(View) header, (View) footer}) {
            v.setVisibility(GONE);
            if (bg != null) v.setBackgroundColor(bg);
            if (fg != null) ((TextView) v).setTextColor(fg);
            // The header and footer lie over the list's edges and the content stays still; in the
            // library, the content moves with the pull.
            addView(v, new LayoutParams(-1, -2, v == header ? Gravity.TOP : Gravity.BOTTOM));
        }
    }

    /** Theme colours: header/footer background, then their text colour. */
    @Override
    public SmartRefreshLayout setPrimaryColorsId(int... colorResIds) {
        bg = ContextCompat.getColor(getContext(), colorResIds[0]);
        if (colorResIds.length > 1) fg = ContextCompat.getColor(getContext(), colorResIds[1]);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refresh = listener;
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        more = listener;
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        if (busy == 1) end(1);
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        if (busy == -1) end(-1);
        return this;
    }

    /** Ends load-more (callers pass delay 0); with noMoreData, pulls up do nothing until a refresh. */
    public SmartRefreshLayout finishLoadmore(int delay, boolean success, boolean noMoreData) {
        // The delay and success arguments are ignored, so load-more ends at once; the library
        // waits for the delay.
        noMore = noMoreData;
        return finishLoadmore();
    }

    private void end(int dir) {
        busy = 0;
        show(dir, -1);
    }

    private void show(int dir, int state) {
        View v = (View) (dir > 0 ? header : footer);
        v.setVisibility(state < 0 ? GONE : VISIBLE);
        if (state < 0) return;
        if (dir > 0) header.onStateChanged(state);
        else footer.onStateChanged(state);
        v.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows the finger; true while the gesture is a pull. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            drag = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int dir = dy > 0 ? 1 : -1;
            // Load-more starts here only after a pull past the end; the library also loads by
            // itself when the list scrolls to its end.
            if (drag == 0 && busy == 0 && Math.abs(dy) > slop && Math.abs(dy) >= Math.abs(ev.getX() - downX)
                    && (dir > 0 ? refresh != null : more != null && !noMore) && !getChildAt(0).canScrollVertically(-dir)) {
                drag = dir;
            }
            if (drag != 0) show(drag, dy * drag >= trigger ? 1 : 0);
        } else if (drag != 0) { // up or cancel
            int dir = drag;
            drag = 0;
            if (action != MotionEvent.ACTION_UP || dy * dir < trigger) {
                show(dir, -1);
            } else {
                busy = dir;
                show(dir, 2);
                if (dir > 0) {
                    noMore = false;
                    refresh.onRefresh(this);
                } else {
                    more.onLoadmore(this);
                }
            }
        }
        return drag != 0;
    }
}
