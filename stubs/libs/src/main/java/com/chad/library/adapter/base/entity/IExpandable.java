// Stand-in for BaseRecyclerViewAdapterHelper's IExpandable: a list item whose sub items the adapter shows after it.
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
