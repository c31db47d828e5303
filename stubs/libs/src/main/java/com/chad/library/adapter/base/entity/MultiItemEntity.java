// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity: an item naming its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
