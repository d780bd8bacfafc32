/*
 * Shows a random reading made of a planet, a sign and a house each time the roll button is
 * pressed; nothing is kept between rolls.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

/** Astrology dice: think of a question, roll the planet, sign and house dice and read the three faces. */
public class DiceGameActivity extends BaseActivity {

    /**
     * Both arrays hold twelve entries and are indexed with nextInt of their length, so every entry
     * is equally likely.
     */
    private static final String[] PLANETS = {"太阳", "月亮", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星", "冥王星", "南交点", "北交点"};
    private static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    private final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_game);
        setTitle("占星骰子");
        ((TextView) findViewById(R.id.tvHint)).setText("心中默念你的问题，然后掷骰子");
        final TextView result = findViewById(R.id.tvResult);
        TextView roll = findViewById(R.id.btnDraw);
        roll.setText("掷骰子");
        roll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each part is drawn independently, and the house is nextInt(12) + 1, so it runs
                // 1..12 rather than 0..11.
                result.setText(PLANETS[random.nextInt(PLANETS.length)] + " · "
                        + SIGNS[random.nextInt(SIGNS.length)] + " · 第" + (random.nextInt(12) + 1) + "宫");
            }
        });
    }
}
