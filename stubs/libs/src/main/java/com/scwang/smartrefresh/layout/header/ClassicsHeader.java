// Stand-in for SmartRefreshLayout's ClassicsHeader: a centred text line telling the pull-down state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onStateChanged(int state) {
        setText(new String[]{"下拉刷新", "释放立即刷新", "正在刷新..."}[state]);
    }
}
