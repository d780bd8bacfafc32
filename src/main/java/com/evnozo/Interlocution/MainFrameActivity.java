/*
 * Main screen with a bottom bar of up to five tabs, whose fragments share container_layout and are
 * shown one at a time. onCreate sets the theme and window, drops restored fragments, and listens
 * for a sticky "autidting_overed" value that rebuilds the tabs. It then registers a broadcast
 * receiver and EventBus, which also builds the fragments, applies the launch intent and syncs the
 * user profile. Tab clicks, bus events and intents all switch tabs through navigateTo. navigateTo
 * records currentPosition, redraws the icons and shows the matching fragment. Red dots are raised
 * by events, by the center-dot preference or by a coupon check on each resume, and they stay
 * hidden while their own tab is open.
 */
package com.evnozo.Interlocution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.model.CouponList;
import com.evnozo.Interlocution.entity.HomepageItem;
import com.evnozo.Interlocution.fragement.BaseHomeFragment;
import com.evnozo.Interlocution.fragement.CenterFragment;
import com.evnozo.Interlocution.fragement.ChatFragment;
import com.evnozo.Interlocution.fragement.DivineFragment;
import com.evnozo.Interlocution.fragement.LiveListFragment;
import com.evnozo.Interlocution.fragement.QuestionListFragment;
import com.evnozo.Interlocution.utils.ActivityStackUtils;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.IconUtils;
import com.evnozo.Interlocution.utils.LiveEventBusUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

