// Stand-in for the srlibrary widgets (com.chy.srlibrary), which can't be had: the expandable
// list that sits inside PTRLayoutView. The app uses it as a plain ExpandableListView.
package com.chy.srlibrary.expandview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class SMRExpandView extends ExpandableListView {

    public SMRExpandView(Context context) {
        super(context);
    }

    public SMRExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SMRExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
