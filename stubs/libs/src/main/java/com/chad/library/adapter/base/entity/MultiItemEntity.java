// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: an item that names its view type
// (BaseMultiItemQuickAdapter picks the layout registered for it).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
