/*
 * Inflates the birthday greeting layout and binds its views to these fields with ButterKnife. The
 * fields are only bound; nothing here fills them, sets listeners or loads data. The binding is
 * released when the view is destroyed.
 */
package com.evnozo.Interlocution.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.flexbox.FlexboxLayout;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.view.MyAutoSwitchPager;
import com.evnozo.Interlocution.view.MyListView;

/** The birthday greeting page: its layout's views, bound by HappyBirthdayFragment_ViewBinding. */
public class HappyBirthdayFragment extends BaseFragment {

    /**
     * These fields are set by ButterKnife.bind in onCreateView and only hold views from the
     * layout.
     */
    CircleImageView avatar;
    CircleImageView avatar2;
    ImageView ivHeadwear;
    TextView tvName;
    ImageView ivBirth;
    TextView tvDayLabel;
    TextView tvAstro;
    TextView tvWishMsg;
    TextView tvWish;
    TextView tvWishInfo;
    FlexboxLayout flexbox;
    TextView tvChange;
    RelativeLayout redpacketLayout;
    RelativeLayout cardLayout;
    RelativeLayout cakeLayout;
    LinearLayout shareLayout;
    LinearLayout birthWish;
    MyListView listWish;
    MyListView listMovement;
    FrameLayout avatarLayout;
    LinearLayout userLayout;
    ImageView ivShare;
    FrameLayout movementTitle;
    ImageView ivHongbao;
    TextView tvShare;
    RelativeLayout bannerLayout;
    MyAutoSwitchPager banner;
    LinearLayout indicator;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_happy_birthday, container, false);
        // The Unbinder is kept so that onDestroyView can release the same binding.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the views, which must not be used after onDestroyView.
        unbinder.unbind();
    }
}
