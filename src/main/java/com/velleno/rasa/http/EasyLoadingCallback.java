/*
 * An EasyCallBack that shows the given dialog as soon as it is constructed; EasyHttp.request
 * closes it when the response or failure arrives.
 */
package com.velleno.rasa.http;

import android.app.Activity;
import android.app.Dialog;

public abstract class EasyLoadingCallback extends EasyCallBack {

    protected Dialog mCommonDialog;

    public EasyLoadingCallback(Dialog dialog) {
        mCommonDialog = dialog;
        showLoadingDialog();
    }

    /**
     * The dialog shows only if it has an owner activity that is neither destroyed nor finishing;
     * without an owner activity it never appears.
     */
    protected void showLoadingDialog() {
        if (mCommonDialog != null && !mCommonDialog.isShowing()) {
            Activity activity = mCommonDialog.getOwnerActivity();
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                mCommonDialog.show();
            }
        }
    }

    protected void dismissLoadingDialog() {
        if (mCommonDialog != null && mCommonDialog.isShowing()) {
            mCommonDialog.dismiss();
        }
    }
}
