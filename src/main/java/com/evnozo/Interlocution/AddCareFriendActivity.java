/*
 * Collects a friend's name and birthday and sends them to the server as a new care-list entry. The
 * birthday dialog writes its pick into the same friend object that save later sends. save checks
 * the name first, then the birthday, before calling the API, and the screen closes with RESULT_OK
 * only after the server accepts.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.BirthdayPickerDialog;

/** Adds a friend (name and birthday) to the care list; closes with RESULT_OK once saved. */
public class AddCareFriendActivity extends BaseActivity {

    /**
     * One object serves the whole screen: the dialog fills its birthday, and save fills its name
     * just before sending.
     */
    private final UserInfo friend = new UserInfo();
    private EditText nameInput;
    private TextView birthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_care_friend_layout);
        setTitle("添加关心的人");
        nameInput = findViewById(R.id.inputName);
        birthText = findViewById(R.id.tvBirth);
        // The text field shows the chosen date as the friend object formats it, not the raw pick.
        birthText.setOnClickListener(v -> new BirthdayPickerDialog(this, friend).show(false, result -> {
            friend.setBirthday(result);
            birthText.setText(friend.getBirthdayText());
        }));
        findViewById(R.id.confirm).setOnClickListener(v -> save());
    }

    private void save() {
        // The name is trimmed first, so a name of only spaces fails the empty check.
        friend.setName(nameInput.getText().toString().trim());
        if (StringUtils.isEmpty(friend.getName())) {
            showToast("请输入名字");
            return;
        }
        if (!friend.hasBirthday()) {
            showToast("请选择生日");
            return;
        }
        ApiClient.addCareFriend(friend, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading("请稍候...");
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                // The loading dialog opened in onStart is closed on both outcomes; on error the
                // screen stays open so the user can retry.
                dismissLoading();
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
}
