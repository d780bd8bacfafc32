/*
 * Shows one question with its paged answer list and an optional recommendation footer that can
 * play an audio sample, and lets the question's owner save answers locally. Start-up reads postId
 * and from, builds the list with a hand-made header, and then fetches the question. A successful
 * question load binds the header and requests the first answer page. Each successful answer page
 * may then request the recommendation, once the question is known and no footer exists yet.
 * Answers page by a cursor read back from AnswerListAdapter: page 0 replaces the data and page 1
 * appends to it. The footer audio shares one MediaPlayer, a playState value, a saved playPosition
 * and a Handler whose 100 ms ticks draw the progress bar and detect the end; onPause and onDestroy
 * stop this audio and the adapter's playback.
 */
package com.evnozo.Interlocution;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.evnozo.Interlocution.adapter.AnswerListAdapter;
import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.AnswerPage;
import com.evnozo.Interlocution.api.MasterRecommend;
import com.evnozo.Interlocution.api.QiniuUploadResp;
import com.evnozo.Interlocution.entity.AnswerMark;
import com.evnozo.Interlocution.entity.AnswerStats;
import com.evnozo.Interlocution.entity.QuestionDetail;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.text.HtmlFormatter;
import com.evnozo.Interlocution.view.MyGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the list's load-more listener, so each scroll to the end fetches the next answer page
 * with the saved cursor.
 */
