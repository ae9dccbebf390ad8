/*
 * Backs an ExpandableListView from a list of CourseFirstModel: each group row shows a first-level
 * title, and each child row shows a second-level title followed by one inflated TextView for each
 * of its third-level entries. Counts and lookups read the nested lists directly, so every group's
 * getListSecondModel() and every section's getListThirdModel() must be non-null. Tapping a
 * third-level TextView passes the listener only that entry's index within its own section, with no
 * group or section position. Clicks do nothing until setListener supplies a listener.
 */
package com.velvalix.myapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalix.myapp.R;
import com.velvalix.myapp.bean.CourseFirstModel;
import com.velvalix.myapp.bean.CourseSecondModel;
import com.velvalix.myapp.bean.CourseThirdModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A three-level course tree: the groups are the first level, each child row is a second-level
 * section listing its third-level items. Tapping an item reports its index within the section.
 */
public class CourseExpandListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, not copied, so the caller's later edits show up once the list is told to
     * refresh.
     */
    private ArrayList<CourseFirstModel> mListData;
    private Context mContext;
    /**
     * Null until setListener is called; it is checked on every click, so a missing listener just
     * drops taps.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * id is the 0-based index of the tapped entry in its section's third-level list; for
         * example, the third entry of any section gives 2.
         */
        void onItemClickListener(int id);
    }

    public CourseExpandListViewAdapter(ArrayList<CourseFirstModel> listData, Context context) {
        this.mListData = listData;
        this.mContext = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return mListData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose second-level list is null throws a NullPointerException here.
        return mListData.get(groupPosition).getListSecondModel().size();
    }

    @Override
    public CourseFirstModel getGroup(int groupPosition) {
        return mListData.get(groupPosition);
    }

    @Override
    public CourseSecondModel getChild(int groupPosition, int childPosition) {
        return mListData.get(groupPosition).getListSecondModel().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list does not keep them
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so children at the same position in different groups
        // share an id (0, 1, ...).
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view is reused as is; the group layout's root must be a TextView,
        // because it is cast to one below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_expand_group, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout must contain tv_course_expand_title and ll_course_expand_items, or the
        // lookups below return null.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_course_expand_child, parent, false);
        }
        CourseSecondModel second = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.tv_course_expand_title)).setText(second.getTitle());
        LinearLayout items = convertView.findViewById(R.id.ll_course_expand_items);
        // A recycled row still holds the previous section's entries; without clearing them,
        // entries from each bind would pile up.
        items.removeAllViews();
        List<CourseThirdModel> thirds = second.getListThirdModel();
        for (int i = 0; i < thirds.size(); i++) {
            // Inflated against the container so its layout params apply, but not attached yet;
            // addView attaches it at the end of the loop.
            TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_course_expand_item, items, false);
            item.setText(thirds.get(i).getTitle());
            // A final copy of the loop index for the anonymous listener to capture, because i
            // keeps changing after this iteration.
            final int id = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the click happens, so one set after rows were
                    // bound still receives their taps.
                    if (listener != null) {
                        listener.onItemClickListener(id);
                    }
                }
            });
            items.addView(item);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list itself treat child rows as clickable, apart from the
        // per-entry taps.
        return true;
    }
}
