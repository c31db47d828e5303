// Stand-in for SmartRefreshLayout's refresh-layout interface (obfuscated `l`); c sets the theme colours.
package com.scwang.smartrefresh.layout.a;

public interface l {
    l c(int... colorResIds);
}
