/*
 * A base for framework (android.app) fragments that splits setup in two: onCreateView stores the
 * activity, creates mLoadingHandler and returns the subclass's initView, and onActivityCreated
 * later calls initData. It also provides a loading dialog with a 10-second timeout that shows a
 * toast and finishes the activity. onDestroy clears mActivity and dismisses the dialog and any
 * pending timeout.
 */
package com.velleno.rasa.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velleno.rasa.R;
import com.velleno.rasa.utils.ToastUtil;

public abstract class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected Dialog mLoadingDialog;
    protected Handler mLoadingHandler;


    public BaseFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // showDialog and its cancel listener use this handler, so they work only after
        // onCreateView.
        mLoadingHandler = new Handler();
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
        dismissDialog();
    }


    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initData();

    protected void showDialog() {
        showDialog(false);
    }

    /**
     * The argument takes effect only when the dialog is first built, because later calls reuse it.
     * Cancelling removes the pending timeout.
     */
    protected void showDialog(boolean canceledOnTouchOutside) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            mLoadingDialog.setContentView(R.layout.dialog_layout);
            mLoadingDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            mLoadingDialog.setCancelable(canceledOnTouchOutside);
            mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mLoadingHandler.removeCallbacksAndMessages(null);
                }
            });
        }
        // The timeout is posted only when the dialog is not already showing, so repeated calls do
        // not stack timers.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
            // give up after 10 seconds and leave the screen
            mLoadingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    showToast(R.string.request_timeout);
                    getActivity().finish();
                }
            }, 10000);
        }
    }

    /**
     * Removes all pending callbacks, including the timeout, so a dismissed dialog never finishes
     * the activity.
     */
    protected void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(String text) {
        // Skipped after onDestroy, which nulls mActivity.
        if (mActivity != null)
            ToastUtil.showToast(mActivity, text);
    }
}
