/*
 * Hosts the list of the user's own questions in a single fragment.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;

import com.evnozo.Interlocution.fragement.MyQuestionFragment;

/** My consultations: the questions the user asked others, with their answers. */
public class CenterAskOtherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_ask_other);
        setTitle("我的咨询");
        // On recreation the fragment manager restores the earlier fragment, so adding one again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new MyQuestionFragment()).commit();
        }
    }
}
