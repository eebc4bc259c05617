/*
 * A FrameLayout that shows a placeholder whenever a RecyclerView adapter has no items; the
 * placeholder is inflated from layout_emptyview and holds an image, a text and a progress bar.
 * setAdapter adds the placeholder as a child once and registers an observer that checks the item
 * count again on each full data change. It also checks once more a second later, and state records
 * whether the placeholder is hidden or shown. Taps on the image or text go to the optional
 * OnEmptyViewClickListener.
 */
package com.talravia.jtchat.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.talravia.jtchat.R;

public class EmptyView extends FrameLayout implements View.OnClickListener {
    public OnEmptyViewClickListener clickListener;
    public ProgressBar progressBar;
    public boolean viewAdded;
    public ConstraintLayout rootLayout;
    public ViewState state;
    public Group emptyGroup;
    public ImageView emptyImage;
    public TextView contentText;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewAdded = false;
        initViews();
    }

    public final void initViews() {
        // Inflated without a parent, so the placeholder is not part of this view until setAdapter
        // adds it; hide and showEmpty work on it either way.
        rootLayout = ((ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_emptyview, null));
        emptyGroup = rootLayout.findViewById(R.id.v_empty);
        emptyImage = rootLayout.findViewById(R.id.iv_img);
        contentText = rootLayout.findViewById(R.id.tv_content);
        progressBar = rootLayout.findViewById(R.id.progress);
        emptyImage.setOnClickListener(this);
        contentText.setOnClickListener(this);
        hide();
    }

    public void hide() {
        state = ViewState.GONE;
        rootLayout.setVisibility(GONE);
    }

    public void showEmpty() {
        state = ViewState.EMPTYVIEW;
        rootLayout.setVisibility(VISIBLE);
        emptyGroup.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public ViewState getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty image or text goes to the listener's onClick.
        if (clickListener != null)
            clickListener.onClick(v);
    }

    public void setAdapter(final RecyclerView.Adapter adapter) {
        adapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        if (adapter.getItemCount() == 0) {
                            showEmpty();
                        } else {
                            if (rootLayout.getVisibility() == View.VISIBLE) {
                                hide();
                            }
                        }
                    }
                }
        );

        // The flag stops repeated setAdapter calls from adding the placeholder twice, though each
        // call still registers one more observer. Adding it at getChildCount() places it after the
        // existing children, so it draws on top of them.
        if (!viewAdded) {
            addView(rootLayout, getChildCount());
            viewAdded = true;
        }

        // Sets the starting state for an adapter that never notifies: an adapter that is empty at
        // that point shows the placeholder one second after setAdapter.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getItemCount() == 0) {
                    showEmpty();
                } else {
                    hide();
                }
            }
        },1000);

    }

    public void setEmptyImageView(int idRes) {
        emptyImage.setImageResource(idRes);
    }

    public void setEmptyTvContent(String str) {
        contentText.setText(str);
    }

    /**
     * Sets the background of the placeholder, not of this FrameLayout.
     */
    public void setEmptyViewBackground( int idRes) {
        rootLayout.setBackgroundResource(idRes);
    }

    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        clickListener = listener;
    }

    public interface OnEmptyViewClickListener {
        void onClick(View view);
    }

    public enum ViewState {
        GONE,
        LOADING,
        EMPTYVIEW;
    }
}
