/*
 * Base fragment that inflates its layout once and runs setup on the first resume after each view
 * creation. onCreateView inflates getLayoutId() only while rootView is null, so later view
 * recreations return the same view object. onResume calls initView and then initData while
 * initialized is false, and calls onVisible on every resume. onDestroyView clears the flag, so the
 * next resume repeats setup on the kept view.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public View rootView;
    public boolean initialized = false;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        String tag = getClass().getSimpleName() + "-" + hashCode();
        getContext();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            initView();
            initData();
            initialized = true;
        }
        onVisible();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public abstract void onVisible();
}
