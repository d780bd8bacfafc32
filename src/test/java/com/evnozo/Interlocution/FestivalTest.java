/*
 * Checks the festival screens through the two ways of opening FestivalDetailActivity. One is an
 * Intent with a ConsultItem under "festivalInfo"; the other is a VIEW link whose "intent" query
 * parameter holds URL-encoded JSON with days, label and dayLabel. Dates are built from
 * LocalDate.now(), so the expected countdowns hold on whatever day the tests run. detail builds
 * and sets up the activity, and text reads a TextView's text by id.
 */
package com.evnozo.Interlocution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.entity.ConsultItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.LocalDate;

/** The festival list of the older main screen's tabs, its links and the festival page. */
@RunWith(AppTestRunner.class)
public class FestivalTest {

    private static FestivalDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(FestivalDetailActivity.class, intent).setup().get();
    }

    private static String text(FestivalDetailActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void festivalListLinksToTheFestivalPage() throws Exception {
        JSONObject data = TestBackend.seed();
        // Three days ahead, so the countdown must read the three-day form, and the month and day
        // on the page must come from this same date.
        LocalDate day = LocalDate.now().plusDays(3);
        data.put("festivals", new JSONArray().put(new JSONObject().put("name", "国庆节")
                .put("month", day.getMonthValue()).put("day", day.getDayOfMonth()).put("icon", "").put("count", 12)));
        TestBackend.start(data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FestivalActivity festivals = Robolectric.buildActivity(FestivalActivity.class,
                Misc.openRow(main, R.id.tabc, 1, FestivalActivity.class)).setup().get();
        ListView rows = festivals.findViewById(R.id.listView);
        TestBackend.await(() -> rows.getAdapter() != null);
        // getView builds row 0 directly and clicks it, so the list need not be laid out.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent link = shadowOf(festivals).getNextStartedActivity();
        // The link is resolved through the package manager instead of reading its component, so an
        // implicit Intent passes as well as an explicit one.
        assertEquals(FestivalDetailActivity.class.getName(),
                festivals.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        FestivalDetailActivity page = detail(link);
        assertEquals("国庆节", text(page, R.id.tv_title));
        assertEquals("还有3天", text(page, R.id.tv_countdown));
        assertEquals(day.getMonthValue() + "月" + day.getDayOfMonth() + "日", text(page, R.id.tv_date));
        assertTrue(text(page, R.id.tv_origin).length() > 0);

        // the festivals tab opens the page of a festival of the shipped list
        Intent soonest = Misc.openRow(main, R.id.tabb, 0, FestivalDetailActivity.class);
        page = detail(soonest);
        // The expected title comes from the Intent's own ConsultItem, so the check does not depend
        // on which festival the shipped list offers today.
        assertEquals(((ConsultItem) soonest.getSerializableExtra("festivalInfo")).getTitle(), text(page, R.id.tv_title));
        assertTrue(text(page, R.id.tv_origin).length() > 0);
    }

    private static FestivalDetailActivity linked(int days, String label) throws Exception {
        // dayLabel is fixed, so the countdown is expected to follow days alone.
        String json = new JSONObject().put("days", days).put("label", label).put("dayLabel", "2月1日").toString();
        // URLEncoder escapes the JSON's braces, quotes, colons and commas, so it survives as one
        // query value.
        return detail(new Intent(Intent.ACTION_VIEW, Uri.parse("interlocution://festival?intent=" + URLEncoder.encode(json, "utf-8"))));
    }

    @Test
    public void countdownReadsTodayTomorrowTheDayAfterOrTheDaysLeft() throws Exception {
        String[] expected = {"今天", "明天", "后天", "还有10天"};
        // days[i] pairs with expected[i]: 0 today, 1 tomorrow, 2 the day after, 10 a count of
        // days.
        int[] days = {0, 1, 2, 10};
        for (int i = 0; i < days.length; i++) {
            // Each case is checked both through the link and through a festivalInfo extra, so both
            // paths must give the same countdown text.
            assertEquals(expected[i], text(linked(days[i], "春节"), R.id.tv_countdown));
            LocalDate date = LocalDate.now().plusDays(days[i]);
            ConsultItem festival = new ConsultItem();
            festival.setTitle("春节");
            festival.setDate(new BirthDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth()));
            assertEquals(expected[i], text(detail(new Intent().putExtra("festivalInfo", festival)), R.id.tv_countdown));
        }
        // a link to a festival not in the list closes its page
        FestivalDetailActivity page = linked(3, "不存在的节日");
        assertEquals("没有查询到节日或节气", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
