/*
 * Linear layout manager whose smooth scrolling uses its own scroller, which snaps the target item
 * to the start edge when scrolling vertically. Each smoothScrollToPosition call creates a
 * PositionScroller, sets its target and starts it, and the scroller asks the enclosing manager for
 * the scroll direction. Horizontal alignment keeps LinearSmoothScroller's default.
 */
package com.welsanix.sky.grabsdk.commonclasses;

import android.support.v7.widget.LinearSmoothScroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class CursusSmoothScroller extends LinearLayoutManager {

    public CursusSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        // A new scroller is made for each call, and its target position has to be set before
        // startSmoothScroll runs it.
        PositionScroller linearSmoothScroller = new CursusSmoothScroller.PositionScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);

    }

    public class PositionScroller extends LinearSmoothScroller {

        public PositionScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // PositionScroller is an inner (non-static) class so it can hand the direction
            // question to the enclosing LinearLayoutManager, which knows the orientation and
            // whether the layout is reversed.
            return CursusSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        // -1 aligns the target item with the start of the list
        @Override
        public int getVerticalSnapPreference() {
            return -1;
        }

    }

}
