/*
 * Shows a menu of four tools, where each click handler, wired by ButterKnife, opens another
 * activity.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 小工具
 */
public class FateTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("小工具");
        setContentView(R.layout.aboutdata_layout);
        // Binding after setContentView lets ButterKnife find the four clickable views.
        ButterKnife.bind(this);
    }
    
    @OnClick(R.id.bazi)
    public void bazi() {
        Intent myIntent = new Intent();
        myIntent.setClass(this, DivinerActivity.class);
        // SINGLE_TOP reuses the target if it is already on top of the stack instead of creating
        // another one. NO_USER_ACTION keeps this activity's onUserLeaveHint from being called for
        // the switch.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	startActivity(myIntent);
    }
    
    @OnClick(R.id.xingzuo)
    public void xingzuo() {
    	Intent myIntent = new Intent();
    	myIntent.setClass(this, XingZuoActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	startActivity(myIntent);
    }
    
    @OnClick(R.id.shengxiao)
    public void shengxiao() {
    	Intent myIntent = new Intent();
    	myIntent.setClass(this, ShengxiaoActivity.class);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    	startActivity(myIntent);
    }
    
    @OnClick(R.id.chaxun)
    public void chaxun() {
        // Unlike the other three entries, this launch sets no flags.
        startActivity(new Intent(this, SeeZodiacActivity.class));
    }
    
}
