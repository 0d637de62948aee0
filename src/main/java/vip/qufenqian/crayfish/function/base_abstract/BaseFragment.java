/*
 * Gives fragments a common skeleton: onCreateView inflates getLayoutId() without attaching it,
 * then onViewCreated calls initView. The resume/pause and hide/show callbacks are folded into one
 * onVisibleChanged. rootView is held from onCreateView until onDestroyView clears it, so findView
 * and setViewText only reach views in between, and findView returns null outside that window. The
 * two toolbar helpers share initToolbar and differ only in where they look for the view with id
 * toolbar.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import vip.qufenqian.healthstepbao.R;

/**
 * Inflates getLayoutId(), calls initView once the view exists, and reports onVisibleChanged when
 * the page is resumed/paused or shown/hidden.
 */
public abstract class BaseFragment extends Fragment {
    public View rootView;

    public abstract int getLayoutId();

    /**
     * Hook run from onViewCreated after rootView is set, so findView already works here;
     * savedInstanceState is passed through unchanged and is null on a first creation.
     */
    public void initView(Bundle savedInstanceState) {
    }

    /**
     * Reports true on resume and false on pause only while not hidden, and reports hide/show only
     * while resumed, so each real change of visibility is reported once and a hidden fragment
     * being paused reports nothing.
     */
    public void onVisibleChanged(boolean visibleToUser) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisibleChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onVisibleChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            onVisibleChanged(!hidden);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the reference dropped, findView answers null once the view is gone instead of
        // searching a detached hierarchy.
        rootView = null;
    }

    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public Context getFragmentContext() {
        return getContext();
    }

    public void setViewText(int id, CharSequence text) {
        ((TextView) findView(id)).setText(text);
    }

    /** Title and menu on the host activity's Toolbar (id toolbar). */
    public void setupTitle(String title, Toolbar.OnMenuItemClickListener listener, int menuRes) {
        initToolbar(requireActivity().findViewById(R.id.toolbar), title, listener, menuRes);
    }

    /** Title and menu on the Toolbar (id toolbar) of this fragment's layout. */
    public void setupToolbar(String title, Toolbar.OnMenuItemClickListener listener, int menuRes) {
        initToolbar(findView(R.id.toolbar), title, listener, menuRes);
    }

    private static void initToolbar(View view, String title, Toolbar.OnMenuItemClickListener listener, int menuRes) {
        Toolbar toolbar = (Toolbar) view;
        toolbar.setTitle(title);
        // menuRes 0 leaves the current menu items as they are; otherwise the old items are cleared
        // first, since inflateMenu appends and a second call would duplicate them.
        if (menuRes != 0) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(menuRes);
        }
        // The listener is set even when menuRes is 0, so a null listener replaces any earlier one.
        toolbar.setOnMenuItemClickListener(listener);
    }

    public boolean isDetachedOrDestroyed() {
        // True before onCreateView, after onDestroyView, once detached, or without an activity.
        return getActivity() == null || isDetached() || getView() == null;
    }
}
