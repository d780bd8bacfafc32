/*
 * Collects a new password after a phone-verification step and registers the account with it.
 * onCreate reads the ticket, phone and verification code from the launching Intent, and closes the
 * screen at once if the ticket or phone is empty. A checkbox toggles whether the password is
 * visible. Tapping the menu item with id 1 checks the input and calls register. On success,
 * register saves a logged-in account to preferences, refreshes networking, syncs the local
 * profile, clears the activity stack and finishes with RESULT_OK.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.RegisterResult;
import com.evnozo.Interlocution.entity.Account2;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.utils.ActivityManager2;
import com.evnozo.Interlocution.utils.ActivityStackUtils;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.ThemeUtils;
import com.evnozo.Interlocution.network.NetworkManager;

public class NewSetPasswordActivity extends BaseActivity {
    EditText passwordInput;
    String ticket;
    String phone;
    String verifyCode;
    boolean fromStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, so that the
        // inflated layout uses it.
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsetpassword_layout);
        ticket = getIntent().getStringExtra("ticket");
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        phone = getIntent().getStringExtra("phone");
        verifyCode = getIntent().getStringExtra("verifyCode");
        // Only the ticket and phone are required here; a missing verifyCode is passed on to
        // register as null.
        if (StringUtils.isEmpty(ticket) || StringUtils.isEmpty(phone)) {
            showToast("ticket或phone为空");
            finish();
            return;
        }
        passwordInput = findViewById(R.id.inputCode);
        CheckBox checkBox = findViewById(R.id.function);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, compoundButton, isChecked);
                if (isChecked) {
                    // Changing the input type moves the cursor, so the selection is put back after
                    // the trimmed text below.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                String password = passwordInput.getText().toString().trim();
                passwordInput.setSelection(password.length());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The id 1 given here is the id that onOptionsItemSelected tests; the "完成" (Done) item
        // always shows in the action bar.
        menu.add(0, 1, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sends the phone, code, ticket, password and stored UserInfo in one call. The loading dialog
     * opens in onStart, and both onSuccess and onError close it.
     */
    public void register(final String password) {
        final UserInfo userInfo = PrefUtils.getUserInfo(getApplicationContext());
        ApiClient.register(phone, verifyCode, ticket, password, userInfo, new ApiCallback<RegisterResult>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }
            @Override
            public void onSuccess(int statusCode, RegisterResult result) {
                dismissLoading();
                Account2 account = new Account2();
                account.setUid(result.getUid());
                account.setToken(result.getToken());
                // Only the password's String.hashCode is kept, stored as decimal text; for
                // example, "abc" is stored as "96354".
                account.setPasswordHash(String.valueOf(password.hashCode()));
                account.setPhone(phone);
                // The phone number also serves as the user name.
                account.setUserName(phone);
                account.setLoggedIn(true);
                showToast("恭喜，注册成功！以后您可以用手机号登录塔罗牌情感问答了");
                account.setLoginType(1);
                PrefUtils.saveAccount(getApplicationContext(), account);
                NetworkManager.getInstance().refresh();
                ApiClient.syncUserProfile(MyApplication.getInstance().getLocalUserProfile(), null);

                ActivityStackUtils.clearStack(NewSetPasswordActivity.this);
                // The result is set before finish so that the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == 1) {
            // The password is trimmed first and then checked for being empty and for a length
            // under 6. For example, "  abc12 " trims to "abc12", which has length 5 and is
            // rejected. Each rejection returns true without calling super.
            String password = passwordInput.getText().toString().trim();
            if (StringUtils.isEmpty(password)) {
                showToast("密码为空");
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
            if (password.length() < 6) {
                showToast("密码长度少于6位");
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
            // register runs asynchronously through its callback, so control falls through to super
            // straight away and its result is reported.
            register(password);
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new ActivityManager2(null).release();
    }
}
