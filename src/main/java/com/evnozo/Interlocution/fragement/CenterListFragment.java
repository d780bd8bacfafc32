package com.evnozo.Interlocution.fragement;

import android.app.ProgressDialog;
import android.text.TextUtils;

/** Base of the user-centre lists: a loading dialog with a message and a toast for a failed load. */
public class CenterListFragment extends BaseFragment {

    private ProgressDialog loadingDialog;

    /** An empty message shows "加载中...". */
    public void showLoading(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中..." : message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showError(String message) {
        showToast(TextUtils.isEmpty(message) ? "加载失败" : message);
    }
}
