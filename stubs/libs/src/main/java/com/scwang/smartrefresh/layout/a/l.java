// Stand-in for SmartRefreshLayout's refresh-layout interface (obfuscated name `l`):
// what header/footer creators get; `c` sets the theme colours (background, text) from colour resources.
package com.scwang.smartrefresh.layout.a;

public interface l {
    l c(int... colorResIds);
}
