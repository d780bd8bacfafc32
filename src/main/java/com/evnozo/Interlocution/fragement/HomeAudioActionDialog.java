/*
 * Dialog offering audio actions: toggle playback through a caller-supplied listener, open
 * VoiceIntroductionActivity, open ForumEditorActivity, or close. newInstance stores the playing
 * state and the listener on the new dialog. setupViews finds the views in the given root, sends
 * all their clicks to onClick and sets the play label from the stored state. Each action dismisses
 * the dialog.
 */
package com.evnozo.Interlocution.fragement;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.evnozo.Interlocution.ForumEditorActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.VoiceIntroductionActivity;

public class HomeAudioActionDialog extends BottomDialog implements View.OnClickListener {
	private RelativeLayout titleLayout;
	private View closeView;
	private TextView tvPlayAudio, tvSetAudio, tvSetBackground;
	private ImageView closeIcon;
	/**
	 * Set by newInstance on the dialog it makes, so the listener goes with that dialog.
	 */
	private HomeAudioActionDialog.PlayListener listener;
	/**
	 * Only chooses the play entry's label; onClick never changes it.
	 */
	private boolean isPlaying;

	public HomeAudioActionDialog() {
	}

	/**
	 * Create the dialog through this method. The no-arg constructor leaves it not playing and
	 * with no listener.
	 */
	public static HomeAudioActionDialog newInstance(boolean isPlayingState, HomeAudioActionDialog.PlayListener playListener) {
		HomeAudioActionDialog dialog = new HomeAudioActionDialog();
		dialog.isPlaying = isPlayingState;
		dialog.listener = playListener;
		return dialog;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_home_audio_action;
	}

	@Override
	public void setupViews(View view) {
		titleLayout = view.findViewById(R.id.ll_forum_dialog_permis_title);
		closeView = view.findViewById(R.id.v_home_dialog_audio_close);
		closeIcon = view.findViewById(R.id.iv_home_dialog_audio_close);
		tvPlayAudio = view.findViewById(R.id.tv_playaudio);
		tvSetAudio = view.findViewById(R.id.tv_setaudio);
		tvSetBackground = view.findViewById(R.id.tv_setbackground);
		closeView.setOnClickListener(this);
		closeIcon.setOnClickListener(this);
		tvPlayAudio.setOnClickListener(this);
		tvSetAudio.setOnClickListener(this);
		tvSetBackground.setOnClickListener(this);
		// The label depends on isPlaying, which newInstance sets at creation, so it must be called
		// after both the views and that state exist.
		updatePlayText();
	}

	private void updatePlayText() {
		if (isPlaying) {
			tvPlayAudio.setText("语音暂停");
		} else {
			tvPlayAudio.setText("语音播放");
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Both close targets fall through to the same dismiss.
		switch (v.getId()) {
			case R.id.v_home_dialog_audio_close:
			case R.id.iv_home_dialog_audio_close:
				dismiss();
				break;
			case R.id.tv_playaudio:
				// A dialog made with the no-arg constructor has no listener, so tapping play then
				// only dismisses it.
				if (listener != null) {
					listener.onPlay();
				}
				dismiss();
				break;
			// Opens the voice screen with isOnlyModify set to true, then dismisses the dialog.
			case R.id.tv_setaudio: {
				Intent intent = new Intent();
				intent.setClass(getContext(), VoiceIntroductionActivity.class);
				intent.putExtra("isOnlyModify", true);
				startActivity(intent);
				dismiss();
			}
			break;
			case R.id.tv_setbackground: {
				Intent intent = new Intent();
				intent.setClass(getContext(), ForumEditorActivity.class);
				startActivity(intent);
				dismiss();

			}
			break;
			default:
				break;
		}
	}

	public interface PlayListener {
		void onPlay();
	}
}
