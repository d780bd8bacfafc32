/*
 * Shows a voice greeting screen that takes a MindVoiceInfo from its intent, or an empty one if
 * none was passed. Its button hands that info to RecordedMindvoiceActivity for a result, and
 * onActivityResult passes the recorder's outcome back to this screen's own caller.
 */
package com.evnozo.Interlocution;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evnozo.Interlocution.entity.MindVoiceInfo;

/**
 * \u8bed\u97f3\u795d\u798f
 *
 */
public class MindvoiceActivity extends BaseActivity {
	private MindVoiceInfo mindVoiceInfo;
	/**
	 * Request code that onActivityResult matches to tell the recorder's result from any other
	 * result.
	 */
	private final int recordRequestCode = 0x001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mind_voice);
		setTitle("语音祝福");
		setupView();
	}

	public void setupView(){
		mindVoiceInfo = (MindVoiceInfo)getIntent().getSerializableExtra("MindVoiceInfo");
		if(mindVoiceInfo == null){
			mindVoiceInfo = new MindVoiceInfo();
		}
	
		findViewById(R.id.btn_enterVoice).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MindvoiceActivity.this,RecordedMindvoiceActivity.class);
				intent.putExtra("MindVoiceInfo", mindVoiceInfo);
				// Started for a result, so the recorder's outcome comes back through
				// onActivityResult.
				startActivityForResult(intent,recordRequestCode);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the recorder, including a cancel, is passed up with its result code and
		// data, and this screen closes.
		if(requestCode ==recordRequestCode){
			setResult(resultCode, data);// \u8fd4\u56de\u4e0a\u5c42
			finish();
		}
	}
}
