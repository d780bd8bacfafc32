/*
 * Home tab fragment that shows the user's profile card, the reminder time and red-dot hints for
 * the chat, my-ask and consult entries, with click handlers that open other screens. Several paths
 * update the hints: EventBus events, a login broadcast, tab selection and onResume, which copies
 * MsgService's total unread count into notice 13 before refreshing. Tapping an entry clears its
 * count and hides its hint. A rotating clover animation runs while the tab is selected and is
 * cancelled on unselect and destroy. onCreateView registers the broadcast receiver and EventBus,
 * and onDestroy undoes both.
 */
package com.evnozo.Interlocution.fragement;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.evnozo.Interlocution.BirthInfoActivity;
import com.evnozo.Interlocution.CareListActivity;
import com.evnozo.Interlocution.CenterAskOtherActivity;
import com.evnozo.Interlocution.ChatMessageActivity;
import com.evnozo.Interlocution.CouponNoLogActivity;
import com.evnozo.Interlocution.FateTestActivity;
import com.evnozo.Interlocution.LoginActivity;
import com.evnozo.Interlocution.LuckyRemindActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.SettingActivity;
import com.evnozo.Interlocution.UserQuestionActivity;
import com.evnozo.Interlocution.WalletActivity;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.EventChecker;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.utils.AvatarTransformation;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FourFragment extends BaseHomeFragment {

    /**
     * Shows the reminder time formatted by formatMinutes, or the closed label when reminders are
     * off; refreshed in onResume.
     */
    @BindView(R.id.remindTime)
    TextView remindTime;


    /**
     * Red-dot hints: chat follows notice count 11, my-ask follows the PrefUtils my-ask count, and
     * consult follows notice count 13; each is hidden at zero.
     */
    @BindView(R.id.tv_chat_hint)
    TextView tvChatHint;
    @BindView(R.id.tv_myask_hint)
    TextView tvMyaskHint;
    @BindView(R.id.myconsult)
    LinearLayout myconsult;
    @BindView(R.id.tv_myconsult_hint)
    TextView tvConsultHint;


    public static FourFragment newInstance() {
        return new FourFragment();
    }

    /**
     * EventBus delivers ApiResponse events here; only the two tags below are handled, and any
     * other event is ignored.
     */
    @Subscribe
    public void onEvent(ApiResponse event) {
        // Skips all hint updates while the host activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }
        if (EventChecker.matches(event, "maintab_update_giftdot")) {
            int count = PrefUtils.getMyAskCount(getActivity());
            tvMyaskHint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            count = MyApplication.getInstance().getNoticeCount(11);
            tvChatHint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        } else if (EventChecker.matches(event, "REDDOT_MYCONSULT")) {
            refreshConsultHint();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_four, null);
        ButterKnife.bind(this, v);

        // EventBus throws if this object is already registered, so swallowing the exception lets a
        // repeated onCreateView on the same instance continue.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {
        }
        // The receiver listens only for the login action, so the chat hint is re-read after a
        // login broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.octinn.login");

        getActivity().registerReceiver(receiver, intentFilter);

        return v;
    }
    /**
     * The care list needs a logged-in user; otherwise a toast asks the user to log in and the
     * login screen opens instead.
     */
    @OnClick({R.id.LayoutCare})
    public void IntentToCare(){
    	if(MyApplication.getInstance().isLoggedIn()){
			Intent intent=new Intent(getActivity(),CareListActivity.class);
			startActivity(intent);
    	}else{
    		Toast toast = Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT);
    		toast.show();
    		VdsAgent.showToast(toast);
    		Intent intent=new Intent(getActivity(),LoginActivity.class);
    		startActivity(intent);
    	}
    }
    @OnClick({R.id.LayoutRemind})
    public void IntentToRemind(){
    	Intent intent=new Intent(getActivity(),LuckyRemindActivity.class);
    	getActivity().startActivity(intent);
    }
    
    /**
     * The profile card opens BirthInfoActivity with type 1 when the user is logged in, and the
     * login screen otherwise.
     */
    @OnClick({R.id.card})
    public void loginOrNot(){
    	if(MyApplication.getInstance().isLoggedIn()){
			Intent intent=new Intent();
			intent.setClass(getActivity(), BirthInfoActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
    	}else{
			Intent intent=new Intent(getActivity(),LoginActivity.class);
			startActivity(intent);
    	}
    }

    @OnClick({R.id.LayoutTools})
    public void IntentToTools() {
		Intent intent=new Intent();
		intent.setClass(getActivity(), FateTestActivity.class);
		startActivity(intent);
    }

    @OnClick({R.id.LayoutSetting})
    public void IntentToSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the store listing for this package; if no app handles market: URIs, startActivity
     * throws ActivityNotFoundException, and its message is shown in a toast.
     */
    @OnClick({R.id.LayoutApp})
    public void IntentToApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Clears notice 13 and refreshes the hint at once, without waiting for onResume; onResume
     * later rewrites 13 from the unread message total.
     */
    @OnClick({R.id.myconsult}) 
    public void gotoMyConsult(){
        startActivity(new Intent(getContext(), CenterAskOtherActivity.class));
    	MyApplication.getInstance().clearNotice(13);
    	refreshConsultHint();
    }
    
    private void refreshConsultHint() {
    	int count = MyApplication.getInstance().getNoticeCount(13);
    	tvConsultHint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTabReset() {
        super.onTabReset();
    }

    /**
     * Runs when this tab becomes current: it restarts the clover spin and refreshes the consult
     * and chat hints, while the my-ask hint changes only through onEvent and gotoAsk.
     */
    @Override
    public void onSelected() {
        super.onSelected();
        startCloverAnimation();
        refreshConsultHint();
        int count = MyApplication.getInstance().getNoticeCount(11);
		tvChatHint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Splits minutes into hours and minutes, e.g. 125 gives 2 and 5, so "2时5分", and 60 gives
     * "1时0分"; -1 yields an empty string.
     */
    public String formatMinutes(int min) {
        if (min == -1) {
            return "";
        }
        int h = min / 60;
        int m = min % 60;
        return h + "时" + m + "分";
    }

    @BindView(R.id.info1)
    TextView info1;
    @BindView(R.id.info2)
    TextView info2;
    /**
     * Bound to the layout's baby view, which shows either the loaded avatar or the default
     * picture.
     */
    @BindView(R.id.baby)
    ImageView avatar;

    @Override
	public void onResume() {
		super.onResume();
		refreshUserInfo();
		refreshRemindTime();
		// The unread total must be stored as notice 13 before refreshConsultHint reads it;
		// reversing the two steps would show the previous count.
		int totalUnreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
		MyApplication.getInstance().setNoticeCount(13, totalUnreadCount);
		refreshConsultHint();
		// The analytics page timing under the name four starts here and ends in onPause.
		MobclickAgent.onPageStart("four");
	}

    @Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("four");
	}
    private void refreshRemindTime() {
        boolean open = PrefUtils.isRemindOpen();
        int min = PrefUtils.getRemindMinutes();
        remindTime.setText(open ? formatMinutes(min) : "关闭中");
    }

    /**
     * Logged in: the name plus a gender sign (♂ for gender 1, ♀ for any other value), the birth
     * label and detail joined by |, and the avatar loaded by Glide with the baby drawable as
     * placeholder. An incomplete profile replaces the name line with a prompt and hides the birth
     * line. Logged out: sign-up text, the default picture as background and no image.
     */
    private void refreshUserInfo() {
        if (MyApplication.getInstance().isLoggedIn()) {
        	final UserInfo u = MyApplication.getInstance().getLocalUserProfile();
            info1.setText(u.getName() + (u.getGender() == 1 ? " ♂" : " ♀"));
            info2.setText(u.getBirthLabel() + "|" + u.getBirthDetail());
            // Clears the background so the default picture set by the logged-out branch does not
            // show behind the loaded avatar.
            avatar.setBackgroundResource(0);
            //加载头像
            Glide.with(getActivity())
            .load(u.getAvatar()) // 设置图片的URL地址
            .transform(new AvatarTransformation(getActivity()))
            .placeholder(R.drawable.baby) // 在图片加载过程中显示的占位图
            .into(avatar);

			// Runs after info1 is set, so an incomplete profile overwrites the name line.
			if (DensityUtils.isProfileComplete()) {
				//赋生辰值
				info2.setVisibility(View.VISIBLE);
			} else{
				info1.setText("请完善资料");	
				info2.setVisibility(View.GONE);
			}
        } else {
            info1.setText("注册/登录");
            info2.setText("你的运势小顾问");
            // Drops any avatar bitmap left from an earlier login and shows the default picture as
            // the background.
            avatar.setBackgroundResource(R.drawable.baby);
            avatar.setImageBitmap(null);
        }
    }

	/**
	 * Stops the endless spin when the tab is left; onSelected creates a fresh animator next time.
	 */
	@Override
	public void onUnselected() {
		super.onUnselected();
		if (cloverAnimator != null) {
			cloverAnimator.cancel();
		}
	}

	/**
	 * Clears notice 11 and hides the hint right away, consistent with the chat-count checks in
	 * onEvent, onSelected and the receiver.
	 */
	@OnClick(R.id.mychat)
	public void gotoChat() {
		Intent intent = new Intent(getContext(), ChatMessageActivity.class);
        getContext().startActivity(intent);
		MyApplication.getInstance().clearNotice(11);
		tvChatHint.setVisibility(View.GONE);
	}
	
	/**
	 * Logs a coupon action for analytics, then opens the wallet for logged-in users or the
	 * logged-out coupon screen; FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on
	 * top.
	 */
	@OnClick(R.id.layout_wallet)
	public void gotoWallet() {
		MobclickAgent.onEvent(MyApplication.getInstance().getApplicationContext(), "tab_center_action", "coupon");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if (MyApplication.getInstance().isLoggedIn()) {
			intent.setClass(getActivity(), WalletActivity.class);
        } else {
			intent.setClass(getActivity(), CouponNoLogActivity.class);
        }
        startActivity(intent);
    }

	/**
	 * Resets the stored my-ask count to zero, the same count onEvent reads, so later giftdot
	 * events keep the hint hidden until the count rises.
	 */
	@OnClick(R.id.myask)
	public void gotoAsk() {
		Intent intent = new Intent(getContext(), UserQuestionActivity.class);
        getContext().startActivity(intent);
		PrefUtils.setMyAskCount(getActivity(), 0);
		tvMyaskHint.setVisibility(View.GONE);
	}

	/**
	 * Holds at most one clover animator; it is replaced in startCloverAnimation and cancelled on
	 * unselect and destroy.
	 */
	private ObjectAnimator cloverAnimator;

	/**
	 * Needs the fragment's view to exist, because it finds the clover through getView(). Any
	 * previous animator is cancelled first so repeated selections do not stack spins; each turn
	 * goes from 0 to 360 degrees over 10000 ms and repeats forever.
	 */
	private void startCloverAnimation() {
		ImageView clover = getView().findViewById(R.id.clover);
		if (cloverAnimator != null) {
			cloverAnimator.cancel();
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(clover, "rotation", 0.f, 360.0f);
		cloverAnimator = animator;
		animator.setDuration(10000);
		animator.setRepeatCount(ObjectAnimator.INFINITE);
		animator.start();
	}

    /**
     * Reacts only to the login action; it re-reads notice 11 and shows or hides the chat hint.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (getActivity().isFinishing()) {
                return;
            }
            if (intent.getAction().equals("com.octinn.login")) {
            	int count = MyApplication.getInstance().getNoticeCount(11);
				tvChatHint.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            }
        }
    };
    
    /**
     * Cancels the animator and undoes both registrations; any exception from unregistering, such
     * as for a receiver that was never registered, is swallowed.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		if (cloverAnimator != null) {
			cloverAnimator.cancel();
		}
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiver);
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
            }
        }
	}
}
