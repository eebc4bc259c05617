/*
 * Row holder that keeps the inflated row as rootView. It offers helpers that find a child by id
 * and set its text, color, image, visibility or click listeners. Each helper returns the holder,
 * so calls can chain inside bindItem.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class ItemViewHolder extends RecyclerView.ViewHolder  {

    public View rootView;

    public ItemViewHolder(View view) {
        super(view);
        rootView = view;
    }

    public <V extends View> V findView(int id){
        return  rootView.findViewById(id);
    }

    /**
     * setText2, setVisibility2, setTextColor2, setImageResource2 and both listener setters expect
     * the id to exist in this row.
     */
    public ItemViewHolder setText2(int id, String text) {
        TextView tv = rootView.findViewById(id);
        tv.setText(text);
        return this;
    }

    public ItemViewHolder setVisibility2(int id, int visibiity) {
        View v = rootView.findViewById(id);
        v.setVisibility(visibiity);
        return this;
    }

    /**
     * A missing ImageView is skipped; otherwise Glide loads the URL as a Drawable into it, using
     * the view's context.
     */
    public ItemViewHolder loadImage(int id, String url) {
        ImageView iv = (ImageView)rootView.findViewById(id);
        if (iv != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(iv.getContext()).asDrawable().load(url);
            requestBuilder.into(iv);

        }
        return this;
    }

    public ItemViewHolder setTextColor2(int id, int color) {
        TextView tv = rootView.findViewById(id);
        tv.setTextColor(color);
        return this;
    }

    public ItemViewHolder setImageResource2(int id, int res) {
        ImageView img = rootView.findViewById(id);
        img.setImageResource(res);
        return this;
    }


    public ItemViewHolder setOnClickListener2(int id, View.OnClickListener listener) {
        View view = rootView.findViewById(id);
        view.setOnClickListener(listener);
        return this;
    }
    public ItemViewHolder setOnLongClickListener2(int id, View.OnLongClickListener listener) {
        View view = rootView.findViewById(id);
        view.setOnLongClickListener(listener);
        return this;
    }

    /**
     * Hidden views become GONE rather than INVISIBLE, so they take no space. A missing id is
     * skipped.
     */
    public ItemViewHolder setVisible(int id, boolean visible) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }
}
