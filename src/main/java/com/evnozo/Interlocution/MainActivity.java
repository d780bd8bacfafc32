/*
 * Hosts four tab fragments in one container under a bar of four text tabs, showing one fragment at
 * a time and hiding the others. onCreate binds the views, and setupFragments builds the fragments,
 * adds them and selects tab 0. onCreate then starts RemindService. If the local profile is missing
 * or lacks birth info, BirthInfoActivity is opened with request code 0, and onActivityResult
 * refreshes the first tab when that screen returns RESULT_OK. Leaving takes two back presses
 * within two seconds; the second one hands exit to the game center SDK.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.util.AppUtil;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.fragement.BaseFragment;
import com.evnozo.Interlocution.fragement.FourFragment;
import com.evnozo.Interlocution.fragement.OneFragment;
import com.evnozo.Interlocution.fragement.ThreeFragment;
import com.evnozo.Interlocution.fragement.TwoFragment;
import com.evnozo.Interlocution.service.RemindService;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity {
    @BindView(R.id.container)
    FrameLayout container;
    /**
     * The list position of each fragment equals its tab index. selectTab matches fragments by
     * getTabIndex, but onActivityResult looks them up by list position.
     */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    @BindView(R.id.taba)
    TextView taba;
    @BindView(R.id.tabb)
    TextView tabb;
    /**
     * The indexes 0 to 3 match both the list order and the comparisons in selectTab.
     */
    private final int firstTabIndex = 0;
    final int tabIndexA = 0;
    final int tabIndexB = 1;
    final int tabIndexC = 2;
    final int tabIndexD = 3;
    @BindView(R.id.tabc)
    TextView tabc;
    @BindView(R.id.tabd)
    TextView tabd;
    /**
     * Holds the time of the last press that showed the toast. Its start value of 0 makes the first
     * press always show the toast, because now - 0 is far above 2000.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding has to happen before setupFragments, because selectTab writes to taba through
        // tabd.
        ButterKnife.bind(this);

        setupFragments();
        startService(new Intent(getApplicationContext(), RemindService.class));
        DensityUtils.init(this);
    }

    private void setupFragments() {
        UserInfo uinfo = MyApplication.getInstance().getLocalUserProfile();
        // The birth info screen is only queued here, and setup goes on regardless; its result
        // arrives later in onActivityResult.
        if (uinfo == null || !uinfo.hasBirthInfo()) {
            Intent i = new Intent();
            i.setClass(this, BirthInfoActivity.class);
            startActivityForResult(i, 0);
        }
        BaseFragment fragmenta = OneFragment.newInstance();
        fragmenta.setTabIndex(tabIndexA);
        BaseFragment fragmentb = TwoFragment.newInstance();
        fragmentb.setTabIndex(tabIndexB);
        BaseFragment fragmentc = ThreeFragment.newInstance();
        fragmentc.setTabIndex(tabIndexC);
        BaseFragment fragmentd = FourFragment.newInstance();
        fragmentd.setTabIndex(tabIndexD);
        // The list is cleared first so that a repeated call does not leave duplicate entries.
        fragments.clear();
        fragments.add(fragmenta);
        fragments.add(fragmentb);
        fragments.add(fragmentc);
        fragments.add(fragmentd);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tabs restored from saved state (after a rotation, say) are dropped, so the container
        // holds these four only.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container)
                transaction.remove(f);
        }
        for (Fragment f : fragments) {
            transaction.add(R.id.container, f);
        }
        // The commit is scheduled rather than run at once. The show/hide transaction from
        // selectTab is queued after it, so it acts on fragments that are already added.
        transaction.commit();
        selectTab(firstTabIndex);
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms gives
        // 1500, which is not above 2000, so the app exits. A press at 12500 ms instead gives 2500,
        // which shows the toast again.
        if (now - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = now;
        } else {
            try {
                // The callback ends the whole process. If the SDK call throws, the trace is
                // printed and the activity stays open.
                GameCenterSDK.getInstance().onExit(MainActivity.this, new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        AppUtil.exitGameProcess(MainActivity.this);
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public Drawable loadTabDrawable(int resId) {
        // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
        // icon would have zero size.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//设置大小
        return drawable;
    }

    @OnClick(R.id.taba)
    public void tabA() {
        selectTab(tabIndexA);
    }

    @OnClick(R.id.tabb)
    public void tabB() {
        selectTab(tabIndexB);
    }

    @OnClick(R.id.tabc)
    public void tabC() {
        selectTab(tabIndexC);
    }

    @OnClick(R.id.tabd)
    public void tabD() {
        selectTab(tabIndexD);
    }

    /**
     * Recolours all four tabs and swaps their icons. For example, position 2 gives tabc the colour
     * #5ecfce and tabbarc_after, while the others get #b8b8b8 and their plain icons. Every
     * fragment gets onSelected or onUnselected on each call, even when the same tab is selected
     * again.
     */
    private void selectTab(int position) {
        int selected = Color.parseColor("#5ecfce");
        int notSelected = Color.parseColor("#b8b8b8");
        taba.setTextColor(position == tabIndexA ? selected : notSelected);
        tabb.setTextColor(position == tabIndexB ? selected : notSelected);
        tabc.setTextColor(position == tabIndexC ? selected : notSelected);
        tabd.setTextColor(position == tabIndexD ? selected : notSelected);
        taba.setCompoundDrawables(null, loadTabDrawable(position == tabIndexA ? R.drawable.tabbara_after : R.drawable.tabbara), null, null);
        tabb.setCompoundDrawables(null, loadTabDrawable(position == tabIndexB ? R.drawable.tabbarb_after : R.drawable.tabbarb), null, null);
        tabc.setCompoundDrawables(null, loadTabDrawable(position == tabIndexC ? R.drawable.tabbarc_after : R.drawable.tabbarc), null, null);
        tabd.setCompoundDrawables(null, loadTabDrawable(position == tabIndexD ? R.drawable.tabbard_after : R.drawable.tabbard), null, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (BaseFragment fragment : fragments) {
            if (fragment.getTabIndex() == position) {
                transaction.show(fragment);
                fragment.onSelected();
            } else {
                transaction.hide(fragment);
                fragment.onUnselected();
            }
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used for the birth info screen in setupFragments.
        switch (requestCode) {
            case 0:
                // The refresh happens only when the birth info screen reports success. The cast
                // relies on index 0 holding the OneFragment.
                if(RESULT_OK == resultCode){
                    ((OneFragment)fragments.get(tabIndexA)).refresh();
                }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is kept paired with the activity lifecycle through onResume and
        // onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
