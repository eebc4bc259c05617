/*
 * A ListView that ignores the height its parent offers and measures itself tall enough for every
 * row, so it can sit inside another scrolling container.
 */
package com.talravia.jtchat.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size within the 30 bits that a MeasureSpec holds for size.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST); //AT_MOST配合最大值，按全部内容计算高度
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
