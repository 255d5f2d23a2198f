/*
 * Item decoration that leaves a gap of about one dp after each row and paints it light grey.
 * getItemOffsets makes room below or to the right, depending on the orientation passed in. onDraw
 * fills that room for every attached child, within the parent's padding.
 */
package com.galvevik.jp.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line after each row of a linear RecyclerView: below the row for
 * LinearLayoutManager.VERTICAL, to its right for HORIZONTAL.
 */
public class MDLinearRvDividerDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public MDLinearRvDividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // One dp rounded to whole pixels and never less than 1; density 1.5 gives 2, and 0.75
        // gives 1.
        this.size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(Color.parseColor("#DDDDDD"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every row gets the gap, the last one included.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, which are the rows currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts at the row's bottom edge and spans the parent's width inside its
                // padding.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
