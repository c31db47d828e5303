// Stand-in for BaseRecyclerViewAdapterHelper's AbstractExpandableItem: keeps the expanded flag and
// a mutable sub-item list (never null); subclasses give getLevel(). Fields are transient for Gson.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    private transient boolean mExpanded;
    private transient List<T> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /** The live list of sub items (changes to it are the item's sub items). */
    @Override
    public List<T> getSubItems() {
        if (mSubItems == null) mSubItems = new ArrayList<>();
        return mSubItems;
    }

    public void setSubItems(List<T> subItems) {
        mSubItems = subItems;
    }

    public void addSubItem(T subItem) {
        getSubItems().add(subItem);
    }
}
