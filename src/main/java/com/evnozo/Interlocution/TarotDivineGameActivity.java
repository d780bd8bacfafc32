/*
 * Lays three face-down cards on a RelativeLayout table, one per spread position, each with a label
 * underneath. Card i always takes entry i of a deck shuffled once in onCreate, so the three cards
 * differ and a retry shows the same card again. Tapping a card paints its face into a bitmap,
 * saves it to a file and uploads it through QiniuUploader. CardUploadCallback then either opens
 * the card, with a click listener for resizing, or restores the face-down card so it can be tapped
 * again.
 */
package com.evnozo.Interlocution;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.QiniuUploadResp;
import com.evnozo.Interlocution.utils.DensityUtils;
import com.evnozo.Interlocution.utils.FileUtils;
import com.evnozo.Interlocution.utils.QiniuUploader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A three-card tarot spread (past, present, future). Each face-down card the user taps is drawn
 * from the shuffled major arcana, its face uploaded as a picture and laid open with its place;
 * a tap on an open card enlarges it or brings it back.
 */
public class TarotDivineGameActivity extends BaseActivity {

    private static final String[] POSITIONS = {"过去", "现在", "未来"};

    /**
     * A copy of MAJOR_ARCANA, so shuffling it leaves the shared array untouched.
     */
    private final ArrayList<String> deck = new ArrayList<>(Arrays.asList(TarotGameActivity.MAJOR_ARCANA));
    private int cardWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarot_divine_game);
        setTitle("塔罗占卜");
        Collections.shuffle(deck);
        RelativeLayout table = findViewById(R.id.rl_table);
        // Every card is cardWidth wide and 1.5 × cardWidth high; handleUploadClick tells the small
        // size from the enlarged one by this width.
        cardWidth = DensityUtils.dp2px(this, 80);
        for (int i = 0; i < POSITIONS.length; i++) {
            final int index = i;
            final ImageView card = new ImageView(this);
            card.setBackgroundResource(R.drawable.bg_tarot_card_back);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, cardWidth * 3 / 2);
            // Cards sit 24 dp apart from a 16 dp start, so card 2 starts at 16 + 2 × (80 + 24) =
            // 224 dp.
            params.leftMargin = DensityUtils.dp2px(this, 16) + i * (cardWidth + DensityUtils.dp2px(this, 24));
            params.topMargin = DensityUtils.dp2px(this, 24);
            table.addView(card, params);
            final TextView label = new TextView(this);
            label.setText(POSITIONS[i]);
            RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.leftMargin = params.leftMargin;
            // The label sits 8 dp below the card's bottom edge.
            labelParams.topMargin = params.topMargin + params.height + DensityUtils.dp2px(this, 8);
            table.addView(label, labelParams);
            // The params are passed on so later resizing changes this very layout object.
            card.setOnClickListener(v -> drawCard(index, card, label, params));
        }
    }

    private void drawCard(int index, ImageView card, TextView label, RelativeLayout.LayoutParams params) {
        // Removing the listener first stops repeated taps from starting a second upload while one
        // is running.
        card.setOnClickListener(null);
        String name = deck.get(index);
        Bitmap face = drawFace(name);
        card.setImageBitmap(face);
        // The local name depends only on the index, so a retry overwrites the same file, while the
        // upload key adds the current time to stay unique.
        String path = FileUtils.saveBitmap(this, face, "tarot_" + index + ".png");
        QiniuUploader.uploadImage(this, path, "tarot/" + System.currentTimeMillis() + "_" + index + ".png",
                new CardUploadCallback(index, card, label, params));
    }

    /** The face of a card: its name on a card-coloured ground. */
    private Bitmap drawFace(String name) {
        // A 240 × 360 bitmap keeps the card's 2:3 shape; the name is centred at x 120 with its
        // baseline at 190, just below the middle.
        Bitmap bitmap = Bitmap.createBitmap(240, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#5b3f8c"));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(name, 120, 190, paint);
        return bitmap;
    }

    /** The upload of a drawn card's face: on success the card opens and answers taps. */
    class CardUploadCallback implements ApiCallback<QiniuUploadResp> {
        /**
         * Each callback carries the card it belongs to, so several uploads can be in flight
         * without mixing cards.
         */
        private final int index;
        private final ImageView card;
        private final TextView label;
        private final RelativeLayout.LayoutParams params;

        CardUploadCallback(int index, ImageView card, TextView label, RelativeLayout.LayoutParams params) {
            this.index = index;
            this.card = card;
            this.label = label;
            this.params = params;
        }

        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onSuccess(int requestId, QiniuUploadResp resp) {
            dismissLoading();
            // The name and position are set on the upload response so the open card's label and
            // later resizing read them from it.
            resp.setName(deck.get(index));
            resp.setPositionAsk(POSITIONS[index]);
            label.setText(resp.getPositionAsk() + "·" + resp.getName());
            // The open card now gets a DivineUploadClickListener built on this callback.
            card.setOnClickListener(new DivineUploadClickListener(this, resp, label, params));
        }

        @Override
        public void onError(ApiException e) {
            dismissLoading();
            showToast(e.getMessage());
            // Clearing the face turns the card back over, and restoring the draw listener lets the
            // user retry.
            card.setImageDrawable(null);
            card.setOnClickListener(v -> drawCard(index, card, label, params));
        }

        /** Enlarges an open card, or brings an enlarged one back to size. */
        void handleUploadClick(QiniuUploadResp resp, TextView textView, RelativeLayout.LayoutParams params, View view) {
            // Small when its width equals cardWidth: with a cardWidth of 160 px one tap makes it
            // 320 × 480, the next 160 × 240.
            boolean enlarge = params.width == cardWidth;
            params.width = enlarge ? cardWidth * 2 : cardWidth;
            params.height = params.width * 3 / 2;
            view.setLayoutParams(params);
            // Bringing the view to front keeps an enlarged card above its neighbours.
            view.bringToFront();
            textView.setText(resp.getPositionAsk() + "·" + resp.getName() + (enlarge ? "（点击还原）" : ""));
        }
    }
}
