/*
 * Each tap draws one of the 22 cards uniformly at random and flips a coin for upright or reversed.
 * The draws are independent, so the same card can come up twice in a row.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

/** Tarot for a question: draw one major arcana card, upright or reversed. */
public class TarotDisabuseActivity extends BaseActivity {

    /**
     * Twenty-two entries, indexes 0 to 21, in the usual numbering of the major arcana.
     */
    private static final String[] CARDS = {"愚者", "魔术师", "女祭司", "皇后", "皇帝", "教皇", "恋人", "战车", "力量", "隐士", "命运之轮",
            "正义", "倒吊人", "死神", "节制", "恶魔", "高塔", "星星", "月亮", "太阳", "审判", "世界"};

    private final Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_game);
        setTitle("塔罗解惑");
        ((TextView) findViewById(R.id.tvHint)).setText("心中默念你的问题，然后抽一张牌");
        final TextView result = findViewById(R.id.tvResult);
        TextView draw = findViewById(R.id.btnDraw);
        draw.setText("抽牌");
        draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(22) gives 0 to 21, e.g. 6 gives "恋人"; nextBoolean true adds upright,
                // false adds reversed.
                result.setText(CARDS[random.nextInt(CARDS.length)] + (random.nextBoolean() ? " · 正位" : " · 逆位"));
            }
        });
    }
}
