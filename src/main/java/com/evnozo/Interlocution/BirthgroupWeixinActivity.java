/*
 * Guides the user through linking a WeChat account and then following a public account, switching
 * the screen between a bind prompt and a follow prompt depending on whether the current user
 * already has a WeChat binding. Tapping the bind row sends a WeChat auth request. The resulting
 * code arrives through a locally registered broadcast, is exchanged for a token and open id, and
 * is bound to the user on the server, after which the saved account is updated and subscription
 * status is queried. The follow prompt runs a short countdown, copies the account name to the
 * clipboard and launches WeChat, and later resumes recheck the subscription and close the screen
 * once it is confirmed.
 */
package com.evnozo.Interlocution;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.entity.BirthBinding;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.GroupJoinState;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthgroupWeixinActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvGuide, tvConcern;
	private LinearLayout llWeixinBound, llCreateGroup;
	private Button btCreateGroup;
	private IWXAPI wxApi;
	private Dialog waitDialog, countdownDialog;
	private ImageView loadingImage;
	/**
	 * Remaining countdown ticks; decremented at the start of each showCountdownDialog call and
	 * reset to 3 when the countdown reaches zero.
	 */
	private int countdownSeconds = 3;
	/**
	 * Set once the countdown has launched WeChat; from then on every onResume queries the
	 * subscription status, since nothing in this activity clears it.
	 */
	private boolean weixinOpened;
	private TextView tvTitle, tvDescription, tvCountdown;
	/**
	 * Receives the auth code carried by the broadcast action registered in onCreate and hands it
	 * to the token exchange; it stays registered for the activity's whole lifetime and is
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver weixinReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			VdsAgent.onBroadcastReceiver(this, context, intent);
			if (intent == null)
				return;

			String code = intent.getStringExtra("code");
			requestWeixinToken(code);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthgroup_weixin);
		setTitle("开启生日群黑科技");

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		// From API 33 a runtime receiver must declare its export state, so it is registered as not
		// exported; older versions instead require senders to hold a permission named after this
		// package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(weixinReceiver, new IntentFilter("com.octinn.weixin"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(weixinReceiver, new IntentFilter("com.octinn.weixin"),
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		tvGuide = (TextView) findViewById(R.id.tv_guide_wx);
		tvConcern = (TextView) findViewById(R.id.tv_concern_wx);
		llWeixinBound = (LinearLayout) findViewById(R.id.ll_weixin_bound);
		llCreateGroup = (LinearLayout) findViewById(R.id.ll_create_group);
		btCreateGroup = (Button) findViewById(R.id.bt_create_group);

		tvConcern.setOnClickListener(this);
		llWeixinBound.setOnClickListener(this);
		btCreateGroup.setOnClickListener(this);
		// Must run after the views are looked up, because it toggles their visibility.
		refreshBindState();
	}

	/**
	 * Shows either the bind row or the follow text plus create-group button, depending on whether
	 * a WeChat binding exists, and logs a view event under the matching name; bindAccount calls it
	 * again after a successful bind.
	 */
	public void refreshBindState()
	{
		BirthBinding wxBinding = findBinding(BirthBinding.TYPE_WEIXIN);
		if (wxBinding == null)
		{
			DensityUtils.onEvent(this, "birthgroup_bang","view");
			tvGuide.setText(Html.fromHtml("绑定微信<br/>即可创建生日群<br/>获取微信群好友生日"));
			tvConcern.setVisibility(View.GONE);
			llWeixinBound.setVisibility(View.VISIBLE);
			llCreateGroup.setVisibility(View.GONE);
		}
		else
		{
			DensityUtils.onEvent(this, "birthgroup_guan", "view");
			tvGuide.setText(Html.fromHtml("关注微信公众号<br/>好友生日快来时会收到微信提醒"));
			tvConcern.setVisibility(View.VISIBLE);
			llWeixinBound.setVisibility(View.GONE);
			llCreateGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the server for the follow status; only a non-empty payload whose subscribe field equals
	 * 1 produces a toast and closes the screen, otherwise the screen stays as is. Errors and JSON
	 * failures only hide the loading indicator.
	 */
	public void checkSubscription()
	{
		ApiClient.getSubscribeStatus(new ApiCallback<ApiResponse>() {
			@Override
			public void onSuccess(int status, ApiResponse response) {
				dismissLoading();
				// The callback can arrive after the activity began finishing, so no toast or
				// finish happens then.
				if (isFinishing())
					return;

				if (response != null && response.getData().length() > 0) {
					boolean isConcerned = false;
					try {
						JSONObject obj = new JSONObject(response.getData().toString());
						isConcerned = (obj.optInt("subscribe") == 1 ? true : false);
						if (isConcerned)
						{
							showToast("关注公众号成功");
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(ApiException exception) {
				dismissLoading();
			}

			@Override
			public void onStart() {
				showLoading();
			}
		});
	}
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// The follow text starts the countdown, the bind row starts WeChat authorization, and the
		// create-group button only logs an event and closes this screen.
		switch (v.getId())
		{
			case R.id.tv_concern_wx:
				DensityUtils.onEvent(this, "birthgroup_guan","click");
				showCountdownDialog();
				break;
			case R.id.ll_weixin_bound:
				startWeixinBind();
				break;
			case R.id.bt_create_group:
				DensityUtils.onEvent(this, "birthgroup_guan", "creat");
				finish();
				break;
			default:
				break;
		}
	}

	private void startWeixinBind() {
		DensityUtils.onEvent(this, "birthgroup_bang","click");

		// Both checks return before any request is sent, so no wait dialog appears when offline or
		// when WeChat is not installed.
		if (!ApiClient.isNetworkAvailable(BirthgroupWeixinActivity.this))
		{
			showToast("没有连接网络");
			return;
		}
		if(!isWeixinInstalled())
		{
			showToast("尚未安装微信");
			return;
		}

		// The auth result comes back asynchronously through the broadcast receiver rather than
		// through this call; the wait dialog stays up until onResume dismisses it.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "bond";
		wxApi.sendReq(req);
		showWaitDialog();
	}

	/**
	 * Drives the countdown by calling itself. Each call decrements the counter and schedules a
	 * one-second check. Starting from 3, the first call leaves 2 while the dialog reads 3; a
	 * second later the title shows 2 and a second call leaves 1; then the title shows 1 and a
	 * third call leaves 0. The next check sees 0, copies the name, closes the dialog, resets to 3
	 * and opens WeChat one second later. The dialog is built only while it is null.
	 */
	public void showCountdownDialog()
	{
		if (countdownDialog == null)
		{
			countdownDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_countdown, null);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvDescription = (TextView) view.findViewById(R.id.tv_description);
			tvCountdown = (TextView) view.findViewById(R.id.tv_countdown);
			tvCountdown.setVisibility(View.GONE);

			tvTitle.setText("3秒后跳转到微信");
			tvDescription.setText(Html.fromHtml("1.上滑到顶部搜索栏<br/>2.粘贴或输入'塔罗牌情感问答'<br/>3.搜索公众号即可关注<br/>"));

			WindowManager.LayoutParams p = countdownDialog.getWindow().getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
			p.x = 0;
			p.y = 0;
			p.gravity = Gravity.CENTER;
			p.dimAmount = 0.5f;
			countdownDialog.getWindow().setAttributes(p);
			countdownDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			countdownDialog.setContentView(view);
			countdownDialog.setCanceledOnTouchOutside(true);
			countdownDialog.show();
			VdsAgent.showDialog(countdownDialog);
		}
		countdownSeconds--;
		// ticks once per second; at zero the account name is copied and Weixin is opened
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The clipboard gets the account name so the user can paste it into WeChat's
				// search, as the dialog's steps describe.
				if (countdownSeconds == 0)
				{
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						ClipData newText = ClipData.newPlainText("塔罗牌情感问答", "塔罗牌情感问答");
						myClipboard.setPrimaryClip(newText);
					} else {
						@SuppressWarnings("deprecation")
						ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
						clip.setText("塔罗牌情感问答");
					}

					// WeChat is launched one second after the clipboard write and dialog
					// dismissal. The jump is recorded and the flag is set even when the launch
					// throws, so the next resume still rechecks the subscription.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent();
								// Targets WeChat's launcher activity by explicit component;
								// NEW_TASK starts it in its own task.
								ComponentName cmp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setComponent(cmp);
								startActivity(intent);
							} catch (Exception x) {}
							PrefUtils.markWeixinJumped();
							weixinOpened = true;
						}
					},1000);

					// Clearing the reference lets the next countdown rebuild the dialog and its
					// views from scratch.
					countdownDialog.dismiss();
					countdownDialog = null;
					countdownSeconds = 3;
				}
				else
				{
					tvTitle.setText(countdownSeconds + "秒后跳转到微信");
					showCountdownDialog();
				}
			}
		}, 1000);
	}

	/**
	 * Reuses one dialog instance: the view, spinner animation and full-screen dimmed window layout
	 * are set up only on first creation, and later calls just show it again.
	 */
	public void showWaitDialog() {
		if (waitDialog == null) {
			waitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_wait, null);
			loadingImage = (ImageView) view.findViewById(R.id.iv_loading);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.anim_dialog_wait);
			loadingImage.startAnimation(animation);

			WindowManager.LayoutParams p = waitDialog.getWindow().getAttributes();
			p.width = WindowManager.LayoutParams.MATCH_PARENT;
			p.height = WindowManager.LayoutParams.MATCH_PARENT;
			p.x = 0;
			p.y = 0;
			p.gravity = Gravity.CENTER;
			p.dimAmount = 0.5f;
			waitDialog.getWindow().setAttributes(p);
			waitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			waitDialog.setContentView(view);
			waitDialog.setCanceledOnTouchOutside(true);
		}
		waitDialog.show();
		VdsAgent.showDialog(waitDialog);
	}
	/**
	 * Exchanges the auth code for an access token and open id; a null response, an empty value or
	 * an error ends the flow silently without any message.
	 */
	public void requestWeixinToken(String code) {
		ApiClient.getWeixinAccessToken(code, new ApiCallback<ApiResponse>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int status, ApiResponse response) {
				if (response == null) {
					return;
				}
				String acToken = response.getString("access_token");
				final String openId = response.getString("openid");

				if (StringUtils.isEmpty(acToken) || StringUtils.isEmpty(openId)) {
					return;
				}
				bindAccount(BirthBinding.TYPE_WEIXIN, openId, acToken, false);

			}

			@Override
			public void onError(ApiException exception) {
			}
		});
	}

	/**
	 * Binds the WeChat identity to the account on the server. A 409 error shows a confirmation
	 * whose positive button repeats the call with force set to true; other errors only hide
	 * loading. On success the binding is added to the in-memory current user and persisted, the
	 * screen switches to the follow prompt, and the subscription status is checked.
	 */
	public void bindAccount(final int type, final String openId,
							final String accessToken, boolean force) {
		ApiClient.bindAccount(type, openId, accessToken, force, new ApiCallback<ApiResponse>() {
			@Override
			public void onStart() {
				showLoading("请稍候...");
			}

			@Override
			public void onError(ApiException exception) {

				dismissLoading();
				if (exception.getCode() == 409) {
					DialogUtils.showDialog(BirthgroupWeixinActivity.this,
							"",
							exception.getMessage(),
							"修改",
							new ActionSheet.DialogClickListener() {

								@Override
								public void onClick(int which) {
									bindAccount(type, openId, accessToken, true);
								}
							}, "取消", null);
				}

			}

			@Override
			public void onSuccess(int status, ApiResponse response) {
				dismissLoading();
				Account2 me = MyApplication.getInstance().getCurrentUser();

				BirthBinding binding = new BirthBinding();
				binding.setType(type);
				binding.setOpenId("" + openId);
				binding.setAccessToken(accessToken);
				me.addBinding(binding);
				PrefUtils.saveAccount(getApplicationContext(), me);

				refreshBindState();
				checkSubscription();
			}

		});
	}

	private boolean isWeixinInstalled()
	{
		return GroupJoinState.getInstance(this).isWechatInstalled();
	}

	/**
	 * Returns the first binding of the given type on the current user, or null when there is no
	 * user, no bindings list, an empty list or no match.
	 */
	public BirthBinding findBinding(int type)
	{
		final Account2 user = MyApplication.getInstance().getCurrentUser();

		if(user == null) return null;

		final ArrayList<BirthBinding> bindings = user.getBindings();
		if (bindings == null || bindings.size() == 0) return null;

		for (BirthBinding b : bindings)
		{
			if (b.getType() == type)
				return b;
		}

		return null;
	}
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// The toolbar home button takes the same exit path as back, and the handled result is
		// reported to the analytics agent before returning.
		if (item.getItemId() == android.R.id.home) {
			exitPage();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the exit event is logged before the activity finishes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			exitPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs the back event under the bind or follow name, matching the state refreshBindState
	 * shows.
	 */
	public void exitPage()
	{
		if (findBinding(BirthBinding.TYPE_WEIXIN) == null)
			DensityUtils.onEvent(this, "birthgroup_bang", "back");
		else
			DensityUtils.onEvent(this, "birthgroup_guan", "back");
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from WeChat after the auth request lands here, so the wait dialog is closed;
		// loadingImage is non-null only once that dialog has been built.
		if (waitDialog != null && loadingImage != null) {
			waitDialog.dismiss();
			loadingImage.clearAnimation();
		}

		// Subscription is rechecked on resume once WeChat was opened to follow the account.
		if (weixinOpened)
			checkSubscription();
	}


	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(weixinReceiver);
		super.onDestroy();
	}
}
