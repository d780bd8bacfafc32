/*
 * Fetches the coupon count, the rule and share links and the task list in one
 * ApiClient.getCouponTasks call. The two links are kept in fields that onDetailClick and
 * onShareClick read later. showTasks rebuilds one row per task from the JSON array, turns each
 * task's link into an intent through linkIntent, and binds the row button to one of the
 * TaskActions methods according to the task's done flag. Pending tasks are started with
 * REQUEST_TASK, and onActivityResult reloads the whole screen when that request returns, so the
 * count and done flags are read again after a task.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;
import com.evnozo.Interlocution.entity.ShareContent;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.ShareDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Free-question coupons: how many the user has, the tasks that earn more (each opens its link)
 * and sharing to WeChat for one. Using a coupon means asking a question.
 */
public class TaskCouponsActivity extends BaseActivity {

    /**
     * This request code is used both to start pending tasks and to recognise their return in
     * onActivityResult.
     */
    private static final int REQUEST_TASK = 1;

    private TextView countView;
    private ViewGroup taskLayout;
    /**
     * Both links stay null until a load succeeds. After a load they hold whatever optString gives,
     * which is an empty string when the key is absent.
     */
    private String ruleUrl;
    private String shareUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_coupons_layout);
        setTitle("免费提问券");
        countView = findViewById(R.id.tv_count);
        taskLayout = findViewById(R.id.task_layout);
        findViewById(R.id.iv_back).setOnClickListener(new CouponBackClickListener(this));
        findViewById(R.id.tv_detail).setOnClickListener(new CouponDetailClickListener(this));
        findViewById(R.id.btn_use).setOnClickListener(new CouponUseClickListener(this));
        findViewById(R.id.btn_share).setOnClickListener(new CouponShareClickListener(this));
        loadTasks();
    }

    private void loadTasks() {
        ApiClient.getCouponTasks(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse response) {
                dismissLoading();
                // A null response or a closing screen ends here, after the loading dialog is
                // already dismissed.
                if (isFinishing() || response == null) {
                    return;
                }
                JSONObject data = response.getData();
                ruleUrl = data.optString("rule_url");
                shareUrl = data.optString("share_url");
                // optInt yields 0 when count is missing, so the label then shows zero coupons.
                countView.setText("我的免费提问券：" + data.optInt("count") + "张");
                // TaskActions is an inner class, so its methods start activities from this screen.
                showTasks(data.optJSONArray("tasks"), new TaskActions());
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /** One row per task; its button does the task, or shows it again once done. */
    private void showTasks(JSONArray tasks, TaskActions actions) {
        // The old rows are cleared first, so a reload after a task does not duplicate them.
        taskLayout.removeAllViews();
        // A missing or non-array tasks value gives null, and the loop then adds no rows.
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            View row = getLayoutInflater().inflate(R.layout.item_coupon_task, taskLayout, false);
            ((TextView) row.findViewById(R.id.tv_task_title)).setText(task.optString("title"));
            ((TextView) row.findViewById(R.id.tv_task_desc)).setText(task.optString("desc"));
            Button button = row.findViewById(R.id.btn_task);
            // The intent is built before the done check, so both button states open the same
            // target.
            Intent intent = linkIntent(task.optString("link"));
            if (task.optBoolean("done")) {
                button.setText("已完成");
                button.setOnClickListener(new CouponIntentAltClickListener(actions, intent));
            } else {
                button.setText("去完成");
                button.setOnClickListener(new CouponIntentClickListener(actions, intent));
            }
            taskLayout.addView(row);
        }
    }

    private Intent linkIntent(String link) {
        // Only http and https links open in WebBrowserActivity, passed under the url extra. Any
        // other scheme goes to a system ACTION_VIEW, which may find no handler; TaskActions
        // catches that case.
        if (link.startsWith("http://") || link.startsWith("https://")) {
            return new Intent(this, WebBrowserActivity.class).putExtra("url", link);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onDetailClick(View v) {
        DensityUtils.openLink(this, ruleUrl);
    }

    public void onShareClick(View v) {
        ShareContent content = new ShareContent();
        content.setTitle("送你一张免费问答券");
        content.setDescription("塔罗问答，免费提问一次");
        content.setWebpageUrl(shareUrl);
        new ShareDispatcher().share(content, this, false);
    }

    public void onUseClick(View v) {
        startActivity(new Intent(this, ForumEditorActivity.class));
        // Finishing after starting the editor removes this screen from the back stack, so Back
        // from the editor does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so even a cancelled task triggers a reload.
        if (requestCode == REQUEST_TASK) {
            loadTasks();
        }
    }

    /** What a task row's button does with the task's intent. */
    class TaskActions {

        /** Does the task; the count is read again on return. */
        void onIntentClick(Intent intent, View v) {
            // startActivityForResult throws ActivityNotFoundException when nothing can handle the
            // intent. The catch turns that into a toast instead of a crash.
            try {
                startActivityForResult(intent, REQUEST_TASK);
            } catch (android.content.ActivityNotFoundException e) {
                showToast("无法打开");
            }
        }

        /** Shows a task already done. */
        void onIntentAltClick(Intent intent, View v) {
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                showToast("无法打开");
            }
        }
    }
}
