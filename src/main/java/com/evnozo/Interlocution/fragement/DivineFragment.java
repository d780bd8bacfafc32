/*
 * Lays out four entries and opens one tool activity for each. Every click goes through open, so
 * each tool starts with the same intent flags. The fragment holds no state of its own.
 */
package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnozo.Interlocution.DivinerActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.SeeZodiacActivity;
import com.evnozo.Interlocution.ShengxiaoActivity;
import com.evnozo.Interlocution.XingZuoActivity;

/** The divination tab: the fortune tools, one entry each. */
public class DivineFragment extends BaseHomeFragment {

    public static DivineFragment newInstance() {
        return new DivineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_divine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view id maps to exactly one activity class. Adding a tool needs both a view in the
        // layout and a line here.
        view.findViewById(R.id.divine_bazi).setOnClickListener(v -> open(DivinerActivity.class));
        view.findViewById(R.id.divine_xingzuo).setOnClickListener(v -> open(XingZuoActivity.class));
        view.findViewById(R.id.divine_shengxiao).setOnClickListener(v -> open(ShengxiaoActivity.class));
        view.findViewById(R.id.divine_chaxun).setOnClickListener(v -> open(SeeZodiacActivity.class));
    }

    private void open(Class<?> tool) {
        Intent intent = new Intent(getActivity(), tool);
        // With SINGLE_TOP, a tool that is already on top of the task is reused and gets the
        // intent, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
