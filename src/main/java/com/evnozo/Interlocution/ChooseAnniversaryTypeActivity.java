/*
 * Lets the user pick an anniversary type for a UserInfo passed in as the "data" extra, and returns
 * the edited object under the same key. The list shows built-in types; the text box holds a custom
 * name, stored as type 0. Tapping a list row copies that type's number and name into anniversary
 * and clears the text box. Touching the text box switches to type 0. Both actions redraw the list,
 * so the selected hint follows anniversary's current type. Save checks that a custom name is not
 * empty before returning RESULT_OK.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnozo.Interlocution.entity.AnniversaryType;
import com.evnozo.Interlocution.entity.UserInfo;
import com.evnozo.Interlocution.utils.StringUtils;
import com.evnozo.Interlocution.view.MyListView;

import java.util.ArrayList;

public class ChooseAnniversaryTypeActivity extends BaseActivity {
    UserInfo anniversary;
    private final String logTag = "chooseAnni";
    TypeAdapter typeAdapter;
    EditText inputEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_anniversary);

        // Null when the extra is absent; the prefill, the touch listener and getView all check for
        // that.
        anniversary = (UserInfo) getIntent().getSerializableExtra("data");
        MyListView listView = findViewById(R.id.listView);
        inputEdit = findViewById(R.id.inputEt);
        // Only a custom (type 0) anniversary has its name put back into the text box; built-in
        // names stay out of it.
        if (anniversary != null && anniversary.getType() == 0) {
            inputEdit.setText(anniversary.getName());
        }
        inputEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(logTag, "onClick: ");
                if (anniversary == null) {
                    return false;
                }
                anniversary.setType(0);
                typeAdapter.notifyDataSetChanged();
                Log.e(logTag, "onClick: type = other");
                // Returning false lets the EditText still handle the touch itself (focus, cursor,
                // keyboard) after the type switch.
                return false;
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built-in types already got their name from TypeClickListener, so only the custom
                // type needs the typed text.
                if (anniversary.getType() == 0) {
                    String anniversaryName = inputEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(anniversaryName)) {
                        showToast("请输入纪念日名称");
                        return;
                    } else {
                        anniversary.setName(anniversaryName);
                    }
                }
                Intent i = new Intent();
                // The same object, changed in place by the listeners, is sent back to the caller.
                i.putExtra("data", anniversary);
                setResult(RESULT_OK, i);
                finish();
                // Exit animation 0 for the incoming screen and a slide out to the right for this
                // one, matching finishWithAnimation.
                overridePendingTransition(0, R.anim.anim_right_out);
            }
        });
        typeAdapter = new TypeAdapter(buildTypeList());
        listView.setAdapter(typeAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already closes the screen; this call adds the slide-out exit
        // animation.
        finishWithAnimation();
    }

    private void finishWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.anim_right_out);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithAnimation();
        }
        // Returns true for every item, so no menu selection is passed on to other handlers.
        return true;
    }

    private ArrayList<AnniversaryType> buildTypeList() {
        ArrayList<AnniversaryType> list = new ArrayList<AnniversaryType>();
        // Loops over 1..8 and skips 3 and 4, producing types 1, 2, 5, 6, 7 and 8: six rows.
        for (int i = 1; i < 9; i++) {
            if (i == 4 ||
                    i == 3) {
                continue;
            }
            list.add(new AnniversaryType(i));
        }
        return list;
    }

    class TypeAdapter extends BaseAdapter {
        ArrayList<AnniversaryType> types = new ArrayList<>();

        public TypeAdapter(ArrayList<AnniversaryType> list) {
            this.types = list;
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no state from a
            // recycled row carries over.
            convertView = getLayoutInflater().inflate(R.layout.choose_anniversary_type, null);
            LinearLayout sysLayout = convertView.findViewById(R.id.systemTypeLayout);
            TextView title = convertView.findViewById(R.id.title);
            ImageView hint = convertView.findViewById(R.id.selectedhint);
            ImageView line = convertView.findViewById(R.id.line);
            ImageView dot = convertView.findViewById(R.id.dot);
            AnniversaryType type = types.get(position);
            int typeIndex = type.getType();
            // Type 8 gets a black dot; every other type gets a red one.
            dot.setBackgroundResource(typeIndex == 8 ? R.drawable.circle_black_dot : R.drawable.circle_red_dot);
            if (anniversary != null) {
                // Only the row whose type equals anniversary's type shows the hint; when
                // anniversary is null the hint keeps its layout default.
                hint.setVisibility(anniversary.getType() == typeIndex ? View.VISIBLE : View.GONE);
            }
            title.setText(type.getName());

            sysLayout.setOnClickListener(new TypeClickListener(type));
            line.setVisibility(View.VISIBLE);
            return convertView;
        }

        class TypeClickListener implements View.OnClickListener {
            AnniversaryType type;

            public TypeClickListener(AnniversaryType type) {
                this.type = type;
            }

            @Override
            public void onClick(View v) {
                anniversary.setType(type.getType());
                anniversary.setName(type.getName());

                // Redraws the list to move the hint, then empties the text box because the
                // built-in name now replaces any custom one.
                typeAdapter.notifyDataSetChanged();
                inputEdit.setText("");

            }
        }
    }

}
