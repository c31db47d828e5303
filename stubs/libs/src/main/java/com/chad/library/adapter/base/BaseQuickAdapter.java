// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: a RecyclerView adapter over a list (kept by
// reference) calling convert() per row; item / child click listeners; expand / collapse of IExpandable groups.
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

/**
 * Keeps the caller's list as its data and refreshes the whole RecyclerView on every change, unlike
 * the library, which reports single inserts and removals. There are no header, footer, empty or
 * load-more views, so adapter positions equal list indices.
 */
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
    private final int layout;
    private List<T> data;
    private OnItemClickListener click;
    private OnItemLongClickListener longClick;
    private OnItemChildClickListener childClick;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        layout = layoutResId;
        setNewData(data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /** Null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Shows this list itself from now on (null: a new empty one). */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addData(int position, T item) {
        data.add(position, item);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Puts the sub items of every collapsed group right after it; returns how many were added. */
    public int expandAll() {
        int added = 0;
        for (int p = 0; p < data.size(); p++) {
            if (data.get(p) instanceof IExpandable && !((IExpandable<T>) data.get(p)).isExpanded()) {
                IExpandable<T> group = (IExpandable<T>) data.get(p);
                group.setExpanded(true);
                data.addAll(p + 1, group.getSubItems());
                added += group.getSubItems().size();
            }
        }
        notifyDataSetChanged();
        return added;
    }

    /** Takes the shown sub items of the group at position out of the list; returns how many. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable<?>) item).isExpanded()) return 0;
        IExpandable<?> group = (IExpandable<?>) item;
        group.setExpanded(false);
        int removed = 0;
        // Stops at the first row that is not a direct sub item of this group. Sub items of an
        // expanded nested group therefore stay in the list, whereas the library collapses nested
        // groups too.
        for (; position + 1 < data.size() && group.getSubItems().contains(data.get(position + 1)); removed++) {
            data.remove(position + 1);
        }
        notifyDataSetChanged();
        return removed;
    }

    /** Position of the group whose sub items hold item, or -1. */
    public int getParentPosition(T item) {
        int p = data.indexOf(item);
        while (--p >= 0 && !(data.get(p) instanceof IExpandable && ((IExpandable<?>) data.get(p)).getSubItems().contains(item))) ;
        return p;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        click = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClick = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClick = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return childClick;
    }

    protected int getLayoutId(int viewType) {
        return layout;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (click != null) holder.itemView.setOnClickListener(v -> click.onItemClick(this, v, holder.getAdapterPosition()));
        if (longClick != null) {
            holder.itemView.setOnLongClickListener(v -> longClick.onItemLongClick(this, v, holder.getAdapterPosition()));
        }
        convert(holder, getItem(position));
    }
}
