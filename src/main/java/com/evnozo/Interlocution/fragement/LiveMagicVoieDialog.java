/*
 * Shows a bottom dialog with one row for each entry in VOICES and reports the tapped row's index
 * to the listener, then closes. The previously chosen index is drawn as selected. That choice
 * lives only in this dialog instance.
 */
package com.evnozo.Interlocution.fragement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnozo.Interlocution.R;

/** The voice effects a linked viewer can speak with; index 0 is the own voice. */
public class LiveMagicVoieDialog extends BottomDialog {

    public interface OnVoiceSelectListener {
        void onVoiceSelect(int index);
    }

    /**
     * A row's position in this array is the index passed to onVoiceSelect, so reordering the names
     * changes what each index means.
     */
    private static final String[] VOICES = {"原声", "大叔", "小男孩", "小女孩", "猪八戒", "空灵", "绿巨人"};

    private OnVoiceSelectListener listener;
    /**
     * Starts at 0, so the first entry is highlighted until a row is tapped.
     */
    private int selected;

    public static LiveMagicVoieDialog newInstance() {
        return new LiveMagicVoieDialog();
    }

    public void setOnVoiceSelectListener(OnVoiceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_live_magic_voice;
    }

    @Override
    public void setupViews(View view) {
        ViewGroup voices = view.findViewById(R.id.ll_voices);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        for (int i = 0; i < VOICES.length; i++) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_live_voice, voices, false);
            // An effectively final copy of i for the click lambda to capture.
            int index = i;
            item.setText(VOICES[i]);
            item.setSelected(i == selected);
            item.setOnClickListener(v -> {
                // The choice is stored, then reported if a listener is set; without one the dialog
                // simply closes.
                selected = index;
                if (listener != null) {
                    listener.onVoiceSelect(index);
                }
                dismiss();
            });
            voices.addView(item);
        }
    }
}
