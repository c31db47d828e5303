// Stand-in for SmartRefreshLayout's ClassicsFooter: a centred text line telling the pull-up state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /** Size of the arrow and progress icons: this text-only footer draws none. */
    public ClassicsFooter setDrawableSize(float sizeDp) {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        setText(new String[]{"上拉加载更多", "释放立即加载", "正在加载..."}[state]);
    }
}
