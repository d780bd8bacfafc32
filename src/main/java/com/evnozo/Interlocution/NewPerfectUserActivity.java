/*
 * Lets the user fill in or edit a profile made of nickname, gender, birthday and avatar. onCreate
 * reads the intent extras and fetches the user's info, then, inside that success, a homepage item
 * whose name becomes the social name. initViews runs once the homepage request ends or the
 * user-info request fails; it fills the widgets, attaches listeners and starts a social-profile
 * lookup that can overwrite name, gender and avatar. Every input writes into the shared userInfo
 * field. Saving validates, checks and submits the nickname, and updates the profile before
 * finishOnboarding. fromStart chooses between the first-run flow (main screen or guide) and plain
 * editing (pop this activity).
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.dao.BirthCountDao;
import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.entity.DatePickResult;
import com.evnozo.Interlocution.entity.HomepageItem;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.entity.RemoteUserInfo;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.utils.ActivityStackUtils;
import com.evnozo.Interlocution.utils.CacheDirUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.GuideHelper;
import com.evnozo.Interlocution.utils.PrefUtils;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.view.HintTextView;
import com.evnozo.Interlocution.view.BirthdayPickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * @Description 完善资料/编辑资料
 */

public class NewPerfectUserActivity extends BaseActivity {

    /**
     * The view fields are filled by ButterKnife.bind in onCreate through
     * NewPerfectUserActivity_ViewBinding and set back to null by its unbind, so they must not be
     * used outside that window.
     */
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(com.netease.nim.uikit.R.id.avatar)
    CircleImageView avatar;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.male)
    RadioButton maleRadio;
    @BindView(R.id.female)
    RadioButton femaleRadio;
    @BindView(R.id.genderGroup)
    RadioGroup genderGroup;
    @BindView(R.id.tvBirth)
    HintTextView tvBirth;
    @BindView(R.id.iv_certifyState)
    ImageView ivCertifyState;
    @BindView(R.id.natantView)
    View natantView;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Obtained from the base class; chooseAvatar starts gallery or camera crops with it, and the
     * outcome comes back through takeSuccess or takeFail.
     */
    private TakePhoto takePhoto;
    private int snsType;
    /**
     * snsId and token come from the launching intent and are handed to fetchSocialUserInfo by
     * initViews; getStringExtra gives null when an extra is absent.
     */
    private String snsId;
    private String token;
    /**
     * True in the first-run flow. It selects the title text, whether the birthday confirmation
     * dialog can appear, whether the nickname rides along in updateUserInfo, and where back and
     * finish lead.
     */
    protected boolean fromStart;
    /**
     * Target file of the latest crop, set in chooseAvatar before TakePhoto starts and read in
     * takeSuccess; a second pick overwrites it.
     */
    private String avatarPath;
    /**
     * Working copy edited by all inputs and sent on save; it is null until the fetch succeeds, and
     * initViews replaces a null with an empty UserInfo.
     */
    private UserInfo userInfo;

    /**
     * Baseline for the birthday comparison in confirmAndSave. It starts empty and receives a copy
     * of userInfo once the user confirms, so a later save with the same birthday skips the dialog.
     */
    private UserInfo originalUserInfo = new UserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_perfect_user);
        ButterKnife.bind(this);
        // Missing extras fall back to snsType 0 and fromStart false.
        snsType = getIntent().getIntExtra("snsType", 0);
        snsId = getIntent().getStringExtra("snsId");
        token = getIntent().getStringExtra("token");
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        takePhoto = getTakePhoto();

        // The homepage request starts only inside this success callback, so its result is applied
        // after userInfo has been assigned.
        ApiClient.fetchUserInfo(new ApiCallback<UserInfo>() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int code, UserInfo response) {
                dismissLoading();
                // Returning while finishing keeps the callback from touching widgets of a closing
                // activity.
                if (isFinishing() || response == null) {
                    return;
                }
                userInfo = response;
                if (null == userInfo) {
                    showToast("");
                } else {
                    ApiClient.fetchHomepageItem("", new ApiCallback<HomepageItem>() {

                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(int code, HomepageItem response) {
                            dismissLoading();
                            if (isFinishing() || response == null) {
                                return;
                            }
                            // The homepage name is stored as the social name before initViews;
                            // loadSocialUserInfo may later replace it with the remote name.
                            if (userInfo != null)
                                userInfo.setSocialName(response.getName());

                            initViews();
                        }


                        @Override
                        public void onError(ApiException apiException) {
                            dismissLoading();
                            if (isFinishing()) {
                                return;
                            }
                            showToast(apiException.getMessage());
                            // An error still calls initViews so the form becomes usable with the
                            // user info already fetched.
                            initViews();
                        }
                    });
                }


            }


            @Override
            public void onError(ApiException apiException) {
                dismissLoading();
                if (isFinishing()) {
                    return;
                }
                showToast(apiException.getMessage());
                // Here userInfo is still null, so initViews starts from an empty UserInfo.
                initViews();
            }
        });
    }

    /**
     * Widgets are filled first and listeners attached afterwards, so checking the radio buttons
     * here does not write back into userInfo. The social lookup runs last because its callback
     * writes into both the widgets and userInfo.
     */
    private void initViews() {
        tvTitle.setText(HtmlFormatter.format(fromStart ? "" : ""));
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
            Glide.with(this).load(userInfo.getAvatar()).dontAnimate().into(avatar);
        }
        if (!TextUtils.isEmpty(userInfo.getNickname())) {
            etName.setText(userInfo.getNickname());
        }
        // Gender 1 checks male and 0 checks female; any other value leaves both unchecked, which
        // isInputValid rejects until the user picks one.
        if (userInfo.getGender() == 1) {
            maleRadio.setChecked(true);
        } else if (userInfo.getGender() == 0) {
            femaleRadio.setChecked(true);
        }

        if (userInfo.hasBirthday()) {
            tvBirth.setText(userInfo.getBirthday().getBirthdayText());
        }

        tvSave.setOnClickListener(this::onSaveClicked);

        // The checked id maps to 1 for the male button and to 0 for any other button.
        genderGroup.setOnCheckedChangeListener(((group, checkedId) ->
                userInfo.setGender(checkedId == R.id.male ? 1 : 0)));

        tvBirth.setOnClickListener(this::onBirthClicked);

        loadSocialUserInfo(token, snsId);
    }

    final void onSaveClicked(View v) {
        confirmAndSave();
    }

    final void onGenderChecked(RadioGroup group, int checkedId) {
        userInfo.setGender(checkedId == R.id.male ? 1 : 0);
    }

    final void onBirthClicked(View v) {
        setBirth();
    }

    /**
     * On success this replaces the typed nickname with the remote name and maps the remote gender
     * 2 to 0 and 1 to 1 (e.g. remote 2 checks female and stores 0); other values leave gender as
     * it was. Errors are ignored and the form keeps its values.
     */
    public void loadSocialUserInfo(String token, String userId) {
        ApiClient.fetchSocialUserInfo(token, userId, new ApiCallback<RemoteUserInfo>() {
            @Override
            public void onSuccess(int code, RemoteUserInfo response) {
                if (null != response) {
                    String name = response.getName();
                    etName.setText(name);
                    if (response.getGender() == 2) {
                        userInfo.setGender(0);
                        femaleRadio.setChecked(true);
                    } else if (response.getGender() == 1) {
                        maleRadio.setChecked(true);
                        userInfo.setGender(1);
                    }
                    userInfo.setSocialName(name);
                    // The remote name and avatar are stored in preferences regardless of what the
                    // user later saves.
                    PrefUtils.saveSocialProfile(NewPerfectUserActivity.this, name, response.getAvatar());
                    Glide.with(NewPerfectUserActivity.this).load(response.getAvatar()).placeholder(R.drawable.default_avator).into(avatar);
                    // The remote avatar is always shown, but it is copied into the stored local
                    // profile and into userInfo only when the local profile has no avatar URL; the
                    // profile is saved again in both cases.
                    UserInfo userProfile = MyApplication.getInstance().getLocalUserProfile();
                    if (StringUtils.isEmpty(userProfile.getAvatarUrl())) {
                        userProfile.setAvatar(response.getAvatar());
                        userInfo.setAvatar(response.getAvatar());
                    }
                    PrefUtils.saveUserInfo(MyApplication.getInstance().getApplicationContext(), userProfile, true);
                }
            }

            @Override
            public void onError(ApiException apiException) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Back is always consumed. The first-run flow goes to the guide, and otherwise
     * finishOnboarding pops and finishes this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromStart) {
                goToGuide();
            } else {
                finishOnboarding();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.tvBirth)
    public void setBirth() {
        // The picker receives userInfo, and the chosen date comes back through applyBirth.
        new BirthdayPickerDialog(this, userInfo).show(false, birth -> applyBirth(birth));
    }

    /**
     * A date after today is rejected with a toast, leaving userInfo and the label unchanged; a
     * null date skips that check and is passed straight to setBirthday.
     */
    private void applyBirth(DatePickResult result) {
        BirthDate birthDate = result.getDate();
        if (birthDate != null && birthDate.isAfter(BirthDate.today())) {
            showToast("\u65e5\u671f\u4e0d\u80fd\u5927\u4e8e\u4eca\u5929\u54e6~");
            return;
        }
        userInfo.setBirthday(result);
        tvBirth.setText(userInfo.getBirthdayText());
    }

    @OnClick(com.netease.nim.uikit.R.id.avatar)
    public void chooseAvatar() {
        // Choice 0 picks from the gallery and any other index uses the camera. Both crop to 400 by
        // 400 pixels with a 400:400, i.e. 1:1, aspect.
        DialogUtils.showListDialog(this, "", new String[]{HtmlFormatter.format(""), HtmlFormatter.format("")},
                which -> {
                    CropOptions.Builder builder = new CropOptions.Builder();
                    builder.setOutputX(400);
                    builder.setOutputY(400);
                    builder.setAspectX(400);
                    builder.setAspectY(400);
                    builder.setWithOwnCrop(true);
                    // The file name is the current time in milliseconds, so each pick writes a new
                    // file under PHOTO_DIR.
                    avatarPath = CacheDirUtils.PHOTO_DIR + System.currentTimeMillis() + ".jpg";
                    File file = new File(avatarPath);
                    // Parent directories are created so the crop has a place to write its output.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Uri imageUri = Uri.fromFile(file);
                    if (which == 0) {
                        takePhoto.onPickFromGalleryWithCrop(imageUri, builder.create());
                    } else {
                        takePhoto.onPickFromCaptureWithCrop(imageUri, builder.create());
                    }
                });
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        userInfo.setAvatar("file://" + avatarPath);
        Glide.with(this).load(avatarPath).into(avatar);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // The message is "failed" followed directly by msg, with no separator. VdsAgent.showToast
        // is called after the toast is shown.
        Toast toast = Toast.makeText(this, "failed" + msg, Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

    private void confirmAndSave() {
        // The confirmation appears only in the first-run flow when the birthday text differs from
        // the baseline. Confirming copies userInfo into the baseline and continues; the second
        // button has a null listener, so the save simply stops there.
        if (fromStart && !userInfo.getBirthdayText().equals(originalUserInfo.getBirthdayText())) {
            DialogUtils.showConfirmDialog(this,
                    "\u786e\u8ba4\u751f\u65e5\u4fe1\u606f",
                    "\u751f\u65e5\u4fe1\u606f\u4ec5\u652f\u6301\u586b\u5199\u4e00\u6b21\uff0c\u786e\u8ba4\u540e\u4e0d\u652f\u6301\u7ee7\u7eed\u4fee\u6539\u3002\u8bf7\u786e\u4fdd\u6b64\u4fe1\u606f\u65e0\u8bef\uff1a"
                            + userInfo.getBirthdayText(),
                    "", which -> {
                        originalUserInfo.copyFrom(userInfo);
                        validateAndSave();
                    },
                    "", null);
        } else {
            validateAndSave();
        }
    }

    private void validateAndSave() {
        // The nickname is not tracked while typing, so it is copied from the field before
        // validation reads it.
        userInfo.setNickname(etName.getText().toString());
        if (!isInputValid()) {
            return;
        }

        uploadProfile();
    }

    /**
     * checkNickname runs first. Its success starts submitNickname and updateUserInfo together,
     * without waiting between them, and each request shows and dismisses the loading indicator on
     * its own.
     */
    private void uploadProfile() {
        ApiClient.checkNickname(userInfo.getNickname(), new ApiCallback<ApiResponse>() {
            @Override
            public void onSuccess(int code, ApiResponse response) {
                dismissLoading();
                // the nickname is free: it is submitted, and the profile updated beside it
                if (isFinishing() || response == null) {
                    return;
                }
                ApiClient.submitNickname(userInfo.getNickname(), new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(int code, ApiResponse response1) {
                        dismissLoading();
                        if (isFinishing() || response1 == null) {
                            return;
                        }
                        // The submit response's msg is shown only when present.
                        if (response1.getString("msg") != null) {
                            showToast(response1.getString("msg"));
                        }
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        if (isFinishing()) {
                            return;
                        }
                        showToast(apiException.getMessage());
                        dismissLoading();
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }
                });
                // The first-run flow sends userInfo itself. Editing sends a copy with an empty
                // nickname, so there the nickname travels only through submitNickname.
                UserInfo update = userInfo;
                if (!fromStart) {
                    update = new UserInfo();
                    update.copyFrom(userInfo);
                    update.setNickname("");
                }
                ApiClient.updateUserInfo(NewPerfectUserActivity.this, update, new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(int code, ApiResponse response) {
                        dismissLoading();
                        if (isFinishing()) {
                            return;
                        }
                        // After the server accepts, birthday counts are refreshed and the profile
                        // is saved locally before leaving.
                        BirthCountDao.getInstance().refresh();
                        PrefUtils.saveUserInfo(NewPerfectUserActivity.this, userInfo, true);
                        if (fromStart) {
                            showToast(HtmlFormatter.format(""));
                        }
                        finishOnboarding();
                    }

                    @Override
                    public void onError(ApiException apiException) {
                        if (isFinishing()) {
                            return;
                        }
                        dismissLoading();
                        showToast(apiException.getMessage());
                    }

                    @Override
                    public void onStart() {
                        showLoading();
                    }
                });
            }

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onError(ApiException apiException) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                showToast(apiException.getMessage());
            }
        });
    }

    /**
     * Checks run in order: nickname, then gender, then birthday. The first failure shows a toast
     * and returns false; for example, an unset gender such as 2 fails at the second check.
     */
    private boolean isInputValid() {
        if (StringUtils.isEmpty(userInfo.getNickname())) {
            showToast("");
            return false;
        }

        if (userInfo.getGender() != 0 && userInfo.getGender() != 1) {
            showToast("");
            return false;
        }

        if (!userInfo.hasBirthday()) {
            showToast("\u8bf7\u5b8c\u5584\u751f\u65e5\u4fe1\u606f");
            return false;
        }
        return true;
    }

    /**
     * Records entry to main and opens MainFrameActivity with SINGLE_TOP and NO_USER_ACTION and a
     * custom transition, then pops this activity and clears the activity stack.
     */
    protected void navigateToMain() {
        PrefUtils.recordEnterMain(getApplicationContext());
        Intent intent = new Intent();
        intent.setClass(this, MainFrameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        overridePendingTransition(DensityUtils.getEnterAnimation(getApplicationContext()), DensityUtils.getExitAnimation(getApplicationContext()));
        ActivityStackUtils.popActivity(this);
        ActivityStackUtils.clearStack(this);
    }

    /**
     * Records the guide visit, opens GuideForNew and calls GuideHelper.close on this activity.
     */
    private void goToGuide() {
        PrefUtils.recordEnterGuide(this);
        Intent intent = new Intent();
        intent.setClass(this, GuideForNew.class);
        startActivity(intent);
        GuideHelper.close(this);
    }

    /**
     * The first-run flow moves on to the main screen, editing only pops this activity, and finish
     * runs in both cases.
     */
    private void finishOnboarding() {
        if (fromStart) {
            navigateToMain();
        } else {
            ActivityStackUtils.popActivity(this);
        }
        finish();
    }
}
