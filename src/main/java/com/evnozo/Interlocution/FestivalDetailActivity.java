/*
 * Shows a festival's detail page from one of two inputs: a data Uri whose "intent" query parameter
 * carries URL-encoded JSON, or a ConsultItem passed as the "festivalInfo" extra. Each path writes
 * a countdown (today, tomorrow, the day after, or a count of days) and a date line. bindFestival
 * then fills the title, background, origin and tip, plus the suitable and avoid texts. The Uri
 * path matches the festival by title in the app's cached list, loading the list through
 * MyApplication when the cache is empty. When no festival is found, the page shows a toast and
 * closes.
 */
package com.evnozo.Interlocution;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.api.parser.FestivalData.FestivalCallback;
import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.calendar.LunarDate;
import com.evnozo.Interlocution.calendar.NumberUtils;
import com.evnozo.Interlocution.entity.ConsultItem;
import com.evnozo.Interlocution.utils.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class FestivalDetailActivity extends BaseActivity {

    private ImageView backView;
    private ImageView bgView;

    private TextView titleView;
    private TextView countdownView;
    private TextView festivalView;
    private TextView dateView;
    private TextView originView;
    private TextView goodView;
    private TextView badView;

    private TextView hintView;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_detail);

        // bindViews must run first, because initData writes into the views that bindViews looks
        // up.
        bindViews();
        initData();

    }

    public void bindViews() {

        backView = findViewById(R.id.iv_detail_back);
        titleView = findViewById(R.id.tv_title);
        bgView = findViewById(R.id.iv_bg_festival);
        festivalView = findViewById(R.id.tv_festival);
        countdownView = findViewById(R.id.tv_countdown);
        dateView = findViewById(R.id.tv_date);
        originView = findViewById(R.id.tv_origin);
        hintView = findViewById(R.id.tv_hint);
        goodView = findViewById(R.id.tv_good);
        badView = findViewById(R.id.tv_bad);


        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void initData() {
        Uri uri = getIntent().getData();

        // A data Uri takes precedence, and the serialized extra is read only when there is no Uri.
        if (uri != null) {
            parseIntent(uri);
            return;
        }
        ConsultItem festivalInfo = (ConsultItem) getIntent().getSerializableExtra("festivalInfo");
        if (festivalInfo == null) {
            showToast("没有查询到节日或节气");
            finish();
            return;
        }
        BirthDate birthDate = festivalInfo.getDate();
        LunarDate lunarDate = birthDate.toLunar();
        StringBuilder sBuilder = new StringBuilder();
        int day = birthDate.daysFrom(BirthDate.today());

        // Values 0, 1 and 2 get fixed words, and any other value is shown as its absolute count,
        // so both 5 and -5 give "还有5天".
        if (day == 0) {
            sBuilder.append("今天");
        } else if (day == 1) {
            sBuilder.append("明天");
        } else if (day == 2) {
            sBuilder.append("后天");
        } else {
            sBuilder.append("还有" + Math.abs(day) + "天");
        }
        countdownView.setText(sBuilder.toString());
        // The date line is the solar date text, a separator, the year in Chinese numerals followed
        // by 年, and then the lunar month and day.
        dateView.setText(birthDate.getSolarText() + "|" + NumberUtils.toChineseNumber(Math.abs(birthDate.getYear())) + "年"
                + lunarDate.getMonthText() + lunarDate.getDayText());
        bindFestival(festivalInfo);

    }

    private void bindFestival(ConsultItem festival) {
        if (festival == null) {
            showToast("没有查询到节日或节气");
            finish();
            return;
        }
        // The default background shows while the image loads, and fitCenter scales the image to
        // fit inside the view.
        Glide.with(this)
                .load(festival.getBackground())//开始加载的路径
                .placeholder(R.drawable.bg_festival_default)
                .fitCenter()
                .into(bgView);//将资源设置到那个view

        // The title fills both the header and the festival name.
        titleView.setText(festival.getTitle());
        festivalView.setText(festival.getTitle());
        originView.setText(festival.getOrigin());
        hintView.setText(festival.getTip());
        goodView.setText(festival.getSuitable());
        badView.setText(festival.getAvoid());
    }

    private void parseIntent(Uri uri) {
        // "intent" holds URL-encoded JSON with days, label and dayLabel. If it is missing,
        // decoding throws inside the try, and the page shows a toast and closes.
        String guide = uri.getQueryParameter("intent");
        // source is replaced only when "r" is non-empty.
        if (StringUtils.isNotEmpty(uri.getQueryParameter("r"))) {
            source = uri.getQueryParameter("r");
        }
        try {

            guide = URLDecoder.decode(guide, "utf-8");
            JSONObject jsonObject = new JSONObject(guide);
            // optInt and optString return 0 and an empty string when a key is missing. So an
            // absent "days" shows "今天", and an absent "label" matches no festival and ends in the
            // not-found toast.
            int days = jsonObject.optInt("days");
            final String label = jsonObject.optString("label");
            String dayLabel = jsonObject.optString("dayLabel");
            StringBuilder sBuilder = new StringBuilder();
            if (days == 0) {
                sBuilder.append("今天");
            } else if (days == 1) {
                sBuilder.append("明天");
            } else if (days == 2) {
                sBuilder.append("后天");
            } else {
                sBuilder.append("还有" + Math.abs(days) + "天");
            }
            countdownView.setText(sBuilder.toString());
            dateView.setText(dayLabel);
            // A non-empty cached list is searched directly. Only a null or empty cache triggers a
            // load, and the load's callback binds the match.
            ArrayList<ConsultItem> festivals = MyApplication.getInstance().getCachedFestivals();
            if (festivals != null && festivals.size() > 0) {
                ConsultItem target = findFestival(label, festivals);
                bindFestival(target);
            } else {
                MyApplication.getInstance().loadFestival(new FestivalCallback() {

                    @Override
                    public void onLoaded(ArrayList<ConsultItem> list) {
                        ConsultItem targetFestival = findFestival(label, list);
                        bindFestival(targetFestival);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("没有查询到节日或节气");
            finish();
        }

    }

    private ConsultItem findFestival(String name, ArrayList<ConsultItem> festivals) {
        // An empty name matches nothing, not even a festival with an empty title.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (ConsultItem festival : festivals) {
            // Titles must match exactly, and the first match wins when titles repeat.
            if (name.equals(festival.getTitle())) {
                return festival;
            }
        }
        return null;
    }
}
