// Stand-in for SmartRefreshLayout's refresh-footer interface, implemented by a View;
// state: 0 pull, 1 release, 2 loading.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
    void onStateChanged(int state);
}
