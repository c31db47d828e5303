// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: a RecyclerView adapter over a list
// (kept by reference), inflating the item layout and calling convert(); item / child click listeners;
// expand / collapse of IExpandable items inside the flat list.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    protected List<T> mData;

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one row; called for every bind. */
    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** The adapter's list itself (not a copy). */
    public List<T> getData() {
        return mData;
    }

    /** Null when the position is outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Uses the given list itself from now on (null: a new empty list). */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addData(int position, T item) {
        mData.add(position, item);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position < 0 || position >= mData.size()) return;
        mData.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // ---- expandable items ----

    /** Inserts the sub items of the IExpandable at position after it; returns how many were added. */
    public int expand(int position) {
        T item = getItem(position);
        int added = expandQuietly(item, position);
        if (added > 0) notifyDataSetChanged();
        return added;
    }

    /** Expands every collapsed IExpandable in the list (sub items too); returns how many were added. */
    public int expandAll() {
        int added = 0;
        for (int p = 0; p < mData.size(); p++) {
            added += expandQuietly(mData.get(p), p);
        }
        if (added > 0) notifyDataSetChanged();
        return added;
    }

    /** Takes the shown sub items of the IExpandable at position out of the list; returns how many. */
    public int collapse(int position) {
        T item = getItem(position);
        int removed = collapseQuietly(item, position);
        if (removed > 0) notifyDataSetChanged();
        return removed;
    }

    /** Position of the IExpandable whose sub items hold item, or -1. */
    public int getParentPosition(T item) {
        int position = indexOf(item);
        for (int p = position - 1; p >= 0; p--) {
            T candidate = mData.get(p);
            if (candidate instanceof IExpandable && containsSame(((IExpandable<?>) candidate).getSubItems(), item)) {
                return p;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private int expandQuietly(T item, int position) {
        if (!(item instanceof IExpandable)) return 0;
        IExpandable<?> group = (IExpandable<?>) item;
        if (group.isExpanded()) return 0;
        group.setExpanded(true);
        List<?> subs = group.getSubItems();
        if (subs == null || subs.isEmpty()) return 0;
        mData.addAll(position + 1, (Collection<? extends T>) subs);
        return subs.size();
    }

    private int collapseQuietly(T item, int position) {
        if (!(item instanceof IExpandable)) return 0;
        IExpandable<?> group = (IExpandable<?>) item;
        if (!group.isExpanded()) return 0;
        group.setExpanded(false);
        List<?> subs = group.getSubItems();
        int removed = 0;
        while (subs != null && position + 1 < mData.size() && containsSame(subs, mData.get(position + 1))) {
            collapseQuietly(mData.get(position + 1), position + 1);
            mData.remove(position + 1);
            removed++;
        }
        return removed;
    }

    private int indexOf(Object item) {
        for (int p = 0; p < mData.size(); p++) {
            if (mData.get(p) == item) return p;
        }
        return -1;
    }

    private static boolean containsSame(List<?> list, Object item) {
        if (list == null) return false;
        for (Object o : list) {
            if (o == item) return true;
        }
        return false;
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    // ---- RecyclerView.Adapter ----

    /** Layout id for a view type; the single constructor layout here. */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view = mLayoutInflater.inflate(getLayoutId(viewType), parent, false);
        K holder = (K) new BaseViewHolder(view);
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        holder.setAdapter(this);
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && p != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, p);
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int p = holder.getAdapterPosition();
                    return mOnItemLongClickListener != null && p != RecyclerView.NO_POSITION
                            && mOnItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, p);
                }
            });
        }
        convert(holder, getItem(position));
    }
}
