// Stand-in for BaseRecyclerViewAdapterHelper's AbstractExpandableItem: the expanded flag and a live,
// never-null sub item list (transient: not Gson's).
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    private transient boolean expanded;
    private transient List<T> subItems;

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        // The library returns null until sub items are set.
        if (subItems == null) subItems = new ArrayList<>();
        return subItems;
    }

    public void setSubItems(List<T> subItems) {
        this.subItems = subItems;
    }
}
