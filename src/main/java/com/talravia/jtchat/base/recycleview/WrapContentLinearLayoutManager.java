/*
 * A LinearLayoutManager whose layout pass catches any exception and prints its stack trace, so a
 * failed layout leaves that pass unfinished instead of crashing.
 */
package com.talravia.jtchat.base.recycleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView LayoutManager
 */

public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * Only the four-argument constructor exists, which is the form RecyclerView uses when a layout
     * manager is named in XML.
     */
    public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 布局异常只打印，不抛出
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
