package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the old screens: subclasses read {@code context} and {@code list} directly and
 * build rows in {@link #getViews}. The list given is held as is (not copied); a null list counts
 * as empty.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    protected Context context;
    protected List<T> list;

    public BaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public void setList(List<? extends T> list) {
        this.list = (List<T>) list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    /** Replaces the held item equal to {@code t}, then redraws. */
    public void update(T t) {
        if (list != null) {
            int index = list.indexOf(t);
            if (index >= 0) {
                list.set(index, t);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViews(position, convertView, parent);
    }

    public abstract View getViews(int position, View convertView, ViewGroup parent);
}