import io.agora.rtc.RtcEngine;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainFrameActivity extends MainActionActivity {

    @BindView(R.id.bottom_layout)
    LinearLayout bottomLayout;
    @BindView(R.id.bottom_home_layout)
    RelativeLayout bottomHomeLayout;
    @BindView(R.id.bottom_activity_layout)
    RelativeLayout bottomActivityLayout;
    @BindView(R.id.bottom_divine_layout)
    RelativeLayout bottomDivineLayout;
    @BindView(R.id.bottom_gift_layout)
    RelativeLayout bottomGiftLayout;
    @BindView(R.id.bottom_center_layout)
    RelativeLayout bottomCenterLayout;

    @BindView(R.id.bottom_home_icon)
    ImageView bottomHomeIcon;
    @BindView(R.id.bottom_activity_icon)
    ImageView bottomActivityIcon;
    @BindView(R.id.bottom_divine_icon)
    ImageView bottomDivineIcon;
    @BindView(R.id.bottom_gift_icon)
    ImageView bottomGiftIcon;
    @BindView(R.id.bottom_center_icon)
    ImageView bottomCenterIcon;
    @BindView(R.id.container_layout)
    FrameLayout containerLayout;
    /**
     * Tab index of the shown tab: 0 home, 1 birth, 2 gift, 3 center, 4 divine. The dot logic reads
     * it to keep an open tab's dot hidden.
     */
    int currentPosition;
    /**
     * This and thirdPosition are passed to every fragment on each switch; -1 means none.
     */
    int subPosition = -1;
    int thirdPosition = -1;
    /**
     * Set from the "r" query parameter of the intent URI. A later intent without that parameter
     * leaves the old value in place.
     */
    private String pendingRoute;
    /**
     * The list order is home, birth, divine, gift, center, which is not tab-index order. Lookups
     * therefore go through getTabIndex.
     */
    private ArrayList<BaseHomeFragment> homeFragments = new ArrayList<>();
    @BindView(R.id.bottom_gift_dot)
    ImageView bottomGiftDot;
    @BindView(R.id.bottom_center_dot)
    ImageView bottomCenterDot;
    @BindView(R.id.bottom_birth_layout)
    RelativeLayout bottomBirthLayout;
    @BindView(R.id.bottom_birth_icon)
    ImageView bottomBirthIcon;
    @BindView(R.id.bottom_birth_dot)
    ImageView bottomBirthDot;
    @BindView(R.id.bottom_divine_dot)
    ImageView bottomDivineDot;

    private final String logTag = "mainFrame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window features are set before super.onCreate and setContentView, because
        // requestFeature fails once content has been added.
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        ButterKnife.bind(this);
        // Tabs restored from saved state (after a rotation, say) are dropped; setupHomeFragments
        // adds new ones.
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container_layout)
                    restored.remove(f);
            }
            restored.commit();
        }

        // Sticky observation also delivers a value that was posted before this call. When the
        // value matches, all current fragments are removed, the list is cleared, the tabs are
        // rebuilt and tab 0 is shown.
        LiveEventBusUtils.observeStickyString("autidting_overed", this, (s) -> {
            if (s.equals("autidting_overed")) {
                FragmentTransaction transaction = MainFrameActivity.this.getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < homeFragments.size(); ++i) {
                    transaction.remove(homeFragments.get(i));
                }
                // This removal is queued ahead of the add transaction in setupHomeFragments, so
                // the old fragments leave before the new ones arrive.
                transaction.commit();
                homeFragments.clear();
                setupHomeFragments();
                navigateTo(0);
            }
            return null;
        });

        // This call also builds the fragments, so handleIntent's navigateTo has fragments to show
        // or hide.
        registerReceiverAndBus();
        handleIntent();

        // Appending "" turns the uid into the string that the profile request takes.
        syncUserInfo(MyApplication.getInstance().getCurrentUser().getUid() + "");

        if (!PrefUtils.isCenterDotRead())
            updateCenterDot();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent, so the new intent has to be stored before it runs.
        setIntent(intent);
        handleIntent();
    }

    private void registerReceiverAndBus() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.octinn.person.update");
        intentFilter.addAction("com.octinn.login");
        // onDestroy unregisters this receiver.
        registerReceiver(updateReceiver, intentFilter);
        ActivityStackUtils.addActivity(this);
        setupHomeFragments();
        try {
            /*注册eventbus*/
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    /**
     * maintab_update redraws the icons on the UI thread. REDDOT_MYCONSULT shows the gift dot and
     * BE_ANSWERED shows the center dot, unless tab 2 or tab 3 respectively is already open.
     */
    @Subscribe
    public void onEvent(ApiResponse event) {
        // main_gift opens the gift tab, main_birth the birth tab.
        if (event != null && event.getType().equals("main_gift")) {
            navigateTo(2);
        } else if (event != null && event.getType().equals("main_birth")) {
            navigateTo(1);
        } else if (event != null && event.getType().equals("maintab_update")) {
            runOnUiThread(() -> updateBottomIcons(currentPosition));
        } else if (event != null && event.getType().equals("maintab_update_giftdot")) {
            updateGiftDot();
        } else if (event != null && event.getType().equals("REDDOT_MYCONSULT")) {
            if (currentPosition == 2) {
                return;
            }
            bottomGiftDot.setVisibility(View.VISIBLE);
        } else if (event.getType().equals("BE_ANSWERED")) {
            if (currentPosition == 3) {
                return;
            }
            bottomCenterDot.setVisibility(View.VISIBLE);
        }
    }

    /*处理启动参数*/
    private void handleIntent() {
        Intent intent = getIntent();
        // A type extra of 1 is logged to analytics as a LocalNotification event with type "alarm".
        if (1 == intent.getIntExtra("type", -1)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("type", "alarm");
            MobclickAgent.onEvent(getApplicationContext(), "LocalNotification", hashMap);
        }
        // The extras set the defaults of 0, -1 and -1, and the URI's "intent" parameter can
        // override them. Only the URI value is clamped to the range 0 to 3.
        currentPosition = intent.getIntExtra("position", 0);
        subPosition = intent.getIntExtra("subPosition", -1);
        thirdPosition = intent.getIntExtra("thirdPosition", -1);
        Uri data = getIntent().getData();
        if (data != null) {
            if (StringUtils.isNotEmpty(data.getQueryParameter("r"))) {
                pendingRoute = data.getQueryParameter("r");
            }
            String intentJson = data.getQueryParameter("intent");
            if (StringUtils.isNotEmpty(intentJson)) {
                try {
                    intentJson = URLDecoder.decode(intentJson, "utf-8");
                    JSONObject json = new JSONObject(intentJson);
                    // Example: %7B%22position%22%3A2%7D decodes to {"position":2}, which gives tab
                    // 2 with sub and third set to -1. A position of 4 or a missing position
                    // becomes 0. If parsing fails, the trace is printed and the values set before
                    // the failure are kept.
                    currentPosition = json.optInt("position");
                    subPosition = json.optInt("subPosition", -1);
                    thirdPosition = json.optInt("thirdPosition", -1);
                    if (currentPosition > 3 || currentPosition < 0) {
                        currentPosition = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        navigateTo(currentPosition, subPosition, thirdPosition);
        ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent()
                .getSerializableExtra(
                        "com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (messages != null && messages.size() > 0) {
            Intent chatIntent = new Intent();
            chatIntent.setData(Uri.parse("interlocution://imchat"));
            chatIntent.putExtra("account", messages.get(0).getSessionId());
            chatIntent.putExtra("customization", new DefaultP2PSessionCustomization());
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(chatIntent);
        }
    }

    private void setupHomeFragments() {
        // When hasBirth is false, there is no birth tab and no LiveListFragment. navigateTo(1)
        // then matches no fragment and hides them all.
        boolean hasBirth = PrefUtils.isBirthTabEnabled() || DensityUtils.isBirthTabAllowed();
        bottomBirthLayout.setVisibility(hasBirth ? View.VISIBLE : View.GONE);
        // New instances are made on each call, replacing the previous fragment fields.
        mainFragment = QuestionListFragment.create();
        if (hasBirth)
            liveFragment = LiveListFragment.newInstance();
        consultFragment = ChatFragment.newInstance();
        profileFragment = CenterFragment.newInstance();
        divineFragment = DivineFragment.newInstance();
        mainFragment.setTabIndex(0);
        if (hasBirth)
            liveFragment.setTabIndex(1);
        consultFragment.setTabIndex(2);
        profileFragment.setTabIndex(3);
        divineFragment.setTabIndex(4);
        homeFragments.add(mainFragment);//首页
        if (hasBirth)
            homeFragments.add(liveFragment);
        homeFragments.add(divineFragment); //占卜
        homeFragments.add(consultFragment); //咨询
        homeFragments.add(profileFragment); //中心
        // Every fragment is added, and none is hidden until the first navigateTo runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_layout, mainFragment);
        if (hasBirth)
            transaction.add(R.id.container_layout, liveFragment);
        transaction.add(R.id.container_layout, divineFragment);
        transaction.add(R.id.container_layout, consultFragment);
        transaction.add(R.id.container_layout, profileFragment);
        transaction.commit();
    }

    @OnClick(R.id.bottom_home_layout)
    public void clickHome() {
        navigateTo(0);
        logTabClick("tab_main");
        logPageView("store");
        MyApplication.getInstance().clearNotice(6);
        afterTabClick();
    }

    @OnClick(R.id.bottom_birth_layout)
    public void clickBirth() {
        logTabClick("tab_birth");
        logPageView("birth");
        navigateTo(1);
        // Tapping the birth tab also turns off its stored dot flag.
        PrefUtils.setBirthDotVisible(this, false);
        afterTabClick();
    }

    @OnClick(R.id.bottom_activity_layout)
    public void clickActivity() {
        // This tab never switches fragments; it opens the configured URL when there is one, and
        // currentPosition stays the same.
        String intentUrl = IconUtils.getInstance().getActivityUrl();
        if (!TextUtils.isEmpty(intentUrl)) {
            openUrl(intentUrl);
        }
        afterTabClick();
    }

    @OnClick(R.id.bottom_divine_layout)
    public void clickDivine() {
        DensityUtils.onEvent(this, "zhanbutab");
        navigateTo(4);
        afterTabClick();
    }

    @OnClick(R.id.bottom_gift_layout)
    public void clickGift() {
        logTabClick("tab_gift");
        bottomGiftDot.setVisibility(View.GONE);
        navigateTo(2);
        afterTabClick();
    }

    @OnClick(R.id.bottom_center_layout)
    public void clickCenter() {
        logTabClick("tab_center");
        logPageView("uc");
        bottomCenterDot.setVisibility(View.GONE);
        navigateTo(3);
        afterTabClick();
    }

    /**
     * The gift dot depends on a nonzero notice count from MyApplication, and it is forced off
     * while tab 2 is open.
     */
    public void updateGiftDot() {
        if (currentPosition == 2) {
            bottomGiftDot.setVisibility(View.GONE);
            return;
        }
        int messageCount = MyApplication.getInstance().getNoticeCount(11);
        if (bottomGiftDot != null)
            bottomGiftDot.setVisibility(messageCount != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The center dot is shown unconditionally unless tab 3 is open.
     */
    public void updateCenterDot() {
        if (currentPosition == 3) {
            bottomCenterDot.setVisibility(View.GONE);
            return;
        }
        bottomCenterDot.setVisibility(View.VISIBLE);
    }

    private void navigateTo(int tabIndex, int subIndex, int thirdIndex) {
        // currentPosition is updated first, so the icon redraw and later dot checks see the new
        // tab.
        currentPosition = tabIndex;
        updateBottomIcons(currentPosition);
        showHomeFragment(tabIndex, subIndex, thirdIndex);
    }

    private void navigateTo(int tabIndex) {
        navigateTo(tabIndex, -1, -1);
    }

    /**
     * Every fragment, including the hidden ones, receives the sub and third indexes, and each gets
     * onSelected or onUnselected on every switch.
     */
    private void showHomeFragment(int fragmentIndex, int subIndex, int thirdIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < homeFragments.size(); ++i) {
            BaseHomeFragment fragment = homeFragments.get(i);
            fragment.setSubPosition(subIndex);
            fragment.setThirdPosition(thirdIndex);
            if (fragment.getTabIndex() == fragmentIndex) {
                transaction.show(fragment);
                fragment.onSelected();
            } else {
                transaction.hide(fragment);
                fragment.onUnselected();
            }
        }
        transaction.commit();
    }

    /**
     * Tab 4 maps to the divine icon, and the activity icon is always drawn unselected.
     */
    private void updateBottomIcons(int currentTab) {
        IconUtils iconUtils = IconUtils.getInstance();
        iconUtils.setTabIcon(bottomHomeIcon, currentTab == 0, "home");
        iconUtils.setTabIcon(bottomBirthIcon, currentTab == 1, "birth");
        iconUtils.setTabIcon(bottomDivineIcon, currentTab == 4, "divine");
        iconUtils.setTabIcon(bottomGiftIcon, currentTab == 2, "gift");
        iconUtils.setTabIcon(bottomCenterIcon, currentTab == 3, "center");
        iconUtils.setTabIcon(bottomActivityIcon, false, "activity");
    }

    /**
     * On a login broadcast, the receiver logs in to or out of NIM according to isLoggedIn, updates
     * PrefUtils, redraws the icons and resyncs the profile for the current user.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(logTag, "onReceive: ");
            if (intent.getAction().equals("com.octinn.person.update")) {
                updateBottomIcons(currentPosition);
            } else if (intent.getAction().equals("com.octinn.login")) {
                MyApplication.getInstance().initGrowingIO();
                if (!isLoggedIn()) {
                    MyApplication.getInstance().logoutNim();
                } else {
                    MyApplication.getInstance().loginNim();
                }
                PrefUtils.onLogin();
                // Clearing nimReady means this event is logged once for each time the flag is set.
                if (nimReady) {
                    nimReady = false;
                    DensityUtils.onEvent(MainFrameActivity.this, "notlogin_morethantwo_login", "save");
                }
                updateBottomIcons(currentPosition);
                syncUserInfo(MyApplication.getInstance().getCurrentUser().getUid() + "");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors during cleanup are swallowed so that the remaining steps after a failing one are
        // skipped without a crash. RtcEngine.destroy releases the shared Agora engine.
        try {
            unregisterReceiver(updateReceiver);
            EventBus.getDefault().unregister(this);
            MyApplication.getInstance().initCacheData();
            RtcEngine.destroy();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The coupon check runs on every resume, including the first one after onCreate.
        checkNewCoupons();
    }

    private void syncUserInfo(String userId) {
        ApiClient.getUserProfile(userId == null ? "" : userId, new ApiCallback<HomepageItem>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, HomepageItem response) {
                // A response that arrives after the activity has started finishing is ignored.
                if (isFinishing() || response == null)
                    return;
                if (null != response.getUserTag()) {
                    PrefUtils.saveUserTag(response.getUserTag());
                }
                // A missing label is stored as "", while a missing tag leaves the previously saved
                // tag in place.
                if (null != response.getUserLabel()) {
                    PrefUtils.saveUserLabel(response.getUserLabel());
                } else {
                    PrefUtils.saveUserLabel("");
                }
            }

            @Override
            public void onError(ApiException exception) {

            }
        });
    }

    private void checkNewCoupons() {
        // Only the first item of the response is examined, in onSuccess; errors are ignored.
        ApiClient.getCouponList(0, 1, 0, "", new ApiCallback<CouponList>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, CouponList response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null || response.getItems() == null || response.getItems().size() == 0) {
                    return;
                }
                // Only the first item is compared. If its id differs from the last stored coupon
                // id, the center dot is shown unless the center tab is open.
                if (null != response.getItems().get(0) && response.getItems().get(0).getId() != PrefUtils.getLastCouponId()) {
                    if (currentPosition == 3) {
                        return;
                    }
                    bottomCenterDot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(ApiException exception) {

            }
        });
    }
}
