/*
 * Runs the phone-verification step of login. It reads the phone, area code and social-login
 * details from the launching Intent, sends a first code at once, and then waits for the user to
 * type it. Each successful SMS or voice send stores the server's ticket, and the later login
 * request must carry that ticket. A 429 on an SMS send swaps the screen to an image challenge,
 * which has its own ticket. When the code boxes fill, loginType picks a social-account login (2)
 * or a plain code login (0), and both end in jumpToNext.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.LoginResponse;
import com.evnozo.Interlocution.network.JsonRequest;
import com.evnozo.Interlocution.utils.BitmapUtils;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.GuideHelper;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.view.CountDownViewForCode;
import com.evnozo.Interlocution.view.InputCodeView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Members used here but not declared here, such as fromStart, showLoading, showToast and
 * onLoginFinished, are inherited from LoginStackHelpActivity or its ancestors.
 */
public class AuthCodeActivity extends LoginStackHelpActivity {

    @BindView(R.id.phone)
    TextView phoneTv;
    @BindView(R.id.countDownView)
    CountDownViewForCode getCodeView;
    @BindView(R.id.imgCode)
    ImageView codeImg;
    @BindView(R.id.inputCode)
    InputCodeView inputCodeView;
    @BindView(R.id.tvAction)
    TextView tvAction;
    @BindView(R.id.inputImgCode)
    InputCodeView inputImgCode;
    @BindView(R.id.tvVoiceCode)
    TextView tvVoiceCode;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    private String areaCode;
    String phone;
    /**
     * Ticket from the latest successful SMS or voice send. Code entry does nothing while it is
     * empty, and both login requests send it.
     */
    String ticket;
    /**
     * Ticket of the current image challenge, set by requestImgCode. A filled image-code input is
     * ignored until it is set.
     */
    String imgTicket;
    /**
     * Set by sendVoiceCode. requestCode reads it only while sendCount is still 0.
     */
    private boolean codeSent;
    /**
     * Counts SMS sends started. Any value above 0 makes requestCode show the resend choice dialog
     * instead of sending directly.
     */
    private int sendCount = 0;
    @BindView(R.id.codeLayout)
    LinearLayout codeLayout;

    private final String logTag = "AuthCodeActivity";
    /**
     * Number of digits the server is asked to send. It is set only for loginType 0 and 2 and stays
     * 0 for other types.
     */
    private int codeLength;

    /**
     * Timer started from the voice-call tip. It is cancelled on restart, on voice-request failure
     * and in onDestroy.
     */
    private ResendCountDown countDownTimer;
    private int countdownSeconds = 30;

