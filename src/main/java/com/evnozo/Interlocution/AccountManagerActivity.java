/*
 * Shows the signed-in user's account page: id, phone, email, password row, Weibo and WeChat
 * bindings, identity certification and logout. onResume redraws every row from the application's
 * current user and, when a token exists, fetches the account from the server once, saves it, and
 * then asks for the password status, which decides whether the password row offers to set or to
 * change a password. Binding starts with an SDK authorization (a Weibo listener, or a WeChat code
 * delivered by local broadcast) and then calls bindAccount. Unbinding goes through a confirmation
 * dialog and unbindAccount. Both update the shared user field, save it, and call onResume again to
 * redraw.
 */
package com.evnozo.Interlocution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.LoginResponse;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.entity.BirthBinding;
import com.evnozo.Interlocution.entity.RemoteUserInfo;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.sns.SnsClientFactory;
import com.evnozo.Interlocution.sns.SnsHandler;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.ActionSheet.DialogClickListener;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.GuideHelper;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.ThemeUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class AccountManagerActivity extends BaseActivity {

	TextView accountIdText;
	TextView accountPhoneText;
	TextView accountPhoneNameText;
	TextView accountEmailText;
	TextView accountEmailNameText;

	TextView weiboNameText;
	TextView weiboButton;
	TextView weixinNameText;
	TextView weixinButton;

	LinearLayout changePasswordLayout;
	LinearLayout payPasswordLayout;
	Button logoffButton;
	/**
	 * Current account, reloaded by refreshAccountViews; the bind, unbind and password callbacks
	 * read or edit this object and save it back.
	 */
	Account2 user;

	IWXAPI wxApi;

	private TextView passwordHintText;

	private com.sina.weibo.sdk.auth.sso.SsoHandler weiboSsoHandler;
	private WbShareHandler weiboShareHandler;
	/**
	 * Passed only to startActivityForResult for the set-password screen; onActivityResult's
	 * parameter of the same name hides it, and the branch there tests for 0.
	 */
	private final int requestCode = 1;
	/**
	 * Becomes true after the first successful server fetch, so later onResume calls skip the
	 * request; nothing in this class resets it.
	 */
	boolean userInfoLoaded = false;
	String pageName = "AccountManagerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window and the inflated layout use it.
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(com.evnozo.Interlocution.R.layout.user_manager_layout);

		this.setTitle("我的帐号");
		// Kept so activity results can be forwarded to it and, after a Weibo unbind, its session
		// can be logged out.
		snsHandler = SnsClientFactory.create(this, 0);

		// The WeChat API object is created and registered once here; the bind button later sends
		// its authorization request through it.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");

		// The WeChat authorization result comes back to this screen only as this broadcast,
		// carrying a "code" extra.
		IntentFilter weixinFilter = new IntentFilter("com.octinn.weixin");
		// From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED limits this receiver to
		// broadcasts from within this app; below it, this app's signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(weixinReceiver, weixinFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(weixinReceiver, weixinFilter,
					getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// All views are looked up here, before onResume, which relies on them being set.
		initViews();
	}

	private final BroadcastReceiver weixinReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent is dropped; an intent without the extra still passes a null code on to
			// handleWeixinCode.
			if (intent == null) {
				return;
			}
			String code = intent.getStringExtra("code");
			handleWeixinCode(code);
		}

	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(weixinReceiver);
		super.onDestroy();
	}

	public void initViews() {
		payPasswordLayout=(LinearLayout)findViewById(R.id.changeEardPsd);
		payPasswordLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent();
				i.setClass(AccountManagerActivity.this, WebBrowserActivity.class);
				// The pay password is managed in a web page opened in the in-app browser.
				i.putExtra("url", "https://pay.example/account/pay_password");
				// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from triggering onUserLeaveHint
				// on this activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(i);
			}
		});

		accountIdText = (TextView) findViewById(R.id.account_id);
		accountPhoneText = (TextView) findViewById(R.id.account_phone);
		accountPhoneNameText = (TextView) findViewById(R.id.accountPhoneName);
		accountEmailText = (TextView) findViewById(R.id.account_email);
		accountEmailNameText = (TextView) findViewById(R.id.accountEmailName);

		weiboNameText = (TextView) findViewById(R.id.accountSinaName);
		weiboButton = (TextView) findViewById(R.id.account_sina);

		weixinNameText = (TextView) findViewById(R.id.accountWeixinName);
		weixinButton = (TextView) findViewById(R.id.account_weixin);

		changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
		logoffButton = (Button) findViewById(R.id.logoff);
		findViewById(R.id.certifyLayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						checkCertify();
					}
				});
	}

	/**
	 * Checks login, then asks the server for the certification state: "0" opens the certification
	 * screen, "1" shows a completed toast, and any other value or an error only dismisses the
	 * loading indicator.
	 */
	private void checkCertify() {
		if (!isLoggedIn()) {
			showToast("请先登录");
			return;
		}
		ApiClient.getCertifyState(new ApiCallback<ApiResponse>() {

			@Override
			public void onStart() {
				showLoading();
			}
			
			@Override
			public void onSuccess(int statusCode, ApiResponse response) {
				dismissLoading();
				// The response may arrive after the activity has started finishing, so no new
				// screen is opened then.
				if (isFinishing() || response == null) {
					return;
				}
				String state = response.getString("certify_state");
				if ("0".equals(state)) {
					Intent intent = new Intent();
					intent.setClass(AccountManagerActivity.this,
							UserCertifyActivity.class);
					startActivity(intent);
				} else if ("1".equals(state)) {
					showToast("已完成认证");
				}
			}
			
			@Override
			public void onError(ApiException e) {
				dismissLoading();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart(pageName);
        // Rows are drawn from local data first, so they appear even before or without the network
        // fetch.
        refreshAccountViews();
		// Without a stored token, the password and pay-password rows are hidden and no fetch is
		// made.
		if (!ApiClient.hasToken(getApplicationContext())) {
			hideAccountSections();
			return;
		}
		refreshUserInfo();
	}

	private void hideAccountSections() {
		changePasswordLayout.setVisibility(View.GONE);
		payPasswordLayout.setVisibility(View.GONE);
	}

	/**
	 * A null response or a finishing activity leaves userInfoLoaded false, so the next onResume
	 * tries again; errors are ignored, and the cached data stays on screen.
	 */
	public void refreshUserInfo() {
		if (!isLoggedIn() || userInfoLoaded)
			return;
		ApiClient.getAccountInfo(PrefUtils.getToken(getApplicationContext()), new ApiCallback<LoginResponse>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, LoginResponse response) {
				if (response == null || isFinishing())
					return;
				userInfoLoaded = true;
				PrefUtils.saveAccount(getApplicationContext(),
						response.getAccount());// 更新用户信息
				refreshAccountViews();
				// The password query runs only after the views are redrawn, because
				// showSetPasswordHint reads the user field that refreshAccountViews reloads.
				queryPasswordStatus();
			}
			
			@Override
			public void onError(ApiException e) {
				
			}
		});
	}

	/**
	 * Chooses what the password row opens: true only after the server reports status 1, otherwise
	 * false. It is also sent to the set-password screen as the passwordStatus extra.
	 */
	private boolean passwordSet = false;

	private void showModifyPassword() {
		passwordSet = true;
		passwordHintText = (TextView) findViewById(R.id.passwordHint);
		passwordHintText.setText("修改密码");
		changePasswordLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * A status of 1 shows the change option; an empty status, any other number or an error shows
	 * the set option. For example, "0" parses to 0 and leads to showSetPasswordHint.
	 */
	private void queryPasswordStatus() {
		ApiClient.getStatus("password", new ApiCallback<ApiResponse>() {
			
			@Override
			public void onSuccess(int statusCode, ApiResponse response) {
				String status = response.getString("status");
				if (StringUtils.isEmpty(status)) {
					showSetPasswordHint();
				} else {
					if (Integer.valueOf(status) == 1) {
						showModifyPassword();
					} else {
						showSetPasswordHint();
					}
				}
			}
			
			@Override
			public void onError(ApiException e) {
				showSetPasswordHint();
			}
			
			@Override
			public void onStart() {
				
			}
		});
	}

	/**
	 * Clears passwordSet first, then decides visibility from the user field, so that field must
	 * already be loaded by refreshAccountViews.
	 */
	public void showSetPasswordHint() {
		passwordSet = false;
		
		if (!user.hasPhone()&&(TextUtils.isEmpty(user.getEmail())
				|| user.getEmailStatus() != 1)) {
			// 没有手机号，也没有激活邮箱
			changePasswordLayout.setVisibility(View.GONE);
		} else {
			// 需要设置
			 passwordHintText = (TextView) findViewById(R.id.passwordHint);
			changePasswordLayout.setVisibility(View.VISIBLE);
			passwordHintText.setText("设置密码");
		}
	}

	/**
	 * Redraws every row from the application's current user and attaches fresh click listeners
	 * each time, so each row's action matches the latest binding and verification state.
	 */
	public void refreshAccountViews() {
		// 刷新用户信息
		user = MyApplication.getInstance().getCurrentUser();
		accountIdText.setText(user.getUid() + "");
		// With a phone, the row shows the number followed by a change-binding label; without one,
		// it shows a bind prompt.
		accountPhoneText.setText(Html.fromHtml(user.hasPhone()? user.getPhone() + "   "+"修改绑定":"绑定手机号"));
		accountPhoneText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user field is read at click time. Type 3 goes to the change-phone screen,
                // and type 1 goes to phone registration for binding.
                if(user.hasPhone()){//有手机号
                	Intent intent = new Intent();
				     intent.setClass(AccountManagerActivity.this, NewPhoneRegistActivity.class);
				     intent.putExtra("type", 3);
				     startActivity(intent);
                }else{
					Intent intent = new Intent();
					intent.setClass(AccountManagerActivity.this,
									RegisterByPhoneActivity.class);
					intent.putExtra("type", 1);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
                }
            }
        });

		// The email row has three states, each sending VerifyEmailActivity a different type: 0
		// when no email is bound, 1 to change a verified email, and 2 to verify an unverified one.
		if (TextUtils.isEmpty(user.getEmail())) {
			accountEmailText.setText("去绑定邮箱");

			accountEmailText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(AccountManagerActivity.this,
							VerifyEmailActivity.class);
					intent.putExtra("type", 0);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					startActivity(intent);
				}
			});

		} else {
			if (user.getEmailStatus() == 1) {
				// 邮箱已经验证
				accountEmailText.setText("" + maskEmail(user.getEmail())+"   "+"更改绑定");
				accountEmailText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(AccountManagerActivity.this,
								VerifyEmailActivity.class);
						intent.putExtra("type", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						startActivity(intent);
					
                    }
                });
			} else {
				// 邮箱未验证，去验证
				accountEmailText.setText("" + maskEmail(user.getEmail())+"   "+"去验证");
				accountEmailText.setOnClickListener(new OnClickListener() {
	                    
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(AccountManagerActivity.this,
									VerifyEmailActivity.class);
							intent.putExtra("type", 2);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
						}
					});
			}
        }

		// 绑定信息
		ArrayList<BirthBinding> bindInfo = user.getBindings();

		// Only the first binding of each type counts. With none, the button offers binding in red;
		// otherwise the name shows the nickname when known, and the button offers unbinding in
		// grey.
		BirthBinding binding = findBindingByType(BirthBinding.TYPE_WEIBO,
				bindInfo);
		if (binding == null) {
			weiboNameText.setText("新浪微博");
			weiboButton.setText("绑定");
			weiboButton.setTextColor(getResources().getColor(R.color.red));

			weiboButton
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The SDK is installed with the app key, redirect URL and scope on
							// each click. The new SSO handler is kept in a field so
							// onActivityResult can hand it the authorization result.
							com.sina.weibo.sdk.WbSdk.install(
									AccountManagerActivity.this,
									new AuthInfo(AccountManagerActivity.this,
											"YOUR_WEIBO_APP_KEY", "http://redirect.example",
											"all"));
							
							com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken = com.sina.weibo.sdk.auth.AccessTokenKeeper
									.readAccessToken(AccountManagerActivity.this);
							weiboSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(
									AccountManagerActivity.this);
							weiboShareHandler = new WbShareHandler(
									AccountManagerActivity.this);

							// The share handler registers only when a stored token is still valid;
							// the authorization below runs either way.
							if (accessToken.isSessionValid()) {
								weiboShareHandler.registerApp();
							}
							weiboSsoHandler.authorize(
									new WbAuthListener() {

										@Override
										public void onSuccess(
												com.sina.weibo.sdk.auth.Oauth2AccessToken token) {
											// The Weibo uid and token go to bindAccount without
											// force; a conflict is handled there.
											bindAccount(BirthBinding.TYPE_WEIBO,
													token.getUid(),
													token.getToken(), false);

										}

										@Override
										public void cancel() {

										}

										@Override
										public void onFailure(WbConnectErrorMessage e) {
											showToast(e.getErrorCode() + ":" + e.getErrorMessage());
										}
									});

								}

						});
		} else {
			if (StringUtils.isEmpty(binding.getNickname()))
				weiboNameText.setText("新浪微博");
			else
				weiboNameText.setText("新浪微博（" + binding.getNickname() + "）");
			weiboButton.setText("解除绑定");
			weiboButton.setTextColor(getResources().getColor(R.color.grey));
			weiboButton.setOnClickListener(new UnbindClickListener(
					BirthBinding.TYPE_WEIBO, binding.getAccount()));
		}

		binding = findBindingByType(BirthBinding.TYPE_WEIXIN, bindInfo);
		if (binding == null) {
			weixinButton.setText("绑定");
			weixinNameText.setText("微信");
			weixinButton.setTextColor(this.getResources().getColor(R.color.red));
			weixinButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result is not handled here; this screen gets the code only through the
					// broadcast registered in onCreate.
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "bond";
					wxApi.sendReq(req);
				}
			});
		} else {
			if (StringUtils.isEmpty(binding.getNickname()))
				weixinNameText.setText("微信");
			else
				weixinNameText.setText("微信（" + binding.getNickname() + "）");
			weixinButton.setTextColor(this.getResources()
					.getColor(R.color.grey));
			weixinButton.setText("解除绑定");
			weixinButton.setOnClickListener(new UnbindClickListener(
					BirthBinding.TYPE_WEIXIN, binding.getAccount()));
		}

		// With a password set, the change screen opens and a click event is logged; otherwise the
		// set screen opens for a result with requestCode.
		changePasswordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (passwordSet) {
					DensityUtils.onEvent(AccountManagerActivity.this, "password_modify",
							"click");
					Intent intent = new Intent(AccountManagerActivity.this,
							NewChangePasswordActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountManagerActivity.this,
							ChangePasswordActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("passwordStatus", passwordSet);
					startActivityForResult(intent, requestCode);
				}
			}
		});

		logoffButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmLogout();
			}
		});
	}

	/**
	 * Scans the list in order and returns the first binding whose type matches; a null list, an
	 * empty list and no match all give null.
	 */
	public BirthBinding findBindingByType(int type,
			ArrayList<BirthBinding> bindinfoList) {
		if (null == bindinfoList || bindinfoList.size() == 0)
			return null;
		for (BirthBinding binding : bindinfoList) {
			if (binding.getType() == type)
				return binding;
		}
		return null;
	}

	/**
	 * 微信返回code
	 * 
	 * @param code
	 */
	public void handleWeixinCode(String code) {
		// Trades the code for an access token and openid through the server; if either is empty,
		// nothing is bound, and errors are silent.
		ApiClient.getWeixinAccessToken(code, new ApiCallback<ApiResponse>() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onSuccess(int statusCode, ApiResponse response) {
				if (response == null) {
					return;
				}
				String accessToken = response.getString("access_token");
				String openId = response.getString("openid");
				if (StringUtils.isEmpty(accessToken) || StringUtils.isEmpty(openId)) {
					return;
				}
				// The openid serves as the account and the access token as the token.
				bindAccount(BirthBinding.TYPE_WEIXIN, openId, accessToken, false);
			}
			
			@Override
			public void onError(ApiException e) {
				
			}
		});
	}

	/**
	 * On success, the binding is added to the local user, saved, and the page redrawn; WeChat
	 * bindings also fetch the profile. A 409 error shows the server's message and offers to repeat
	 * the same call with force set to true. Any other error only dismisses the loading indicator.
	 */
	public void bindAccount(final int type, final String account,
			final String token, final boolean force) {
		ApiClient.bindAccount(type, account, token, force, new ApiCallback<ApiResponse>() {
			
			@Override
			public void onStart() {
				showLoading("请稍候...");
			}
			
			@Override
			public void onSuccess(int statusCode, ApiResponse response) {
				dismissLoading();

				BirthBinding binding = new BirthBinding();
				binding.setType(type);
				binding.setAccount(account + "");
				binding.setToken(token);
				user.addBinding(binding);
				PrefUtils.saveAccount(
						getApplicationContext(), user);// 更新认证数据
				if (type == BirthBinding.TYPE_WEIXIN) {
					updateWeixinInfo(token, account);	
				}
				// Calling onResume directly redraws the rows and repeats the analytics page start;
				// the server fetch runs again only if it has not yet succeeded.
				onResume();
			}
			
			@Override
			public void onError(ApiException e) {
				dismissLoading();
				if (e.getCode() == 409) {
					// account conflict
					DialogUtils
							.showAlertDialog(AccountManagerActivity.this, "", e.getMessage(), "修改", new DialogClickListener() {

								@Override
								public void onClick(int arg0) {
									bindAccount(type, account, token, true);
								}
							}, "取消", null);
				}
			}
			
			
		});
	}
	
	/**
	 * Copies the WeChat avatar and name into the local profile only where those are empty, so
	 * existing values are kept, then stores the nickname on the matching binding. The callback
	 * parameter named user hides the field, hence AccountManagerActivity.this.user.
	 */
	private void updateWeixinInfo(final String token, String openId) {
		ApiClient.getWeixinUserInfo(token, openId, new ApiCallback<RemoteUserInfo>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, RemoteUserInfo user) {
				UserInfo info = MyApplication.getInstance().getLocalUserProfile();
				if (StringUtils.isEmpty(info.getAvatar())) {
					info.setAvatar(user.getAvatar());
				}
				if (StringUtils.isEmpty(info.getName())) {
					info.setName(user.getName());
				}
				BirthBinding weixinBinding = findBindingByType(BirthBinding.TYPE_WEIXIN,
						AccountManagerActivity.this.user.getBindings());
				if (weixinBinding != null) {
					weixinBinding.setNickname(user.getNickname());
					PrefUtils.saveAccount(AccountManagerActivity.this, AccountManagerActivity.this.user);
				}
				PrefUtils.saveUserInfo(MyApplication.getInstance().getApplicationContext(), info,true);
			}

			@Override
			public void onError(ApiException e) {
				showToast("获取微信呢称失败");
			}
		});
	}

	/**
	 * Builds the confirmation text from the binding type; an unknown type leaves the service name
	 * out. Confirming calls unbindAccount with the same values.
	 */
	public void confirmUnbind(final int type, final String account) {
		StringBuilder sb = new StringBuilder();
		sb.append("是否解除绑定");
		if (type == BirthBinding.TYPE_QQ) {
			sb.append("QQ");
		} else if (type == BirthBinding.TYPE_RENREN) {
			sb.append("人人");
		} else if (type == BirthBinding.TYPE_WEIBO) {
			sb.append("新浪微博");
		} else if (type == BirthBinding.TYPE_WEIXIN) {
			sb.append("微信");
		}
		sb.append("帐号");
		DialogUtils.showAlertDialog(this, "", sb.toString(), "解除绑定", new DialogClickListener() {
			
			@Override
			public void onClick(int index) {
				unbindAccount(type, account);
			}
		}, "取消", null);
	}

	public void confirmLogout() {
		DialogUtils.showConfirmDialog(this, "确认要退出登录吗? 退出登录后将不能备份生日到云端。", new DialogClickListener() {
			
			@Override
			public void onClick(int index) {
				logout();
			}
		});
	}

	/**
	 * The stored login is cleared before the guide screen starts, and GuideHelper.finishAll runs
	 * last.
	 */
	private void logout() {
		// 清除缓存信息
		PrefUtils.clearLogin(this);
		Intent intent = new Intent();
		intent.setClass(this, GuideForNew.class);
		startActivity(intent);
		GuideHelper.finishAll(AccountManagerActivity.this);
	}

	/**
	 * 解除绑定
	 * 
	 * @param type
	 * @param account
	 */
	public void unbindAccount(final int type, final String account) {
		// On success, the binding is removed and saved. For Weibo, the social session is also
		// logged out, and the files in the cache directory, the web cookies and the WebView
		// databases are deleted. Any error shows the server message with a button that opens phone
		// binding.
		ApiClient.unbindAccount(type, account, new ApiCallback<ApiResponse>() {
			
			@Override
			public void onStart() {
				showLoading("请稍候...");
			}
			
			@Override
			public void onSuccess(int statusCode, ApiResponse response) {
				dismissLoading();
				user.removeBinding(type);// 删除认证数据
				PrefUtils.saveAccount(getApplicationContext(), user);// 更新认证数据
				if (snsHandler != null
						&& type == BirthBinding.TYPE_WEIBO) {
					snsHandler.logout();
					File cacheDir = getApplicationContext().getCacheDir();
					 if (cacheDir != null && cacheDir.exists()
		                        && cacheDir.isDirectory()) {
		                    for (File item : cacheDir.listFiles()) {
		                        item.delete();
		                    }
		                    cacheDir.delete();
		                }
		                // CookieSyncManager.createInstance is called before CookieManager is used,
		                // which older platform versions need.
		                CookieSyncManager
		                        .createInstance(getApplicationContext());
		                CookieManager.getInstance().removeAllCookie();
		                Log.e("AccountManager", "delete the cookie");
		                getApplicationContext().deleteDatabase("webview.db");
		                getApplicationContext().deleteDatabase("webviewCache.db");
		                getApplicationContext()
		                        .deleteDatabase("webviewCookiesChromium.db");
				}
				// Same redraw path as after a bind.
				onResume();
			}
			
			@Override
			public void onError(ApiException e) {
				dismissLoading();
				DialogUtils.showAlertDialog(AccountManagerActivity.this, "", e.getMessage(), "去绑定手机号", new DialogClickListener() {

					@Override
					public void onClick(int arg0) {
						Intent intent = new Intent();
					     intent.setClass(AccountManagerActivity.this, RegisterByPhoneActivity.class);
					     intent.putExtra("type", 1);
					     intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				         intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				         startActivity(intent);
					}
				}, "取消", null);
			}
			
			
		});
	}

	public String maskEmail(String email) {
		String[] parts = email.split("@");
		if (parts.length == 1)
			return email;
		String head = parts[0];
		String tail = parts[1];
		return head.substring(0, 1) + "**" + "@" + tail;
	}

	/**
	 * Holds the type and account known when the row was drawn, so the confirmation targets the
	 * binding shown on screen.
	 */
	class UnbindClickListener implements View.OnClickListener {

		int type;
		String account;

		UnbindClickListener(int type, String account) {
			this.type = type;
			this.account = account;
		}

		@Override
		public void onClick(View v) {
			confirmUnbind(type, account);
		}
	}

	/**
	 * Every result is passed to both social handlers when they exist; a result with code 0 and
	 * RESULT_OK also calls GuideHelper.finishAll.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (snsHandler != null) {
			snsHandler.onActivityResult(requestCode, resultCode, data);
		}
		if (weiboSsoHandler != null) {
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (requestCode == 0 && resultCode == RESULT_OK) {
			GuideHelper.finishAll(AccountManagerActivity.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home arrow closes the same way as the back key.
		if (item.getItemId() == android.R.id.home) {
			closeWithResult();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		closeWithResult();
	}

	/**
	 * RESULT_OK is set only when the application reports no main activity; either way the activity
	 * finishes.
	 */
	public void closeWithResult() {
		if (!MyApplication.getInstance().hasMainActivity()) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Created in onCreate; the null checks in onActivityResult and unbindAccount guard its use.
	 */
	private SnsHandler snsHandler = null;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}
}
