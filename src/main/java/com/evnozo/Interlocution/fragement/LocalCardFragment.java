/*
 * Lets the user type a wish, shows it on the card view, snapshots that view into a PNG file and
 * opens CardShareActivity with the file path and the card's text. makeCard is wired to the make
 * button in onCreateView and does the whole job on the main thread. Nothing is kept between taps
 * except the views.
 */
package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnozo.Interlocution.CardShareActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.CardItem;
import com.evnozo.Interlocution.utils.FileUtils;

/** The plain card: the user writes a wish on it and sends it on to the share screen as a picture. */
public class LocalCardFragment extends Fragment {

    private EditText wishEdit;
    private TextView cardText;
    private View cardView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_card, container, false);
        wishEdit = view.findViewById(R.id.et_wish);
        cardText = view.findViewById(R.id.tv_card_text);
        cardView = view.findViewById(R.id.card_view);
        view.findViewById(R.id.btn_make_card).setOnClickListener(v -> makeCard());
        return view;
    }

    private void makeCard() {
        String wish = wishEdit.getText().toString().trim();
        // A blank or whitespace-only wish leaves the card's current text in place, so the card is
        // still captured with whatever it showed before.
        if (!TextUtils.isEmpty(wish)) {
            cardText.setText(wish);
        }
        // Math.max keeps the bitmap at least 1 by 1 pixel, because a view not yet laid out reports
        // a size of 0 and createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, cardView.getWidth()), Math.max(1, cardView.getHeight()), Bitmap.Config.ARGB_8888);
        cardView.draw(new Canvas(bitmap));
        // The timestamp in the name gives each tap its own file. A null path means saving failed,
        // and then no share screen opens.
        String path = FileUtils.saveBitmap(getContext(), bitmap, "card_" + System.currentTimeMillis() + ".png");
        if (path == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CardShareActivity.class);
        intent.putExtra("pic", path);
        intent.putExtra("card", "");
        intent.putExtra("item", new CardItem(0, "普通贺卡"));
        intent.putExtra("text", cardText.getText().toString());
        startActivity(intent);
    }
}
