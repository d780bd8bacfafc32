/*
 * Turns a birth date and hour into four two-character pillars, then reports the element of each
 * character and which of the five elements none of them carries. Each pillar's first character is
 * looked up by its position in STEMS and mapped through STEM_ELEMENTS. Its second character goes
 * through BRANCHES and BRANCH_ELEMENTS the same way.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;

/** 八字: the four pillars of a birth and the five elements they hold. */
public class DivinerActivity extends BirthToolActivity {

    /** The element of each stem, then of each branch. */
    private static final String STEM_ELEMENTS = "木木火火土土金金水水";
    /**
     * Twelve entries, one per branch, read by position, just as the ten stem entries above are.
     */
    private static final String BRANCH_ELEMENTS = "水土木木土火火土金金土水";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("八字");
    }

    @Override
    boolean asksHour() {
        return true;
    }

    @Override
    String read(int year, int month, int day, int hour) {
        StringBuilder elements = new StringBuilder();
        for (String pillar : pillars(year, month, day, hour)) {
            // Each pillar adds two characters, so four pillars give eight. A character not found
            // in STEMS or BRANCHES makes indexOf return -1, and charAt then throws.
            elements.append(STEM_ELEMENTS.charAt(STEMS.indexOf(pillar.charAt(0))))
                    .append(BRANCH_ELEMENTS.charAt(BRANCHES.indexOf(pillar.charAt(1))));
        }
        StringBuilder missing = new StringBuilder();
        // Checked in this fixed order, so a chart with neither 金 nor 土 ends with 五行缺金土.
        for (char element : "金木水火土".toCharArray()) {
            if (elements.indexOf(String.valueOf(element)) < 0) {
                missing.append(element);
            }
        }
        return "八字：" + String.join(" ", pillars(year, month, day, hour))
                + "\n五行：" + elements
                + "\n" + (missing.length() == 0 ? "五行俱全" : "五行缺" + missing);
    }
}
