package com.evnozo.Interlocution.api.parser;

import com.evnozo.Interlocution.calendar.BirthDate;
import com.evnozo.Interlocution.calendar.LunarDate;
import com.evnozo.Interlocution.entity.ConsultItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The festivals and solar terms of a JSON list (title, month, day, "calendar":"lunar" for a lunar
 * date, origin, tip, suitable, avoid, background), each dated to its next day from today on.
 */
public class FestivalData {

    public interface FestivalCallback {
        void onLoaded(ArrayList<ConsultItem> festivals);
    }

    /** Days looked ahead: every yearly date comes once within them. */
    private static final int DAYS = 400;

    private final String json;

    public FestivalData(String json) {
        this.json = json;
    }

    /** Hands the festivals, soonest first, to callback; none when the list cannot be read. */
    public void parse(FestivalCallback callback) {
        BirthDate[] days = new BirthDate[DAYS];
        LunarDate[] lunar = new LunarDate[DAYS + 1];
        Calendar c = Calendar.getInstance();
        for (int i = 0; i <= DAYS; i++) {
            BirthDate date = new BirthDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            if (i < DAYS) {
                days[i] = date;
            }
            lunar[i] = date.toLunar();
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        ArrayList<ConsultItem> festivals = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(json);
            for (int n = 0; n < list.length(); n++) {
                JSONObject o = list.getJSONObject(n);
                boolean isLunar = "lunar".equals(o.optString("calendar"));
                int month = o.optInt("month");
                int day = o.optInt("day");
                for (int i = 0; i < DAYS; i++) {
                    boolean found;
                    if (isLunar) {
                        LunarDate l = lunar[i];
                        // A day past the month's end (the 30th of a 29-day month) falls on its last day.
                        boolean lastDay = lunar[i + 1].getMonth() != month || lunar[i + 1].isLeap();
                        found = !l.isLeap() && l.getMonth() == month && (l.getDay() == day || (l.getDay() < day && lastDay));
                    } else {
                        found = days[i].getMonth() == month && days[i].getDay() == day;
                    }
                    if (found) {
                        ConsultItem item = new ConsultItem();
                        item.setDate(days[i]);
                        item.setTitle(o.optString("title"));
                        item.setBackground(o.optString("background"));
                        item.setOrigin(o.optString("origin"));
                        item.setTip(o.optString("tip"));
                        item.setSuitable(o.optString("suitable"));
                        item.setAvoid(o.optString("avoid"));
                        festivals.add(item);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            festivals.clear();
        }
        Collections.sort(festivals, (a, b) -> a.getDate().daysFrom(b.getDate()));
        callback.onLoaded(festivals);
    }
}