    String token;
    private int snsType;
    String snsId;
    /**
     * 2 selects the social-account login and 0 the plain code login. Any other value makes
     * verifyCode do nothing.
     */
    int loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authcode_layout);
        // Binding must come before initData, because initData uses the bound views and ends by
        // sending the first code.
        ButterKnife.bind(this);

        setTitle("");
        initData();
    }

    /**
     * Reads the Intent extras, wires the listeners on the back button, voice hint and both code
     * inputs, and then triggers the first send.
     */
    private void initData() {
        areaCode = getIntent().getStringExtra("areaCode");
        phone = getIntent().getStringExtra("phone");
        snsType = getIntent().getIntExtra("snsType", 0);
        token = getIntent().getStringExtra("token");
        snsId = getIntent().getStringExtra("snsId");
        loginType = getIntent().getIntExtra("type", 0);
        phoneTv.setText(phone);
        // Both handled types ask for 5 digits. For example, type 2 and type 0 both send codeLength
        // 5 to the SMS and voice requests.
        switch (loginType) {
            case 2:
                codeLength = 5;
                break;
            case 0:
                codeLength = 5;
                break;
        }
        // The formatted string is parsed as HTML, so the underlined, coloured part of the hint
        // renders that way.
        tvVoiceCode.setText(Html.fromHtml(HtmlFormatter.format(
                "收不到验证码？试试<u><font color='#FFDD17'>语音验证码</font></u>")));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        tvVoiceCode.setOnClickListener(new View.OnClickListener() {
            @Override @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showVoiceCallTip();
            }
        });
        // Called when the code boxes report completion. A partial code, or no ticket because no
        // send has succeeded yet, stops before any login request.
        inputCodeView.setOnListener(new InputCodeView.OnCompleteListener() {
            @Override
            public void onComplete() {
                Log.e("AuthCodeActivity", "onComplete: ");
                String code = inputCodeView.getCode();
                if (code.length() != inputCodeView.getNums()) {
                    return;
                }
                if (!TextUtils.isEmpty(ticket)) {
                    verifyCode(code);
                }
            }
        });
        // The image input follows the same rule. Only a full code with an image ticket present
        // goes to server verification.
        inputImgCode.setOnListener(new InputCodeView.OnCompleteListener() {

            @Override
            public void onComplete() {
                final String code = inputImgCode.getCode();
                if (code.length() != inputImgCode.getNums()) {
                    return;
                }
                if (!TextUtils.isEmpty(imgTicket)) {
                    verifyImgCode(code,imgTicket);
                }
            }
        });
        // The first send is automatic. With sendCount 0 and codeSent false, requestCode sends an
        // SMS without an image code.
        requestCode();
    }

    @Override
    protected void onDestroy() {
        // Stops the pending timer so it does not outlive the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reached from the voice-code hint. Only the confirm button restarts the 30-second timer and
     * requests a voice code; cancel does nothing.
     */
    public void showVoiceCallTip() {
        DialogUtils.showConfirmDialog(this,
                HtmlFormatter.format("点击确认按钮之后，问问塔罗将通过电话告知您验证码，请注意接听来电"),
                "确认", new ActionSheet.DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        startCountDown();
                        requestVoiceCode();
                    }
                }, "取消", null);
    }

    /**
     * Resets the counter to 30 and replaces any running timer, so at most one timer ticks at a
     * time. For example, 30 × 1000 gives a 30000 ms timer with 1000 ms ticks.
     */
    public void startCountDown() {
        countdownSeconds = 30;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new ResendCountDown(countdownSeconds * 1000, 1000);
        countDownTimer.start();
    }

    /**
     * Unlike sendVoiceCode, this path leaves codeSent and the countdown view alone. On failure it
     * cancels the timer started by showVoiceCallTip instead.
     */
    public void requestVoiceCode() {
        ApiClient.requestVoiceCode(areaCode, phone, codeLength, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
                countDownTimer.cancel();
            }

            @Override
            public void onSuccess(int statusCode,ApiResponse response) {
                dismissLoading();
                if (response == null) {
                    showToast("出了点错，请重新发送");
                    countDownTimer.cancel();
                    return;
                }
                // On success the new ticket replaces the previous one, so a following login uses
                // the voice code's ticket.
                ticket = response.getString("ticket");
                showToast("验证码发送成功");
            }
        });
    }

    /**
     * Bound to clicks on the countdown view, and also called once from initData.
     */
    @OnClick(R.id.countDownView)
    public void requestCode() {
        // While the image challenge is visible, resending is refused until every image-code box is
        // filled.
        if (codeImg.getVisibility() == View.VISIBLE
                && inputImgCode.getVisibility() == View.VISIBLE) {

            if (inputImgCode.getCode().length() < inputImgCode.getNums()) {
                showToast("您的操作过于频繁，请输入正确的图形验证码后再点击重新发送");
                return;
            }
        }

        // From the second send on, the user chooses: the confirm button goes through sendVoiceCode,
        // which calls requestVoiceCode; the other button sends a plain SMS with no image code.
        if (sendCount > 0) {
            DialogUtils.showConfirmDialog(this,
                    HtmlFormatter.format("没有收到验证码？点击确认按钮后，问问塔罗将通过电话通知您验证码，请注意接听来电"),
                    "确定", new ActionSheet.DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            sendVoiceCode();
                        }
                    },HtmlFormatter.format("短信验证码"), new ActionSheet.DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            sendSmsCodeWithImage("", "");
                        }
                    });
            return;
        }

        if (codeSent) {
            sendVoiceCode();
        } else {
            sendSmsCodeWithImage("", "");
        }
    }

    /**
     * Sends an SMS code. Empty code and ticket_ mean no image challenge, while verifyImgCode
     * passes the solved image code and its ticket. The count rises and the countdown view starts
     * before the request, so a failed attempt still makes the next resend show the choice dialog.
     */
    public void sendSmsCodeWithImage(String code, String ticket_) {
        ++sendCount;
        getCodeView.start();
        ApiClient.requestSmsCode(phone, areaCode, codeLength, code, ticket_, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                // Callbacks can arrive after the activity began finishing. In that case they leave
                // the views untouched.
                if (isFinishing()) {
                    return;
                }
                // Any error resets the countdown view so the user can press resend again at once.
                getCodeView.reset();
                // 428: show the server's message, then fall back to the call-based code
                if (e.getCode() == 428) {
                    DialogUtils.showAlertDialog(AuthCodeActivity.this,
                            e.getMessage(), "确定", new ActionSheet.DialogClickListener() {
                                @Override
                                public void onClick(int which) {
                                    getCodeView.start();
                                    sendVoiceCode();
                                }
                            });
                } else if (e.getCode() == 429) {
                    // too many requests: an image code is required first
                    requestImgCode();
                } else {
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onSuccess(int statusCode,ApiResponse response) {
                dismissLoading();
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    showToast("出了点错，请重新发送");
                    getCodeView.reset();
                    return;
                }
                // Overwrites the earlier ticket, so the login always uses the ticket of the most
                // recent send.
                ticket = response.getString("ticket");
                showToast("验证码发送成功");
            }
        });
    }

    /**
     * Voice-call send used by the resend dialog, the 428 fallback and the codeSent branch. It
     * marks codeSent and starts the countdown view before the request.
     */
    public void sendVoiceCode() {
        codeSent = true;
        getCodeView.start();
        ApiClient.requestVoiceCode(areaCode, phone, codeLength, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException e) {
                // This checks isFinishing before dismissLoading, unlike the SMS path, so a
                // finishing activity skips the dismiss.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                showToast(e.getMessage());
                getCodeView.reset();
            }

            @Override
            public void onSuccess(int statusCode,ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (response == null) {
                    showToast("出了点错，请重新发送");
                    getCodeView.reset();
                    return;
                }
                ticket = response.getString("ticket");
                showToast("验证码发送成功");
            }
        });
    }

    /**
     * Runs on a 429 from the SMS request and on each tap of the image. The code-entry views are
     * swapped for the challenge before the request, so the challenge layout shows even if loading
     * the image fails.
     */
    @OnClick(R.id.imgCode)
    public void requestImgCode() {
        tvAction.setText("输入下方验证码");
        codeImg.setVisibility(View.VISIBLE);
        inputImgCode.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.GONE);
        inputCodeView.setVisibility(View.GONE);
        tvVoiceCode.setVisibility(View.GONE);
        ApiClient.requestImageCode(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
            }

            @Override
            public void onSuccess(int statusCode,ApiResponse response) {
                dismissLoading();
                if (response == null || isFinishing()) {
                    return;
                }
                // A new image means a new ticket, so an older image ticket no longer applies to
                // what is typed.
                imgTicket = response.getString("ticket");
                int length = response.getData().optInt("length");
                // The img field is decoded from base64 into a bitmap. A null bitmap leaves the
                // previous image in place and shows an error toast.
                Bitmap img = BitmapUtils.base64ToBitmap(response.getString("img"));
                if (img != null) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) codeImg.getLayoutParams();
                    // The image width scales with the code length at 18 dp per character. For
                    // example, length 4 gives 72 dp, converted to pixels for this screen's
                    // density.
                    int width = 18 * length;
                    params.width = DensityUtils.dp2px(getApplicationContext(), width);
                    codeImg.setLayoutParams(params);
                    codeImg.setImageBitmap(img);
                } else {
                    showToast("获取异常，点击重试");
                }
            }
        });
    }

    /**
     * Checks the typed image code with the server. Only on success does it send the SMS with that
     * code and imgTicket and switch back to the normal code-entry views; on error the challenge
     * stays on screen.
     */
    public void verifyImgCode(final String code, final String imgTicket) {
        ApiClient.verifyImageCode(code, new ApiCallback<ApiResponse>() {

            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onError(ApiException e) {
                if (isFinishing()) {
                    return;
                }
                showToast(e.getMessage());
                dismissLoading();
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse response) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                sendSmsCodeWithImage(code, imgTicket);
                tvAction.setText("输入验证码");
                codeImg.setVisibility(View.GONE);
                inputImgCode.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                inputCodeView.setVisibility(View.VISIBLE);
                tvVoiceCode.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Chooses the login request by loginType. Both the social and the plain login use the ticket
     * field set by the last successful send.
     */
    public void verifyCode(final String code) {
        if (loginType == 2) {
            submitSnsLogin(code, false);
        } else if (loginType == 0) {
            loginByCode(code);
        }
    }

    /**
     * Builds the JSON body for the social-account login. snsType is sent as a string, and
     * forceConnect becomes "1" or "0". showBindDialog calls this again with true after a 409.
     */
    private void submitSnsLogin(final String code, final boolean forceConnect) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("sns_type", (snsType) + "");
            dataObj.put("sns_id", snsId);
            dataObj.put("access_token", token);
            dataObj.put("login", phone);
            dataObj.put("force_connect", forceConnect ? "1" : "0");
            dataObj.put("code", code);
            dataObj.put("ticket", ticket);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JsonRequest postRequest = new JsonRequest(dataObj.toString());
        ApiClient.loginWithSns(postRequest, new ApiCallback<LoginResponse>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                // 409: let the user choose between forcing the binding and a plain phone login
                if (e.getCode() == 409) {
                    showBindDialog(code, e.getMessage());
                } else {
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onSuccess(int statusCode,final LoginResponse loginResponse) {
                dismissLoading();
                if (loginResponse == null) {
                    showToast("请重试");
                    return;
                }
                // snsTypeStr starts as QQ. Each recognised type records its own analytics events
                // and sets the provider label used for the profile sign-in.
                String snsTypeStr = "QQ";
                if (snsType == ApiClient.SnsType.qq.ordinal()) {
                    MobclickAgent.onEvent(getApplicationContext(), "Reg_done", "qq");
                    snsTypeStr = "QQ";
                }else if (snsType == ApiClient.SnsType.weixin.ordinal()) {
                    MobclickAgent.onEvent(getApplicationContext(), "Reg_done", "weixin");
                    snsTypeStr = "WX";
                    MobclickAgent.onEvent(getApplicationContext(), "weixin_login", "done");
                } else if (snsType == ApiClient.SnsType.sina.ordinal()) {
                    MobclickAgent.onEvent(getApplicationContext(), "Reg_done", "sina");
                    snsTypeStr = "WB";
                }
                MobclickAgent.onProfileSignIn(snsTypeStr, StringUtils.valueOf(loginResponse.getUser().getUid()));
                // A user with status 1 and a non-empty URL is sent to that URL instead of through
                // the normal guide flow.
                if (loginResponse.getUser().getStatus() == 1
                        && !TextUtils.isEmpty(loginResponse.getUser().getUrl())) {
                    GuideHelper.openUrl(AuthCodeActivity.this, loginResponse.getUser().getUrl());
                } else {
                    // handleLogin calls back onComplete to continue. onSkip is empty, so skipping
                    // keeps the user on this screen.
                    GuideHelper.handleLogin(AuthCodeActivity.this, loginResponse, new GuideHelper.GuideCallback() {
                        @Override
                        public void onComplete() {
                            // The new-user flag is stored only when none has been saved yet.
                            if (loginResponse.isNewUser() && !PrefUtils.isNewUserSaved(AuthCodeActivity.this)) {
                                PrefUtils.setNewUser(loginResponse.getUser().getUid(), true);
                            }
                            jumpToNext(loginResponse.getProfile().isComplete());
                        }
                        @Override
                        public void onSkip() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Shown on a 409 from the social login. The bind option retries the same code with
     * forceConnect true; the other option opens LoginActivity with fromStart and fromLogin set and
     * closes this screen.
     */
    public void showBindDialog(final String code, String msg) {
        DialogUtils.showTitledConfirmDialog(this,
                "", msg, "绑定", new ActionSheet.DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        submitSnsLogin(code, true);
                    }
                }, "手机号直接登录", new ActionSheet.DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent();
                        intent.setClass(AuthCodeActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("fromStart",AuthCodeActivity.this.fromStart);
                        intent.putExtra("fromLogin",true);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    /**
     * Plain phone login with the typed code and the stored ticket. A null response only clears the
     * loading state, without any message.
     */
    private void loginByCode(final String code) {
        ApiClient.loginByCode(areaCode, phone, code, ticket, new ApiCallback<LoginResponse>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, final LoginResponse loginResponse) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (loginResponse == null) {
                    return;
                }
                if (loginResponse.getUser().getStatus() == 1
                        && !TextUtils.isEmpty(loginResponse.getUser().getUrl())) {
                    GuideHelper.openUrl(AuthCodeActivity.this, loginResponse.getUser().getUrl());
                } else {
                    GuideHelper.handleLogin(AuthCodeActivity.this, loginResponse, new GuideHelper.GuideCallback() {
                        @Override
                        public void onComplete() {
                            // This records whether the account is new or returning before the
                            // stored flag is checked.
                            if (loginResponse.isNewUser()) {
                                MobclickAgent.onEvent(getApplicationContext(), "Reg_done", "code");
                            } else {
                                MobclickAgent.onEvent(getApplicationContext(), "login_old", "code");
                            }
                            if (loginResponse.isNewUser() && !PrefUtils.isNewUserSaved(AuthCodeActivity.this)) {
                                PrefUtils.setNewUser(loginResponse.getUser().getUid(), true);
                            }
                            jumpToNext(loginResponse.getProfile().isComplete());
                        }
                        @Override
                        public void onSkip() {

                        }
                    });
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * An incomplete profile goes to NewPerfectUserActivity, carrying the social-login extras, and
     * this screen finishes. A complete profile goes to onLoginFinished.
     */
    private void jumpToNext(boolean profileComplete) {
        if (!profileComplete) {
            Intent intent = new Intent();
            intent.setClass(AuthCodeActivity.this, NewPerfectUserActivity.class);
            intent.putExtra("token", token);
            intent.putExtra("snsId", snsId);
            intent.putExtra("snsType", snsType);
            intent.putExtra("fromStart", fromStart);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            finish();
        } else {
            onLoginFinished();
        }
    }


    /**
     * Each tick lowers the outer countdownSeconds by one, never below 0, and onFinish does
     * nothing.
     */
    class ResendCountDown extends CountDownTimer {

        public ResendCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countdownSeconds--;
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
            }
        }

        @Override
        public void onFinish() {
        }

    }
}
