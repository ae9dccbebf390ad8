/*
 * Shows a list of Cell objects in a RecyclerView, using each cell's layout resource id as its view
 * type. getItemViewType returns that id, onCreateViewHolder inflates it straight into an
 * RVViewHolder, and onBindViewHolder lets the cell at that position fill the holder. The adapter
 * owns dataList: setDataList replaces its contents, and removeDataAtIndex deletes one entry and
 * notifies.
 */
package com.obtemex.adapter.cell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obtemex.viewholder.RVViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * description：Cell 列表的适配器；每个 Cell 的布局即其 view type
 */
public class CellAdapter extends RecyclerView.Adapter<RVViewHolder> {
    private final List<Cell> dataList = new ArrayList<>();

    public CellAdapter(Context context) {
    }

    /**
     * Never null.
     */
    public List<Cell> getDataList() {
        // The adapter's own list is returned, so a caller who edits it must send the matching
        // notify call.
        return dataList;
    }

    /**
     * Copies the cells into the adapter's own list.
     */
    public void setDataList(List<Cell> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeDataAtIndex(int index) {
        // An index outside the list is ignored, and no notification is sent.
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        dataList.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemViewType(int position) {
        // Cells that share a layout share recycled holders, and no lookup table from type to
        // layout is needed.
        return dataList.get(position).getLayoutId();
    }

    @Override
    public RVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RVViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RVViewHolder holder, int position) {
        dataList.get(position).onBind(holder);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
