/*
 * Loads a user's page through two requests started together: the profile (name, label, tag,
 * avatar) and the detail (chat account, follow state, fan count, entries). Each is drawn by its
 * own show method when it succeeds. A running count of loads lets only the latest load's errors
 * bring up the refresh button, and that button calls load again. own decides whether an empty uid
 * is sent and whether the follow, menu and chat controls appear. Listeners built per view call
 * back into the public on…Click methods.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.api.HomepageDetail;
import com.evnozo.Interlocution.entity.HomepageEntity;
import com.evnozo.Interlocution.entity.HomepageItem;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.DialogUtils;
import com.evnozo.Interlocution.utils.dialog.RemarkNickHelper;

import java.util.ArrayList;

/**
 * A user's page (extra "uid"; none: the signed-in user's own): profile, fans, entries, and for
 * another user's page a follow button, a menu (remark name, report) and a chat button.
 */
public class HomepageActivity extends BaseActivity {

    /**
     * Offered in this order in the report dialog; the chosen index is turned back into this text
     * before it is sent.
     */
    private static final String[] REPORT_REASONS = {"广告骚扰", "色情低俗", "欺诈", "其他"};
    private String uid;
    /**
     * True when no uid was passed or it equals the signed-in user's uid as a string. In that case
     * requests go with an empty uid and the controls for other users stay hidden.
     */
    private boolean own;
    /**
     * The chat account from the detail response. It stays null until the detail loads, and
     * onBottomClick refuses to chat while it is empty.
     */
    private String accid;
    /**
     * The follow state last shown; a follow tap asks for its opposite.
     */
    private boolean followed;
    private ScrollView scrollView;
    private ImageView avatarView;
    private TextView nameView, labelView, tagView, fansView, followView, refreshView;
    /**
     * Number of load calls so far. Each load keeps its own number so its callbacks can tell
     * whether it is still the latest.
     */
    private int loads;
    private LinearLayout entitiesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        setTitle("个人主页");
        uid = getIntent().getStringExtra("uid");
        // Thanks to the short-circuit, the current user is only looked up when a uid was passed.
        own = TextUtils.isEmpty(uid) || uid.equals(String.valueOf(MyApplication.getInstance().getCurrentUser().getUid()));
        scrollView = findViewById(R.id.scroll_homepage);
        avatarView = findViewById(R.id.iv_homepage_avatar);
        nameView = findViewById(R.id.tv_homepage_name);
        labelView = findViewById(R.id.tv_homepage_label);
        tagView = findViewById(R.id.tv_homepage_tag);
        fansView = findViewById(R.id.tv_homepage_fans);
        followView = findViewById(R.id.tv_homepage_follow);
        refreshView = findViewById(R.id.tv_homepage_refresh);
        entitiesLayout = findViewById(R.id.layout_homepage_entities);
        View menuView = findViewById(R.id.iv_homepage_menu);
        View chatView = findViewById(R.id.tv_homepage_chat);
        menuView.setOnClickListener(new HomepageMenuClickListener(this));
        chatView.setOnClickListener(new HomepageBottomClickListener(this));
        refreshView.setOnClickListener(new HomepageRefreshClickListener(this));
        findViewById(R.id.iv_homepage_top).setOnClickListener(new HomepageTopClickListener(this));
        int others = own ? View.GONE : View.VISIBLE;
        menuView.setVisibility(others);
        chatView.setVisibility(others);
        // Hidden until showFollow runs, so it does not appear before the follow state is known.
        followView.setVisibility(View.GONE);
        load();
    }

    private void load() {
        // failures of an earlier load, still on their way, are ignored
        final int load = ++loads;
        refreshView.setVisibility(View.GONE);
        // Profile request. Errors are checked against the load number, but a success is drawn
        // whichever load it belongs to, as long as the activity is not finishing and there is a
        // body.
        ApiClient.getUserProfile(own ? "" : uid, new ApiCallback<HomepageItem>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, HomepageItem data) {
                dismissLoading();
                if (!isFinishing() && data != null) {
                    showProfile(data);
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                // A stale error still dismisses the loading indicator before it returns.
                if (load != loads) {
                    return;
                }
                showToast(e.getMessage());
                refreshView.setVisibility(View.VISIBLE);
            }
        });
        // Detail request with no loading indicator of its own. Its error only brings up the
        // refresh button, and only for the latest load; the toast is left to the profile request.
        ApiClient.getHomepageDetail(own ? "" : uid, new ApiCallback<HomepageDetail>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, HomepageDetail data) {
                if (!isFinishing() && data != null) {
                    showDetail(data);
                }
            }

            @Override
            public void onError(ApiException e) {
                if (load == loads) {
                    refreshView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showProfile(HomepageItem item) {
        nameView.setText(item.getName());
        labelView.setText(item.getUserLabel());
        tagView.setText(item.getUserTag());
        Glide.with(this).load(item.getAvatar()).placeholder(R.drawable.default_avator).into(avatarView);
        avatarView.setOnClickListener(new HomepageItemClickListener(this, item));
        followView.setOnClickListener(new HomepageItemActionClickListener(this, item));
        if (!own) {
            // Runs after the profile name is set, so whatever the helper writes to nameView comes
            // last. Integer.parseInt throws if uid is not numeric.
            RemarkNickHelper.Companion.newInstance(this).showNickname(Integer.parseInt(uid), nameView);
        }
    }

    private void showDetail(HomepageDetail detail) {
        accid = detail.getAccid();
        showFollow(detail.isFollowed(), detail.getFans());
        // Clears earlier rows so a reload replaces the list instead of adding to it. A null entity
        // list leaves the section empty.
        entitiesLayout.removeAllViews();
        ArrayList<HomepageEntity> entities = detail.getEntities() == null ? new ArrayList<>() : detail.getEntities();
        for (HomepageEntity entity : entities) {
            View row = getLayoutInflater().inflate(R.layout.item_homepage_entity, entitiesLayout, false);
            ((TextView) row.findViewById(R.id.tv_entity_title)).setText(entity.getTitle());
            ((TextView) row.findViewById(R.id.tv_entity_content)).setText(entity.getContent());
            Glide.with(this).load(entity.getImage()).placeholder(R.drawable.default_img_square)
                    .into((ImageView) row.findViewById(R.id.iv_entity_image));
            TextView action = row.findViewById(R.id.tv_entity_action);
            // An entry without action text gets a hidden action button, though the listener below
            // is still attached.
            action.setVisibility(TextUtils.isEmpty(entity.getActionText()) ? View.GONE : View.VISIBLE);
            action.setText(entity.getActionText());
            action.setOnClickListener(new HomepageEntityActionClickListener(this, entity));
            row.setOnClickListener(new HomepageEntityClickListener(this, entity));
            entitiesLayout.addView(row);
        }
    }

    /**
     * Stores the state that onItemActionClick inverts. The follow view is made visible only here,
     * and only on another user's page.
     */
    private void showFollow(boolean followed, int fans) {
        this.followed = followed;
        fansView.setText("粉丝 " + fans);
        followView.setText(followed ? "已关注" : "+ 关注");
        followView.setVisibility(own ? View.GONE : View.VISIBLE);
    }

    /** Back to the top of the page. */
    public void onTopClick(View v) {
        scrollView.scrollTo(0, 0);
    }

    /** Remark name or report. */
    public void onMenuClick(View v) {
        DialogUtils.showListDialog(this, null, new String[]{"备注名", "举报"}, index -> {
            if (index == 0) {
                // Index 0 is 备注名. It opens the remark dialog for this uid, and when that closes, a
                // helper from newInstance writes the name to nameView again so an edited remark
                // shows at once.
                RemarkNickHelper.Companion.newInstance(this).setUserId(Integer.parseInt(uid))
                        .setOnDismissListener(dialog -> RemarkNickHelper.Companion.newInstance(this)
                                .showNickname(Integer.parseInt(uid), nameView))
                        .show();
            } else {
                // Any other index is 举报. It opens a second list of REPORT_REASONS, and the index
                // chosen there is turned back into its text.
                DialogUtils.showListDialog(this, "举报原因", REPORT_REASONS, reason -> report(REPORT_REASONS[reason]));
            }
        });
    }

    private void report(String reason) {
        // The outcome is only shown as a toast; the page itself is left as it was.
        ApiClient.reportUser(uid, reason, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                showToast("举报成功，我们会尽快处理");
            }

            @Override
            public void onError(ApiException e) {
                showToast(e.getMessage());
            }
        });
    }

    /** Loads the page again (after a failure). */
    public void onRefreshClick(View v) {
        load();
    }

    /** Chat with the user. */
    public void onBottomClick(View v) {
        // accid comes from the detail response. Before that loads, or when it came back empty,
        // chat is refused with a toast.
        if (TextUtils.isEmpty(accid)) {
            showToast("暂时无法与TA聊天");
            return;
        }
        IMChatActivity.start(this, accid);
    }

    /** Opens the entry. */
    public void onEntityClick(HomepageEntity entity, View v) {
        DensityUtils.openLink(this, entity.getLink());
    }

    /** Runs the entry's action. */
    public void onEntityActionClick(HomepageEntity entity, View v) {
        DensityUtils.openLink(this, entity.getActionLink());
    }

    /** Shows the avatar full size. */
    public void onItemClick(HomepageItem item, View v) {
        if (TextUtils.isEmpty(item.getAvatar())) {
            return;
        }
        // The single avatar goes to FactImgViewActivity as a one-image imgs list, opened at
        // position 0.
        ArrayList<String> images = new ArrayList<>();
        images.add(item.getAvatar());
        Intent intent = new Intent(this, FactImgViewActivity.class);
        intent.putStringArrayListExtra("imgs", images);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    /** Follows or unfollows the user. */
    public void onItemActionClick(HomepageItem item, View v) {
        // Asks for the opposite of the shown state, then redraws from the server's answer:
        // followed as the string true, fans as an integer string. A fans value that is not a
        // number makes parseInt throw inside the callback.
        ApiClient.followUser(uid, !followed, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                showFollow("true".equals(data.getString("followed")), Integer.parseInt(data.getString("fans")));
            }

            @Override
            public void onError(ApiException e) {
                showToast(e.getMessage());
            }
        });
    }
}
