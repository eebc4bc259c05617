package com.talravia.jtchat.view.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * One page of the image preview pagers: a picture from a url or local path, or from a resource id,
 * shown whole on the black page.
 */
public class NotificationHelper extends Fragment {

    public static NotificationHelper newInstance(int resId) {
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        NotificationHelper fragment = new NotificationHelper();
        fragment.setArguments(args);
        return fragment;
    }

    public static NotificationHelper newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        NotificationHelper fragment = new NotificationHelper();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A url argument wins; only a page made from a resource id falls back to resId.
        String url = requireArguments().getString("url");
        if (url != null) {
            // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
            // page goes.
            Glide.with(this).load(url).into(imageView);
        } else {
            // getInt gives 0 when no resId was put.
            Glide.with(this).load(requireArguments().getInt("resId")).into(imageView);
        }
        return imageView;
    }
}
