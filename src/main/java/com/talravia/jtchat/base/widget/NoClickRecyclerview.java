/*
 * A RecyclerView that takes every touch and then refuses it, so neither the list nor its items
 * respond to taps or scrolls; it can also cap its height. The cap is read from the
 * MaxHeightRecyclerView styleable, either as a dimension or as the measured height of a given
 * layout.
 */
package com.talravia.jtchat.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;

/**
 * 禁用点击的RecyclerView
 */
public class NoClickRecyclerview extends RecyclerView {

    public int maxHeight;
    public int layoutId;

    public NoClickRecyclerview(Context context) {
        super(context);
    }

    public NoClickRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public NoClickRecyclerview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    /**
     * 解析属性
     */
    public final void parseAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // Indexes 0 and 1 are positions in that styleable. maxHeight starts at 0, so no cap
        // applies when neither attribute is set, or when the value is match_parent or
        // wrap_content, which come back negative.
        maxHeight = a.getLayoutDimension(0, maxHeight);
        layoutId = a.getResourceId(1, layoutId);
        if(layoutId > 0) {
            View view = LayoutInflater.from(getContext()).inflate(layoutId, new FrameLayout(getContext()));
            view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            maxHeight = view.getMeasuredHeight();
        }
        a.recycle();
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if(maxHeight > 0){
            // AT_MOST lets the list be shorter than maxHeight but never taller.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight,MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }


    /**
     * 拦截所有触摸事件，禁止点击
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything sends each event to this view's onTouchEvent, which declines it,
        // so child views never see touches and the gesture goes back to the parent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }
}
