/*
 * Shows five face-down cards in a row, each tagged with its index into a deck shuffled once when
 * the screen opens. The first tap asks CallbackManager for the channel's event, then reports the
 * drawn card with that event's id and type through ApiClient.drawTarot. On success the card shows
 * its name, the result line shows how many draws are used, and a broadcast lets other screens
 * refresh. The drawing flag blocks further taps from the first tap on and is cleared only on
 * failure, so one successful draw ends the game for this visit.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.TarotDrawStatus;
import com.evnozo.Interlocution.entity.ChannelEvent;
import com.evnozo.Interlocution.manager.CallbackManager;
import com.evnozo.Interlocution.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The daily tarot draw: a few cards of the shuffled major arcana lie face down; the one the user
 * taps is drawn in the channel's event and turned over, and the home tabs are told to show it.
 */
public class TarotGameActivity extends BaseActivity {

    /**
     * Shared with TarotDivineGameActivity, which copies it into its own deck.
     */
    static final String[] MAJOR_ARCANA = {"愚者", "魔术师", "女祭司", "皇后", "皇帝", "教皇", "恋人",
            "战车", "力量", "隐士", "命运之轮", "正义", "倒吊人", "死神", "节制", "恶魔", "高塔", "星星",
            "月亮", "太阳", "审判", "世界"};
    /**
     * Five cards drawn from indexes 0 to 4 of the 22-card deck, so each card is a different entry.
     */
    private static final int CARD_COUNT = 5;

    private final ArrayList<String> deck = new ArrayList<>(Arrays.asList(MAJOR_ARCANA));
    private TextView resultText;
    private boolean drawing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_game);
        setTitle("抽塔罗日签");
        resultText = findViewById(R.id.tv_result);
        Collections.shuffle(deck);
        LinearLayout cards = findViewById(R.id.ll_cards);
        // One listener serves all cards, each card telling itself apart by its tag.
        GameClickListener listener = new GameClickListener(this);
        for (int i = 0; i < CARD_COUNT; i++) {
            TextView card = new TextView(this);
            card.setTag(i);
            card.setGravity(Gravity.CENTER);
            card.setBackgroundResource(R.drawable.bg_tarot_card_back);
            card.setOnClickListener(listener);
            // Width 0 with weight 1 splits the row evenly across the five cards; the 8-pixel
            // margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DensityUtils.dp2px(this, 110), 1);
            params.setMargins(8, 0, 8, 0);
            cards.addView(card, params);
        }
    }

    /** Draws the tapped card; one draw a visit. */
    public void onGameClick(final View view) {
        // Set before any request, so a second tap while the first is in flight or after a
        // successful draw does nothing.
        if (drawing) {
            return;
        }
        drawing = true;
        // The tag set in onCreate is the card's index into the shuffled deck.
        final String card = deck.get((Integer) view.getTag());
        CallbackManager.getInstance().request(new CallbackManager.CallbackListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(ChannelEvent event) {
                // A null event is sent as empty id and type strings rather than dropping the draw.
                ApiClient.drawTarot(event == null ? "" : event.getId(), event == null ? "" : event.getType(), card,
                        new ApiCallback<TarotDrawStatus>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(int requestId, TarotDrawStatus status) {
                                // The loading shown at the event request's start is closed here or
                                // in onDrawFailed; the draw request's own onStart shows nothing,
                                // so one loading covers both requests.
                                dismissLoading();
                                ((TextView) view).setText(card);
                                // The count line appears only when the server returns a status,
                                // e.g. "已抽 1/3".
                                resultText.setText("今日塔罗：" + card + (status == null ? ""
                                        : "\n已抽 " + status.getCount() + "/" + status.getTotal()));
                                // Sent after a draw succeeds, so other screens listening for this
                                // action can refresh.
                                sendBroadcast(new Intent("com.octinn.updatetarotgame"));
                            }

                            @Override
                            public void onError(ApiException e) {
                                onDrawFailed(e);
                            }
                        });
            }

            @Override
            public void onError(ApiException e) {
                onDrawFailed(e);
            }
        });
    }

    /**
     * Both requests fail through here, clearing drawing so the user can tap a card again.
     */
    private void onDrawFailed(ApiException e) {
        dismissLoading();
        drawing = false;
        showToast(e.getMessage());
    }
}
