/*
 * Base fragment that builds its view once and reuses it. On the first onCreateView call it runs
 * the subclass's abstract onCreateView(), which must assign view, then initView, initBaseData,
 * updateData, initBaseDataAfterInitData and setLister in that order. Later calls detach the cached
 * view from its old parent and run only updateData. context is taken from the host activity in
 * onCreate, and showFragment runs when the fragment becomes visible, but only after onCreate has
 * set context.
 */
package com.draterel.leiden.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Built once by the subclass and kept after onDestroyView, so every later onCreateView returns
     * this same instance.
     */
    protected View view;
    protected Context context;

    /**
     * Set in onAttach and never reset here; onActivityResult drops results until it is true.
     */
    protected boolean isAttach = false;

    public BaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

    }

    /**
     * Subclasses must assign view here; the hooks that follow read it, and
     * onCreateView(LayoutInflater, ...) returns whatever it holds.
     */
    protected abstract void onCreateView();

    protected void initView() {

    }

    protected void initBaseData() {
    }

    protected void updateData() {
    }

    protected void setLister() {
    }

    protected void initBaseDataAfterInitData() {
    }

    protected void showFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 此fragment是否依附于activity
     *
     * @return true ：依附于activity，false ：没有依附
     */
    public boolean isAttachedToActivity() {
        // True once view has been built and the fragment is not being removed.
        return !isRemoving() && view != null;
    }

    /**
     * 最后一个解绑的Fragment结束时执行的方法
     */
    public Object onLastFragmentFinish() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view may still sit in the previous container; Android throws if a view with a
        // parent is added again, so it is removed first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            updateData();
        } else {
            // initView runs before initBaseData because subclasses look up their RecyclerViews in
            // initView and fill them in initBaseData.
            onCreateView();
            initView();
            initBaseData();
            updateData();
            initBaseDataAfterInitData();
            setLister();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that arrive before onAttach are ignored, and any exception from the superclass
        // call is caught and dropped.
        try {
            if (!isAttach) {
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // context is set only in onCreate, so a visibility hint given earlier reaches the
        // superclass but does not call showFragment.
        if(context == null){
            return;
        }
        if (isVisibleToUser) {
            showFragment();
        }

    }
}
