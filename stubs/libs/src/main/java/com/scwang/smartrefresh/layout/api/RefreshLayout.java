// Stand-in for SmartRefreshLayout's refresh-layout interface; setPrimaryColorsId sets the theme colours.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... colorResIds);
}
