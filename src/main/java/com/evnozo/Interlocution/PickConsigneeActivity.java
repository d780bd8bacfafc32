/*
 * Form that builds a Consignee from six trimmed text fields and returns it to the caller as the
 * entity extra. No network call is made.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.evnozo.Interlocution.entity.Consignee;

/**
 * Takes the name, phone and address an invoice is posted to and answers RESULT_OK with it as
 * "entity" (a Consignee).
 */
public class PickConsigneeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_consignee_layout);
        setTitle("寄送地址");
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void save() {
        Consignee consignee = new Consignee();
        consignee.setName(text(R.id.et_name));
        consignee.setPhone(text(R.id.et_phone));
        consignee.setProvince(text(R.id.et_province));
        consignee.setCity(text(R.id.et_city));
        consignee.setDistrict(text(R.id.et_district));
        consignee.setStreet(text(R.id.et_street));
        // Only name, phone and street are required; province, city and district may stay empty
        // strings. A field holding only spaces counts as empty, since text() trims.
        if (TextUtils.isEmpty(consignee.getName()) || TextUtils.isEmpty(consignee.getPhone())
                || TextUtils.isEmpty(consignee.getStreet())) {
            showToast("请填写收件人、电话和详细地址");
            return;
        }
        // Consignee goes into the intent as an extra, so it must be Serializable or Parcelable for
        // this putExtra call to compile.
        setResult(RESULT_OK, new Intent().putExtra("entity", consignee));
        finish();
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
