/*
 * Links a social-login account to a verified phone number and then logs the user in. The launching
 * intent supplies unionId and token. getCode or sendVoice asks the server for an SMS or voice
 * code, and each successful reply overwrites the shared ticket field. confirm validates the inputs
 * and calls login(false), which posts sns_id, access_token, phone, code and ticket. A 409 error
 * opens a dialog that either retries with force_connect set or switches to phone login. On success
 * the token and user are saved, the session is refreshed, a status event is posted and the screen
 * closes.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.LoginResponse;
import com.evnozo.Interlocution.entity.StatusChangedEvent;
import com.evnozo.Interlocution.network.JsonRequest;
import com.evnozo.Interlocution.utils.ActionSheet;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.CountTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteActivity extends BaseActivity{

    @BindView(R.id.inputPhone)
    EditText inputPhone;
    @BindView(R.id.getCode)
    CountTextView getCode;
    @BindView(R.id.inputCode)
    EditText inputCode;
    @BindView(R.id.voiceCode)
    TextView voiceCode;
    @BindView(R.id.confirm)
    Button confirm;

    /**
     * Both values are read once in onCreate and sent as sns_id and access_token on every login
     * attempt.
     */
    String unionId;
    String token;
    /**
     * Written by whichever code request succeeded most recently, SMS or voice, and read by login;
     * it stays null until one of them succeeds.
     */
    String ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_layout);
        ButterKnife.bind(this);
        setTitle("完善资料");
        unionId = getIntent().getStringExtra("unionId");
        token = getIntent().getStringExtra("token");
    }

    @OnClick(R.id.getCode)
    public void getCode(){
        final String phone = inputPhone.getText().toString();

        if(StringUtils.isEmpty(phone)){
            showToast("请输入手机号");
            return;
        }
        if(!StringUtils.isPhone(phone)){
            showToast("请输入正确手机号");
            return;
        }
        // The request is issued from the countdown's onStart callback, so the code is only
        // requested once the countdown on the button has begun.
        getCode.startCountdown(new CountTextView.CountdownCallback() {
            @Override
            public void onStart() {
                requestCode(phone);
            }
        });
    }

    @OnClick(R.id.confirm)
    public void confirm(){
        String phone = inputPhone.getText().toString().trim();
        String code = inputCode.getText().toString().trim();
        if (!StringUtils.isPhone(phone)) {
            showToast("请输入正确手机号");
            return;
        }

        if(StringUtils.isEmpty(code)){
            showToast("请输入验证码");
            return;
        }
        // The first attempt never forces the binding; force_connect is only sent as 1 after the
        // user picks the bind option in the 409 dialog.
        login(false);
    }

    /**
     * Re-reads phone and code from the inputs on every call, so a forced retry from the dialog
     * uses whatever the fields hold at that moment.
     */
    public void login(boolean forceConnect) {
        String phone = inputPhone.getText().toString().trim();
        String code = inputCode.getText().toString().trim();
        JSONObject json = new JSONObject();
        try {
            // The SNS type sent is the enum ordinal as a string, so reordering ApiClient.SnsType
            // would change the value the server receives.
            json.put("sns_type", String.valueOf(ApiClient.SnsType.weixin.ordinal()));
            json.put("sns_id", unionId);
            json.put("access_token", token);
            json.put("login", phone);
            json.put("force_connect", forceConnect? "1": "0");
            json.put("code", code);
            json.put("ticket", ticket);
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the user sees no message.
            e.printStackTrace();
            return;
        }
        ApiClient.loginWithSns(new JsonRequest(json.toString()), new ApiCallback<LoginResponse>() {
            @Override
            public void onError(ApiException e) {
                // 409 Conflict: offer to force the binding
                if (e.getCode() == 409) {
                    showBindDialog(e.getMessage());
                } else {
                    showToast(e.getMessage());
                }
            }

            @Override
            public void onSuccess(int statusCode, LoginResponse loginResponse) {
                // A null response, or an activity that is already finishing, falls through to the
                // retry toast instead of storing anything.
                if(loginResponse!=null&&!isFinishing()){
                    // The token is saved first; the user is stored only when valid, otherwise
                    // ApiClient's user is cleared. Only after both steps does refreshSession run.
                    PrefUtils.saveToken(MyApplication.getInstance().getApplicationContext(), loginResponse.getToken());
                    if (loginResponse.getUser().isValid()) {
                        PrefUtils.saveUser(loginResponse.getUser());
                    }else{
                        ApiClient.setUser(null);
                    }
                    ApiClient.refreshSession();

                    showToast("登陆成功！");
                    // Other screens subscribed on the default EventBus learn about the login
                    // through this event before this screen finishes.
                    EventBus.getDefault().post(new StatusChangedEvent("log_status_changed"));
                    finish();
                }else {
                    showToast("请重试");
                }
            }

            @Override
            public void onStart() {

            }
        });
    }

    public void showBindDialog(final String message) {
        // The first button retries the same request with force_connect set to 1. The second opens
        // LoginWithPhoneActivity and finishes this screen.
        DialogUtils.showTitledDialog(this, "", message, "绑定", new ActionSheet.DialogClickListener() {
            @Override
            public void onClick(int whichItem) {
                login(true);
            }
        }, "手机号直接登录", new ActionSheet.DialogClickListener() {
            @Override
            public void onClick(int whichItem) {
                Intent intent = new Intent();
                intent.setClass(CompleteActivity.this, LoginWithPhoneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                finish();
            }
        });
    }

    private void requestCode(final String phone){
        // On success the returned ticket replaces any earlier one, so only the latest code
        // request's ticket accompanies login.
        ApiClient.sendSmsCode(phone, 5, "", "", new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse apiResponse) {
                dismissLoading();
                showToast("发送成功！");
                ticket = apiResponse.getString("ticket");
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    @OnClick(R.id.voiceCode)
    public void sendVoice(){
        // The phone number is validated only after the user accepts the call notice, so an invalid
        // number shows its toast after the dialog.
        DialogUtils.showConfirmDialog(this, "接下来我们会电话通知您验证码，请不要拒接", "确定", new ActionSheet.DialogClickListener() {
            @Override
            public void onClick(int whichItem) {
                String phone = inputPhone.getText().toString().trim();
                if(!StringUtils.isPhone(phone)){
                    showToast("请输入正确手机号");
                    return;
                }
                ApiClient.sendVoiceCode(phone, 8, new ApiCallback<ApiResponse>() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onSuccess(int statusCode, ApiResponse apiResponse) {
                        dismissLoading();
                        showToast("发送成功");
                        // Shares the ticket field with the SMS path; a voice code requested after
                        // an SMS code replaces that SMS ticket.
                        ticket = apiResponse.getString("ticket");
                    }

                    @Override
                    public void onError(ApiException e) {
                        dismissLoading();
                        showToast(e.getMessage());
                    }
                });
            }
        });
    }
}
