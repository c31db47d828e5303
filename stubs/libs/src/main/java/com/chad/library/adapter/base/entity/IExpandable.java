// Stand-in for BaseRecyclerViewAdapterHelper's IExpandable: a list item owning sub items that the
// adapter inserts after it (expand) or takes out (collapse).
package com.chad.library.adapter.base.entity;

import java.util.List;

public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Nesting depth; a top-level group is 0. */
    int getLevel();
}
