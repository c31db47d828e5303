// Stand-in for SmartRefreshLayout's refresh-footer interface (obfuscated name `h`): a view shown
// below the content while pulling up / loading more.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface h {
    /** The view the layout shows as footer. */
    View getView();

    /** One of SmartRefreshLayout.STATE_PULL, STATE_RELEASE, STATE_ACTIVE. */
    void onStateChanged(int state);
}
