/*
 * An AndroidX base fragment with the same two-step setup: onCreateView stores the activity and
 * returns initView, onActivityCreated calls initData, and onDestroy nulls mActivity. Unlike
 * BaseFragment, it has no loading dialog or timeout.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragments extends Fragment {
    protected Activity mActivity;

    public BaseFragments() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after initView, so initData can use views created there.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }


    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();
}
