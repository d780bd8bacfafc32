/*
 * Hosts MyQuestionFragment in R.id.fl_user_question under a fixed title.
 */
package com.evnozo.Interlocution;

import android.os.Bundle;

import com.evnozo.Interlocution.fragement.MyQuestionFragment;

/** The user's question history: the list of MyQuestionFragment. */
public class UserQuestionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_question);
        setTitle("我的提问");
        // After recreation the fragment manager restores the existing fragment, so adding again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_user_question, new MyQuestionFragment())
                    .commit();
        }
    }
}
