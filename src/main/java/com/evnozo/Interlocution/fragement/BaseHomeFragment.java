package com.evnozo.Interlocution.fragement;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.utils.DensityUtils;

/**
 * Base of the main screen's tabs: the sub-page the host asks for, and the date header with the
 * daily sign and today's tarot card that a tab's layout may hold (its views are set by the tab).
 */
public class BaseHomeFragment extends BaseFragment {

    private int subPosition = -1;
    private int thirdPosition = -1;

    protected View dateLayout;
    protected TextView dateText;
    protected TextView dayText;
    protected View tarotLayout;
    protected TextView tarotDateText;
    protected TextView tarotNameText;
    protected ImageView tarotIconView;

    public void setSubPosition(int subPosition) {
        this.subPosition = subPosition;
    }

    public int getSubPosition() {
        return subPosition;
    }

    public void setThirdPosition(int thirdPosition) {
        this.thirdPosition = thirdPosition;
    }

    public int getThirdPosition() {
        return thirdPosition;
    }

    /** Back to the tab's first page; tabs with pages override it. */
    public void onTabReset() {
    }

    public boolean isLoggedIn() {
        return MyApplication.getInstance().isLoggedIn();
    }

    public int getScreenWidth() {
        return DensityUtils.getScreenWidth(getContext());
    }

    /** Asks for the user's daily-sign state; the answer, or null, goes to onSignInfoLoaded. */
    public void loadSignInfo() {
        ApiClient.getSignInfo(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                if (isAdded()) {
                    onSignInfoLoaded(data);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (isAdded()) {
                    onSignInfoLoaded(null);
                }
            }
        });
    }

    /** Shows today's date and the days signed in a row in the date header. */
    public void onSignInfoLoaded(ApiResponse info) {
        if (dateText == null || dayText == null) {
            return;
        }
        BirthDate today = BirthDate.today();
        dateText.setText(today.getMonth() + "月" + today.getDay() + "日");
        String days = info == null ? "" : info.getString("continuous_days");
        dayText.setText(days.isEmpty() ? "" : "已连续日签" + days + "天");
    }

    /** Shows today's tarot card, when one was drawn, in the header. */
    public void loadTarotGame() {
        ApiClient.getTarotGame(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                if (!isAdded() || tarotLayout == null) {
                    return;
                }
                boolean drawn = !data.getString("name").isEmpty();
                tarotLayout.setVisibility(drawn ? View.VISIBLE : View.GONE);
                if (drawn) {
                    tarotDateText.setText(data.getString("date"));
                    tarotNameText.setText(data.getString("name"));
                    Glide.with(getActivity()).load(data.getString("icon")).into(tarotIconView);
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }
}