public class QuestionDetailActivity extends BaseFragmentActivity implements
        OnLoadMoreListener {

    /**
     * Checked in onActivityResult; a result with this code and RESULT_OK carries a star score and
     * a postId, and it reloads the answers.
     */
    public static int REQUEST_CODE = 1;
    /**
     * Holds at most the first three question images. Only its size is read, to choose the grid's
     * column count; ImageGridAdapter keeps its own separate list.
     */
    private ArrayList<QiniuUploadResp> images = new ArrayList<>();
    private String postId;
    /**
     * Read from the intent or the route; a non-empty value keeps the recommendation footer from
     * being requested.
     */
    private String from;
    private AnswerListAdapter adapter;
    @BindView(R.id.listDetail)
    IRecyclerView listDetail;
    private LayoutInflater inflater;
    private ImageGridAdapter imageAdapter;
    //播放动画
    private AnimationDrawable playAnimation;

    @BindView(R.id.titleLayout)
    RelativeLayout titleLayout;
    //返回
    @BindView(R.id.ivBack)
    ImageView ivBack;
    //问题描述中相关文字标题
    private TextView titleText;
    //回答的价格
    private TextView priceText;
    /**
     * Looked up directly, before ButterKnife binding. It is shown only to the question's owner and
     * is wired to the storage permission check once the question loads.
     */
    private TextView saveButton;
    //时间文字
    private TextView dateText;
    //商文字
    private TextView rewardText;
    //余下金额
    private TextView balanceText;
    TextView fromText;
    LinearLayout fromLayout;
    private MyGridView imageGrid;
    private ImageView avatar;

    /**
     * Placeholder inside the header, shown when a replacing answer load returns no answers.
     */
    View emptyView;
    private View headerView;
    /**
     * Inflated on first use and never cleared afterwards. This lets later calls reuse its child
     * views and stops loadAnswers from requesting the recommendation again.
     */
    private View masterFooter;
    private View line;
    private CircleImageView masterAvatar;
    private TextView masterName;
    private TextView recommText;
    private TextView masterFans;

    private LinearLayout masterAudioLayout;
    private RelativeLayout audioAnswerLayout;
    //进度条部分
    private View playProgress;
    private ImageView answerAudioIcon;
    //音频时长秒数
    private TextView answerDuration;
    private TextView audioMarks;

    private LinearLayout answerLayout;
    private TextView answerTitle;
    private FlexboxLayout answerMarks;

    private LinearLayout lmLayout;//连麦
    private TextView lmTitle;
    private FlexboxLayout lmMarks;

    private TextView leftAction;
    private TextView rightAction;
    private LinearLayout tipLayout;
    private TextView tipText;
    private LinearLayout recommLayout;
    private QuestionDetail questionDetail;
    private final String TAG = QuestionDetailActivity.class.getName();
    /**
     * Set in onActivityResult when the star score is below 3. When true, attaching the footer also
     * scrolls the list toward it, even if answers exist.
     */
    private boolean scrollOnLoad;
    /**
     * The one player for the footer's audio sample; it is created on first play and released in
     * onDestroy.
     */
    private MediaPlayer player;
    /**
     * Position in milliseconds, copied from the player on every progress tick. A value above 0
     * makes playAudio resume instead of reloading, and reaching the end resets it to 0.
     */
    private int playPosition;
    /**
     * Bound to the looper of the thread that constructs the activity, so progress ticks run on the
     * UI thread and may touch views.
     */
    private Handler handler = new Handler();
    private final static int PLAY_STATE_IDLE = 1;   // 准备状态
    private final static int PLAY_STATE_PLAY = 2;   // 播放状态
    private final static int PLAY_STATE_PAUSE = 3;   // 暂停状态
    private final static int PLAY_STATE_STOP = 4;
    /**
     * Starts as STOP so the first tap reaches playAudio. IDLE covers the time between prepareAsync
     * and the prepared callback.
     */
    private int playState = PLAY_STATE_STOP;        // 当前播放状态
    private com.bumptech.glide.RequestManager glide;

    /**
     * 0 means the next answer page replaces the adapter's data and 1 means it is appended;
     * onLoadMore sets 1 and refresh resets it to 0.
     */
    private int page;
    private int PAGE_SIZE = 10;
    /**
     * Read from the adapter after each load and sent with the next request. refresh sets it to an
     * empty string, while the very first load sends null.
     */
    private String cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps must stay in this order. Arguments are read before initViews because the
        // adapter receives postId there, and the views must exist before loadQuestion's callback
        // binds them. Without a postId nothing is fetched and the list stays empty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        saveButton = findViewById(R.id.saveToLocal);
        //注解界面
        ButterKnife.bind(this);

        glide = Glide.with(this);
        loadArguments();
        initViews();

        if (!TextUtils.isEmpty(postId)) {
            loadQuestion(postId);
        }
    }

    private void loadArguments() {
        //获得参数id号
        Intent intent = getIntent();
        if (intent != null) {
            postId = intent.getStringExtra("postId");
            from = intent.getStringExtra("from");
        }
        // Route parameters, when present, replace the intent extras. optString yields an empty
        // string for a missing key, so a route without postId leaves postId empty and no question
        // is loaded.
        JSONObject json = getRouteParams();
        if (json != null) {
            postId = json.optString("postId");
            from = json.optString("from");
        }
        //动态加载进来 动态布局转换成view
        inflater = LayoutInflater.from(this);
    }

    private void initViews() {
        // The header with the question's text, images and price is inflated on its own and added
        // as the list header, so those views are found in headerView and not in the activity
        // layout.
        headerView = View.inflate(this, R.layout.header_question_detail, null);
        imageGrid = headerView.findViewById(R.id.gv_img);
        avatar = headerView.findViewById(R.id.avatar);
        titleText = headerView.findViewById(R.id.title);
        priceText = headerView.findViewById(R.id.tv_price);
        dateText = headerView.findViewById(R.id.tv_date);
        balanceText = headerView.findViewById(R.id.tv_yu);
        rewardText = headerView.findViewById(R.id.tv_shang);
        fromText = headerView.findViewById(R.id.tv_from);
        fromLayout = headerView.findViewById(R.id.ll_from);
        emptyView = headerView.findViewById(R.id.iv_nothing);
        line = headerView.findViewById(R.id.line);
        adapter = new AnswerListAdapter(this);
        adapter.setPostId(postId);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listDetail.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) listDetail.getItemAnimator()).setSupportsChangeAnimations(false); // disable change animations
        listDetail.addHeaderView(headerView); // add header
        listDetail.setRefreshEnabled(false); // disable pull to refresh
        listDetail.setLoadMoreEnabled(true); // enable load more
        //上拉触发
        listDetail.setOnLoadMoreListener(this);
        listDetail.setIAdapter(adapter);
    }

    private void loadQuestion(String postId) {
        // Only the success path goes on to the answers, so a failed question load leaves the list
        // empty and shows just an error toast.
        ApiClient.getQuestionDetail(postId, new ApiCallback<QuestionDetail>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int status, QuestionDetail questionDetail) {

                // A response that arrives after finish is dropped without touching any view.
                if (isFinishing()) {
                    return;
                }
                dismissLoading();

                if (questionDetail == null) {
                    return;
                }
                QuestionDetailActivity.this.questionDetail = questionDetail;

                bindQuestion(questionDetail);
                // The answer list uses the server's postId and falls back to the requested one
                // when the response has none.
                String pid = questionDetail.getPostId();
                if (TextUtils.isEmpty(pid)) {
                    pid = postId;
                }
                // The owner uid is passed to the adapter only when present. In that case the
                // adapter's postId is set again from the requested id, not from pid.
                if (questionDetail.getUid() != null) {
                    adapter.setOwnerUid(questionDetail.getUid());
                    adapter.setPostId(postId);
                }
                // The button shows only when the logged-in user's uid, turned into a string,
                // equals the question's uid; a null question uid never matches.
                saveButton.setVisibility((MyApplication.getInstance().getCurrentUser().getUid() + "").equals(questionDetail.getUid()) ? View.VISIBLE : View.GONE);

                loadAnswers(pid);

                // The listener is installed only after a successful load, so the button does
                // nothing before that.
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkStoragePermissionAndSave();
                    }
                });

            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    /**
     * Starts the answer list over. It clears the adapter, empties the cursor and sets page 0, so
     * the next response replaces the data and can show the empty placeholder.
     */
    public void refresh(String postId) {
        if (null != adapter) {
            adapter.clear();
        }
        cursor = "";
        page = 0;
        loadAnswers(postId);
    }

    private void loadMasterRecommend(String postId) {
        if (TextUtils.isEmpty(postId)) {
            return;
        }
        // Errors are ignored; the footer simply does not appear.
        ApiClient.getMasterRecommend(postId, new ApiCallback<MasterRecommend>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int status, MasterRecommend ret) {
                if (isFinishing()) {
                    return;
                }
                if (ret == null) {
                    return;
                }
                showMasterRecommend(ret);
            }

            @Override
            public void onError(ApiException e) {

            }
        });
    }

    /**
     * Audio statistics take precedence over text-answer statistics. The link-mic block and the two
     * action buttons are decided on their own, and the footer view is attached at most once.
     */
    private void showMasterRecommend(final MasterRecommend recommend) {
        if (recommend == null) {
            return;
        }
        // Child views are looked up once, on first inflation; later calls reuse them.
        if (masterFooter == null) {
            masterFooter = View.inflate(this, R.layout.footer_master_recomm, null);
            masterAvatar = masterFooter.findViewById(R.id.masterAvatar);
            masterName = masterFooter.findViewById(R.id.tvMasterName);
            recommText = masterFooter.findViewById(R.id.tvRecomm);
            masterFans = masterFooter.findViewById(R.id.tvMasterFans);
            masterAudioLayout = masterFooter.findViewById(R.id.masterAudioLayout);
            audioAnswerLayout = masterFooter.findViewById(R.id.audioAnswerLayout);
            playProgress = masterFooter.findViewById(R.id.playAnswerProgress);
            answerAudioIcon = masterFooter.findViewById(R.id.ivAnswerAudio);
            answerDuration = masterFooter.findViewById(R.id.tvAnswerDuration);
            audioMarks = masterFooter.findViewById(R.id.tvAudioMarks);

            answerLayout = masterFooter.findViewById(R.id.answerLayout);
            answerTitle = masterFooter.findViewById(R.id.tvAnswerTitle);
            answerMarks = masterFooter.findViewById(R.id.answerMarks);

            lmLayout = masterFooter.findViewById(R.id.lmLayout);
            lmTitle = masterFooter.findViewById(R.id.tvlmTitle);
            lmMarks = masterFooter.findViewById(R.id.lmMarks);

            leftAction = masterFooter.findViewById(R.id.leftAction);
            rightAction = masterFooter.findViewById(R.id.rightAction);
            tipLayout = masterFooter.findViewById(R.id.tipLayout);
            tipText = masterFooter.findViewById(R.id.tipText);
            recommLayout = masterFooter.findViewById(R.id.recommLayout);

        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recommLayout.getLayoutParams();
        // A 30 dp gap separates the footer from answers above it; with no answers the footer sits
        // right under the header.
        if (adapter != null && adapter.getItemCount() > 0) {
            params.topMargin = DensityUtils.dp2px(this, 30f);
        } else {
            params.topMargin = 0;
        }
        recommLayout.setLayoutParams(params);

        glide.load(recommend.getAvatar()).dontAnimate().into(masterAvatar);
        masterName.setText(recommend.getName());
        recommText.setText(recommend.getRecommend());
        recommText.setVisibility(TextUtils.isEmpty(recommend.getRecommend()) ? View.GONE : View.VISIBLE);
        masterFans.setText("粉丝 " + recommend.getFans());

        // With audio stats, the audio block is shown and the text block hidden. The text block is
        // used only when audio stats are absent, and with neither both blocks keep their layout
        // defaults.
        if (recommend.getAudioStats() != null) {
            final AnswerStats audioStats = recommend.getAudioStats();
            // 达人回答音频
            masterAudioLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.GONE);
            answerDuration.setText(audioStats.getDuration() + "s");
            audioAnswerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps in IDLE, while the player is still preparing, match no case and do
                    // nothing.
                    switch (playState) {
                        case PLAY_STATE_PLAY:
                            // 暂停
                            pauseAudio(answerAudioIcon);
                            break;
                        case PLAY_STATE_PAUSE:
                        case PLAY_STATE_STOP: {
                            // 属于播放的中途暂停，开始继续播放
                            // 播放语音
                            // The animation and progress polling start only when playAudio set the
                            // audio going.
                            if (playAudio(recommend.getAudioStats().getAudioUrl())) {
                                startAudioAnimation(QuestionDetailActivity.this.answerAudioIcon, playProgress);
                            }
                            break;
                        }
                    }
                }
            });

            // After a bold label, the mark names are joined with no separator and rendered as
            // HTML.
            if (audioStats.getMarks() != null && audioStats.getMarks().size() > 0) {
                audioMarks.setVisibility(View.VISIBLE);
                StringBuilder buffer = new StringBuilder();
                buffer.append("<b>您认为他的解答：</b>");
                buffer.append("<small>");
                for (AnswerMark am : audioStats.getMarks()) {
                    buffer.append(am.getName() + "");
                }
                buffer.append("</small>");
                audioMarks.setText(Html.fromHtml(buffer.toString()));

            } else {
                audioMarks.setVisibility(View.GONE);
            }
        } else if (recommend.getAnswerStats() != null) {
            AnswerStats textStats = recommend.getAnswerStats();
            masterAudioLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);

            // The count and rate are wrapped in coloured font tags and the whole title is parsed
            // as HTML. For example, count 12 and rate 95 give a bold "12个解答 95%好评率" followed by
            // the smaller label.
            if (textStats.getMarks() != null && textStats.getMarks().size() > 0) {
                answerMarks.setVisibility(View.VISIBLE);
                answerTitle.setVisibility(View.VISIBLE);
                String answernum = HtmlFormatter.format("<font color='#3CACDF'>" + textStats.getCount() + "</font>个解答 ");
                String goodrate = HtmlFormatter.format("<font color='#3CACDF'>" + textStats.getGoodRate() + "%</font>好评率 ");
                String recevie = HtmlFormatter.format("<small>收到最多的评价是：</small>");
                answerTitle.setText(Html.fromHtml("<b>" + answernum + goodrate + "</b>" + recevie));

                showMarks(answerMarks, textStats.getMarks());
            } else {
                answerMarks.setVisibility(View.GONE);
                answerTitle.setVisibility(View.GONE);
            }
        }

        // The link-mic block is independent of the audio or text choice above and is hidden when
        // its stats are absent.
        if (recommend.getLinkMicStats() != null) {
            AnswerStats lmStats = recommend.getLinkMicStats();
            lmLayout.setVisibility(View.VISIBLE);
            if (lmStats.getMarks() != null && lmStats.getMarks().size() > 0) {
                lmMarks.setVisibility(View.VISIBLE);
                lmTitle.setVisibility(View.VISIBLE);

                String answernum = HtmlFormatter.format("<font color='#3CACDF'>" + lmStats.getCount() + "</font>人连麦 ");
                String goodrate = HtmlFormatter.format("<font color='#3CACDF'>" + lmStats.getGoodRate() + "%</font>好评率 ");
                String recevie = HtmlFormatter.format("<small>收到最多的评价是：</small>");
                lmTitle.setText(Html.fromHtml("<b>" + answernum + goodrate + "</b>" + recevie));

                showMarks(lmMarks, lmStats.getMarks());
            } else {
                lmMarks.setVisibility(View.GONE);
                lmTitle.setVisibility(View.GONE);
            }
        } else {
            lmLayout.setVisibility(View.GONE);
        }

        // Both buttons are hidden first, so a repeat call with fewer actions leaves no stale
        // button behind.
        leftAction.setVisibility(View.GONE);
        rightAction.setVisibility(View.GONE);
        if (recommend.getLeftAction() != null) {
            leftAction.setVisibility(View.VISIBLE);
            leftAction.setText(recommend.getLeftAction().getText());
            // rightRadius is 15dp only when there is no right action, and 0 when both actions are
            // shown.
            float rightRadius = 0.0f;
            if (recommend.getRightAction() == null) {
                rightRadius = DensityUtils.dp2px(this, 15f);
            }
            Drawable drawable = new com.noober.background.drawable.DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#333CACDF"))
                    .setCornersRadius(DensityUtils.dp2px(this, 15f), rightRadius, 0f, 0f)
                    .build();
            leftAction.setBackground(drawable);

            if (!TextUtils.isEmpty(recommend.getLeftAction().getTip())) {
                tipLayout.setVisibility(View.VISIBLE);
                tipText.setText(recommend.getLeftAction().getTip());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // Left margin = ((screen width − 40 dp) / 2 − 100 dp) / 2 + 20 dp. Suppose dp2px
                // gives 120, 300 and 60 for 40, 100 and 20 on a 1080 px screen. Then (1080 − 120)
                // / 2 = 480, 480 − 300 = 180, 180 / 2 = 90, and 90 + 60 = 150 px.
                float tipLeft = (((DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 40f)) / 2.0f - DensityUtils.dp2px(this, 100f)) / 2.0f + DensityUtils.dp2px(this, 20f));
                lp.leftMargin = (int) tipLeft;
                tipLayout.setLayoutParams(lp);
            } else {
                tipLayout.setVisibility(View.GONE);
            }

            leftAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an action that has a tip hides the tip and then opens the action's
                    // link.
                    if (!TextUtils.isEmpty(recommend.getLeftAction().getTip())) {
                        tipLayout.setVisibility(View.GONE);
                    }
                    DensityUtils.openLink(QuestionDetailActivity.this, recommend.getLeftAction().getLink());
                }
            });
        }

        if (recommend.getRightAction() != null) {
            rightAction.setVisibility(View.VISIBLE);
            rightAction.setText(recommend.getRightAction().getText());
            float leftRadius = 0.0f;
            if (recommend.getLeftAction() == null) {
                leftRadius = DensityUtils.dp2px(this, 15f);
            }
            Drawable drawable = new com.noober.background.drawable.DrawableCreator.Builder()
                    .setSolidColor(Color.parseColor("#3CACDF"))
                    .setCornersRadius(leftRadius, DensityUtils.dp2px(this, 15f), 0f, 0f)
                    .build();
            rightAction.setBackground(drawable);

            // tipLayout is shared by both actions, so when both have a tip the right one's text
            // replaces the left one's; a right action without a tip leaves the left one's shown.
            if (!TextUtils.isEmpty(recommend.getRightAction().getTip())) {
                tipLayout.setVisibility(View.VISIBLE);
                tipText.setText(recommend.getRightAction().getTip());
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The right margin uses the same arithmetic as the left tip, mirrored from the
                // right edge.
                float tipRight = (((DensityUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 40f)) / 2.0f - DensityUtils.dp2px(this, 100f)) / 2.0f + DensityUtils.dp2px(this, 20f));
                lp.rightMargin = (int) tipRight;
                tipLayout.setLayoutParams(lp);
            } else if (recommend.getLeftAction() == null || TextUtils.isEmpty(recommend.getLeftAction().getTip())) {
                tipLayout.setVisibility(View.GONE);
            }

            rightAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(recommend.getRightAction().getTip())) {
                        tipLayout.setVisibility(View.GONE);
                    }
                    DensityUtils.openLink(QuestionDetailActivity.this, recommend.getRightAction().getLink());
                }
            });
        }

        // Opens the recommended user's home page, with the uid passed as a string extra.
        masterAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionDetailActivity.this, HomepageActivity.class);
                intent.putExtra("uid", String.valueOf(recommend.getUid()));
                startActivity(intent);
            }
        });

        // The footer is added only while the footer container is empty, so repeated calls refresh
        // its contents without adding it twice.
        if (listDetail.getFooterContainer().getChildCount() == 0) {
            listDetail.getFooterContainer().removeAllViews();
            listDetail.addFooterView(masterFooter);

            // Scrolls two screen heights down so the footer comes into view when there are no
            // answers or after a low rating. Any failure of the scroll is ignored.
            if (adapter.getItemCount() == 0 || scrollOnLoad) {
                try {

                    AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
                    listDetail.smoothScrollBy(0, DensityUtils.getScreenHeight(this) * 2, interpolator);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Rebuilds a chip row: old chips are removed, then one TextView per mark shows its name and
     * count. A null or empty list returns before clearing, which leaves earlier chips in place.
     */
    private void showMarks(FlexboxLayout layout, ArrayList<AnswerMark> marks) {
        if (marks == null || marks.size() == 0) {
            return;
        }
        layout.removeAllViews();
        for (AnswerMark am : marks) {
            TextView amText = new TextView(this);
            amText.setText(am.getName() + " " + am.getCount());
            amText.setTextSize(12f);
            amText.setTextColor(getResources().getColor(R.color.grey_main));
            amText.setBackgroundResource(R.drawable.collect_tab_normal);
            amText.setGravity(Gravity.CENTER);
            amText.setPadding(DensityUtils.dp2px(this, 10f), DensityUtils.dp2px(this, 7f),
                    DensityUtils.dp2px(this, 10f), DensityUtils.dp2px(this, 7f));
            layout.addView(amText);
            // The params are read after addView because the FlexboxLayout supplies them when the
            // child is added; a new TextView has none before that.
            FlexboxLayout.LayoutParams lp =
                    (FlexboxLayout.LayoutParams) amText.getLayoutParams();
            lp.rightMargin = DensityUtils.dp2px(this, 5f);
            amText.setLayoutParams(lp);
        }
    }

    /**
     * Returns false, after a toast, when the audio cannot be played: no address, or the player
     * refused it.
     */
    private boolean playAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            showToast("语音播放失败");
            return false;
        }
        // Playback in the answer list is asked to stop first, so it does not play alongside the
        // footer audio.
        if (adapter != null) {
            adapter.stopAudio();
        }
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // A tap while already playing keeps playback going and still reports success.
            if (player.isPlaying()) {
                return true;
            }
            // Resume example: paused at 12300 ms, playPosition is 12300, so the player seeks there
            // and starts. At 0 (first play, after the end, or a pause before the first tick), the
            // player is reset and the source is loaded again from the start.
            player.seekTo(playPosition);
            if (playPosition > 0) {
                // resume
                player.start();
                playState = PLAY_STATE_PLAY;
            } else {
                player.reset();
                player.setDataSource(url);
                player.prepareAsync();
                playPosition = 0;
                playState = PLAY_STATE_IDLE;
                // Playback and the PLAY state begin only when asynchronous preparation finishes;
                // until then playState stays IDLE.
                player.setOnPreparedListener(mp -> {
                    mp.start();
                    playState = PLAY_STATE_PLAY;
                });
            }
        } catch (Exception e) {
            // 出现播放异常
            showToast("语音播放失败");
            return false;
        }
        return true;
    }

    /**
     * Acts only on a player that is playing: it pauses it, resets the icon animation, cancels the
     * progress ticks and records PAUSE. If the player was never created, it does nothing.
     */
    public void pauseAudio(ImageView answerAudioIcon) {
        // 暂停状态
        if (player != null && player.isPlaying()) {
            player.pause();
            stopAudioAnimation(answerAudioIcon);
            cancelProgressUpdates();
            playState = PLAY_STATE_PAUSE;
        }
    }

    private void updateProgress(ImageView answerAudioIcon, View playAnswerProgress) {
        handler.postDelayed(new Runnable() {
            public void run() {
                // A zero duration ends the loop, because no further tick is scheduled.
                if (player.getDuration() == 0) {
                    return;
                }
                // The bar's full width is 146 dp. At 15000 ms of a 30000 ms clip the width is 146
                // × 15000 / 30000 = 73 dp.
                float maxWidth = 146;
                float progress = (maxWidth * player.getCurrentPosition()) / player.getDuration();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playAnswerProgress.getLayoutParams();
                lp.width = DensityUtils.dp2px(QuestionDetailActivity.this, progress);
                playAnswerProgress.setLayoutParams(lp);
                playPosition = player.getCurrentPosition();
                int durationSeconds = player.getDuration() / 1000;
                int playSeconds = player.getCurrentPosition() / 1000;
                // The end is assumed when the player has stopped within one whole second of the
                // duration. For example, 30400 ms and 29800 ms give 30 and 29, a difference of 1.
                // A pause through pauseAudio removes pending ticks first, so this check does not
                // see it.
                if (durationSeconds > 0 && playSeconds > 0 && !player.isPlaying() && Math.abs(durationSeconds - playSeconds) <= 1) {
                    // 播放结束
                    stopAudioAnimation(answerAudioIcon);
                    playState = PLAY_STATE_STOP;
                    playPosition = 0;
                } else {
                    // Otherwise the next tick is scheduled 100 ms later, which keeps the polling
                    // loop going.
                    updateProgress(answerAudioIcon, playAnswerProgress);
                }
            }
        }, 100);
    }

    /**
     * Sets the animated icon and starts the progress loop; both start only when the drawable's
     * animation is not already running.
     */
    private void startAudioAnimation(ImageView answerAudioIcon, View playAnswerProgress) {
        answerAudioIcon.setImageResource(R.drawable.anim_play_audio);
        playAnimation = (AnimationDrawable) answerAudioIcon.getDrawable();
        if (!playAnimation.isRunning()) {
            playAnimation.start();
            updateProgress(answerAudioIcon, playAnswerProgress);
        }
    }

    /**
     * Works on the answerAudioIcon field, not on the icon argument. It reloads the animation
     * drawable, stops it and shows its first frame, which leaves the icon at rest.
     */
    private void stopAudioAnimation(ImageView icon) {
        if (answerAudioIcon != null) {
            answerAudioIcon.setImageResource(R.drawable.anim_play_audio);
            playAnimation = (AnimationDrawable) answerAudioIcon.getDrawable();
        }
        if (playAnimation != null) {
            playAnimation.stop();
            playAnimation.selectDrawable(0);
        }
    }

    /**
     * 取消更新
     */
    private void cancelProgressUpdates() {
        try {
            // Removes every pending callback on the shared handler; in this class that handler
            // carries only progress ticks.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    //加载解答项
    private void loadAnswers(String postId) {
        // The request sends the current cursor and the page size as the string "10".
        if (postId == null) {
            return;
        }
        ApiClient.getAnswerList(postId, null, cursor, PAGE_SIZE + "", null, new ApiCallback<AnswerPage>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int status, AnswerPage ret) {

                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (ret == null) {
                    return;
                }

                // page chooses append (1) or replace (0), and the empty-view check below uses the
                // same value.
                if (page == 1) {
                    adapter.addData(ret.getList());
                } else {
                    adapter.setData(ret.getList());
                }

                if (page == 1) {
                    // On append, an empty page leaves the placeholder as it was; only a replacing
                    // load can show it.
                    if (ret.getList() == null || ret.getList().size() == 0) {
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (ret.getList() == null || ret.getList().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                }

                // The next cursor is read from the adapter after the data is in, so it reflects
                // the items just added.
                cursor = adapter.getCursor();

                // When the question has not loaded yet, for example when a refresh finishes first,
                // the recommendation is not considered.
                if (questionDetail == null) {
                    return;
                }

                // The request goes out only while no footer exists, the question allows a
                // recommendation, MyApplication's inVoiceActivity flag is false and no from value
                // was given.
                if (masterFooter == null && questionDetail.isShowRecommend() && !MyApplication.getInstance().inVoiceActivity && TextUtils.isEmpty(from)) {
                    loadMasterRecommend(postId);
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
            }
        });
    }

    private void bindQuestion(QuestionDetail q) {

        if (isFinishing()) {
            return;
        }

        if (imageAdapter == null) {
            imageAdapter = new ImageGridAdapter();
        }

        if (fromText != null) {
            if (!TextUtils.isEmpty(q.getFrom())) {
                fromText.setText(q.getFrom());
            } else {
                fromLayout.setVisibility(View.GONE);
            }
        }

        // Only the first three images are copied; five images leave three.
        if (q.getImages() != null) {
            for (int i = 0; i < q.getImages().size(); i++) {
                if (i >= 3) {
                    break;
                }
                images.add(q.getImages().get(i));
            }
        }

        // The column count follows the copied count: 1, 2 or 3 for that many images, and 3
        // otherwise, including zero.
        switch (images.size()) {
            case 1:
                imageGrid.setNumColumns(1);
                break;
            case 2:
                imageGrid.setNumColumns(2);
                break;
            case 3:
                imageGrid.setNumColumns(3);
                break;
            default:
                imageGrid.setNumColumns(3);
        }

        // The grid width and the adapter use the question's full image list, not the three-image
        // copy.
        setImageGridWidth(imageGrid, q.getImages());
        imageGrid.setAdapter(imageAdapter);
        imageAdapter.setImages(q.getImages());
        imageGrid.setOnItemClickListener(new GridItemClickListener(this));
        titleText.setText(HtmlFormatter.format(q.getTitle()));
        dateText.setText(HtmlFormatter.format("/ " + q.getDate()));

        // Price and balance are in hundredths and are divided by 100.0 before formatting, so 1250
        // is formatted as 12.5. A zero price shows only the free label. A positive price shows the
        // price with the balance or the sold-out text, and a negative one hides all three views. A
        // negative balance leaves the balance text unchanged.
        if (q.getPrice() == 0) {
            rewardText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            balanceText.setText(HtmlFormatter.format("免费"));
        } else if (q.getPrice() > 0) {
            priceText.setText(DensityUtils.formatPrice(q.getPrice() / 100.0));
            if (q.getBalance() > 0) {
                balanceText.setText(HtmlFormatter.format("余" + DensityUtils.formatPrice(q.getBalance() / 100.0)));
            } else if (q.getBalance() == 0) {
                balanceText.setText(HtmlFormatter.format("被抢光"));
            }
        } else { // < 0
            balanceText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            rewardText.setVisibility(View.GONE);
        }

        //加载头像图片
        glide.load(q.getAvatar()).into(avatar);

    }

    /**
     * Opens the preview at the tapped index, with every URL the grid adapter holds.
     */
    final void onImageItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

        openImagePreview(position, imageAdapter.getImageUrls());
    }

    /**
     * Sets the grid width to the sum of the clamped cell widths plus 30 dp for each gap. Cells of
     * 90 dp and 50 dp give dp2px(90) + dp2px(50) + dp2px(30). A null or empty list keeps the
     * layout's own width.
     */
    private void setImageGridWidth(GridView gridView,
                                   ArrayList<QiniuUploadResp> images) {
        if (images == null || images.size() == 0) {
            return;
        }
        float wsum = 0;
        for (int i = 0; i < images.size(); i++) {
            wsum += calcItemWidth(images.get(i));
        }
        wsum += (images.size() - 1) * DensityUtils.dp2px(this, 30f);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView
                .getLayoutParams();
        params.width = (int) wsum;
        gridView.setLayoutParams(params);
    }

    // 关闭按钮
    @OnClick(R.id.ivBack)
    public void close() {
        finish();
    }

    @Override
    public void finish() {
        // The exit animation is applied here, so the back arrow and every other finish call use
        // it.
        super.finish();
        this.overridePendingTransition(0, R.anim.anim_right_out);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page: page 1 keeps the current data, and the saved cursor selects what
        // comes next.
        page = 1;
        loadAnswers(postId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A star score below 3, or a missing one read as 0, turns on scrolling to the footer;
            // the answers then reload for the returned postId.
            int score = data.getIntExtra("star", 0);
            scrollOnLoad = (score < 3);
            refresh(data.getStringExtra("postId"));
        }
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        // Progress ticks also run while the player is still preparing, when pauseAudio leaves
        // them, and must not reach the released player.
        cancelProgressUpdates();
        try {
            if (player != null) {
                pauseAudio(answerAudioIcon);
                player.stop();
                player.release();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Both the answer list's audio and the footer audio pause when the screen leaves the
        // foreground; an error from the footer pause is ignored.
        if (adapter != null) {
            adapter.pause();
        }
        try {
            pauseAudio(answerAudioIcon);
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Cached views of one grid cell, stored in the cell's tag so that recycled cells skip
     * findViewById.
     */
    class ImageViewHolder {
        ImageView image;
        TextView nameText;
    }

    /**
     * Supplies the question images to the header grid. Its list is separate from the activity's
     * three-image copy and holds whatever setImages received.
     */
    class ImageGridAdapter extends BaseAdapter {
        private ArrayList<QiniuUploadResp> images = new ArrayList<>();

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null list is ignored and the previous images stay; otherwise the given list is kept
         * and the grid is redrawn.
         */
        public void setImages(ArrayList<QiniuUploadResp> images) {
            if (images == null) {
                return;
            }
            this.images = images;
            notifyDataSetChanged();
        }

        /**
         * Collects the URLs in grid order for the preview screen.
         */
        public ArrayList<String> getImageUrls() {
            ArrayList<String> urls = new ArrayList<>();
            for (QiniuUploadResp img : images) {
                urls.add(img.getUrl());
            }
            return urls;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ImageViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.grid_ask_img, parent, false);
                holder = new ImageViewHolder();
                holder.image = view.findViewById(R.id.iv_img);
                holder.nameText = view.findViewById(R.id.tv_name);
                view.setTag(holder);
            } else {
                holder = (ImageViewHolder) view.getTag();
            }
            QiniuUploadResp img = images.get(position);
            if (img == null) {
                return view;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image
                    .getLayoutParams();
            // The width is clamped between 50 and 90 dp and the height keeps the image's aspect
            // ratio. A 300 × 600 image gives rate 2.0, width dp2px(90) and height ceil(dp2px(90) ×
            // 2). A zero computed width counts as 1 when dividing.
            float rate;
            int[] imageSize = calcImageSize(img.getWidth(), img.getHeight());
            rate = (imageSize[1] * 1.0f) / ((imageSize[0] == 0) ? 1 : imageSize[0]);
            int max = DensityUtils.dp2px(QuestionDetailActivity.this, 90f);
            int min = DensityUtils.dp2px(QuestionDetailActivity.this, 50f);
            params.width = imageSize[0];
            if (imageSize[0] > max) {
                params.width = max;
            }
            if (imageSize[0] < min) {
                params.width = min;
            }
            params.height = (int) Math.ceil(params.width * rate);
            holder.image.setLayoutParams(params);
            holder.image.layout(0, 0, 0, 0);
            // For tarot questions, a cell shows "name·positionAsk" when both parts are non-empty;
            // any other cell hides the label.
            if (questionDetail != null && questionDetail.getType() != null && questionDetail.getType().equals("tarot")
                    && !TextUtils.isEmpty(img.getName()) && !TextUtils.isEmpty(img.getPositionAsk())) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(img.getName() + "·" + img.getPositionAsk());
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
            //加载图片
            glide.load(img.getUrl()).centerCrop().crossFade().into(holder.image);

            return view;
        }
    }

    /**
     * Applies the same 50–90 dp clamp as getView, so the grid width built from it matches the cell
     * widths.
     */
    private float calcItemWidth(QiniuUploadResp img) {
        int[] res = calcImageSize(img.getWidth(), img.getHeight());
        int max = DensityUtils.dp2px(this, 90f);
        int min = DensityUtils.dp2px(this, 50f);
        float width = res[0];
        if (res[0] > max) {
            width = max;
        }
        if (res[0] < min) {
            width = min;
        }
        return width;
    }

    /**
     * Converts the stored width and height with dp2px. When either is 0, both become 210 dp, which
     * the later clamp cuts to 90 dp wide.
     */
    public int[] calcImageSize(int width, int height) {
        if (width == 0 || height == 0) {
            return new int[]{DensityUtils.dp2px(this, 210f),
                    DensityUtils.dp2px(this, 210f)};
        }
        return new int[]{DensityUtils.dp2px(this, width),
                DensityUtils.dp2px(this, height)};
    }

    /**
     * The preview screen receives the start index as "position" and the URL list as "imgs".
     */
    private void openImagePreview(int initPos, ArrayList<String> urls) {
        Intent intent = new Intent();
        intent.setClass(this, FactImgViewActivity.class);
        intent.putExtra("position", initPos);
        intent.putStringArrayListExtra("imgs", urls);
        startActivity(intent);
    }

    // 6.0动态申请授权
    private void checkStoragePermissionAndSave() {
        // Before Android 6.0 the permission comes with install, so saving runs at once. From 6.0,
        // a missing permission is requested with code 1 and saving waits for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // When the system reports that a rationale should be shown (the user denied once),
                // the reason is shown before asking again.
                if (showRationale) {
                    showToast("请授予写入存储权限");
                }
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                if (adapter != null) {
                    adapter.saveToLocal();
                }
            }
        } else {
            if (adapter != null) {
                adapter.saveToLocal();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the storage request. Each granted entry triggers a save and each denied
        // one a toast; an empty result, as when the request is cancelled, does nothing.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        // 同意
                        if (adapter != null) {
                            adapter.saveToLocal();
                        }
                    } else {
                        // 不同意
                        Toast toast = Toast.makeText(this, "请授予写入存储权限", Toast.LENGTH_SHORT);
                        toast.show();
                        // After being shown, the toast is also passed to VdsAgent.showToast.
                        VdsAgent.showToast(toast);
                    }
                }
                break;
            default:
                break;
        }
    }


}
