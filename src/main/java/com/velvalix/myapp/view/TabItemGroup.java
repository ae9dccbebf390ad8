package com.velvalix.myapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The tab bar of MainActivity: a RadioGroup whose checkable children are the tabs, with a
 * listener that is handed this group.
 */
public class TabItemGroup extends RadioGroup {

    public TabItemGroup(Context context) {
        super(context);
    }

    public TabItemGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                listener.onCheckedChanged(TabItemGroup.this, checkedId);
            }
        });
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TabItemGroup group, int checkedId);
    }
}
