package com.evnozo.Interlocution.fragement;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnozo.Interlocution.api.ApiClient;

/**
 * Base of the app's fragments: the tab it stands for in its host, the host's show/hide hooks,
 * toasts and a loading dialog.
 */
public class BaseFragment extends Fragment {

    private int tabIndex = -1;
    private ProgressDialog loadingDialog;

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /** The host shows this fragment's tab. */
    public void onSelected() {
    }

    /** The host hides this fragment's tab. */
    public void onUnselected() {
    }

    public void showToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("加载中...");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isNetworkAvailable() {
        return getContext() != null && ApiClient.isNetworkAvailable(getContext());
    }
}
