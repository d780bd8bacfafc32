/*
 * Keeps a single recording file in the cache directory. toggleRecord starts and stops a
 * MediaRecorder writing to that file. A non-null recorder means recording is in progress, and a
 * duration above 0 means a usable new recording exists. onCreate fetches the current intro's URL.
 * play uses the new file when one exists and the server URL otherwise, and save uploads the file
 * as Base64 with its duration. play and save both refuse while recording, and onDestroy releases
 * the recorder and player.
 */
package com.evnozo.Interlocution;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.evnozo.Interlocution.api.ApiCallback;
import com.evnozo.Interlocution.api.ApiClient;
import com.evnozo.Interlocution.api.ApiException;
import com.evnozo.Interlocution.api.ApiResponse;

import java.io.File;
import java.nio.file.Files;

/**
 * Records, plays back and saves the user's voice introduction. With the extra isOnlyModify the
 * screen closes once the new recording is saved.
 */
public class VoiceIntroductionActivity extends BaseActivity {

    /**
     * The file name is fixed, so each recording overwrites the last.
     */
    private File file;
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * This is the wall-clock time in milliseconds when recording started, used to compute duration
     * on stop.
     */
    private long startedAt;
    /**
     * Duration of the new recording in whole seconds. It is 0 when there is none or the last stop
     * failed.
     */
    private int duration;
    /**
     * The server's current audio URL, replaced after a successful save.
     */
    private String currentUrl;
    private TextView statusText;
    private TextView recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_introduction);
        setTitle(getIntent().getBooleanExtra("isOnlyModify", false) ? "修改语音介绍" : "录制语音介绍");
        file = new File(getCacheDir(), "voice_intro.m4a");
        statusText = findViewById(R.id.tvStatus);
        recordButton = findViewById(R.id.btnRecord);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecord();
            }
        });
        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // This fetch shows no loading dialog and ignores errors, so the screen works without a
        // current intro.
        ApiClient.getVoiceIntro(new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                currentUrl = data.getString("audio_url");
                // If a new recording already exists when the response arrives, its status text is
                // left in place.
                if (duration == 0 && !TextUtils.isEmpty(currentUrl)) {
                    statusText.setText("当前语音介绍 " + data.getString("duration") + "秒");
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private void toggleRecord() {
        if (recorder == null) {
            // Without the permission, the permission is requested and this tap ends; recording
            // does not start on this tap.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                return;
            }
            try {
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // prepare, start.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setOutputFile(file.getPath());
                recorder.prepare();
                recorder.start();
                startedAt = System.currentTimeMillis();
                recordButton.setText("停止");
                statusText.setText("录音中...");
            } catch (Exception e) {
                // Setup failure releases the recorder and clears the field, so the next tap starts
                // from scratch.
                recorder.release();
                recorder = null;
                showToast("无法录音");
            }
            return;
        }
        try {
            recorder.stop();
            // Integer division truncates. For example, stopping after 2500 ms gives 2 seconds, and
            // 400 ms gives 0, which max raises to 1.
            duration = (int) Math.max(1, (System.currentTimeMillis() - startedAt) / 1000);
            statusText.setText("新录音 " + duration + "秒");
        } catch (RuntimeException e) {
            duration = 0;
            statusText.setText("录音太短");
        }
        // The recorder is released on both paths, and the field is cleared to mark that recording
        // has ended.
        recorder.release();
        recorder = null;
        recordButton.setText("录音");
    }

    private void play() {
        // For example, duration 5 plays the local file, while duration 0 plays currentUrl.
        String source = duration > 0 ? file.getPath() : currentUrl;
        // With nothing to play, or while recording, the tap does nothing.
        if (TextUtils.isEmpty(source) || recorder != null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset lets the one player take a new data source on every tap.
            player.reset();
            player.setDataSource(source);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparing asynchronously keeps a remote URL from blocking the UI thread. Playback
            // starts in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            showToast("语音播放失败");
        }
    }

    private void save() {
        // A finished recording is required, and none may be in progress.
        if (duration == 0 || recorder != null) {
            showToast("请先录音");
            return;
        }
        String audio;
        try {
            // The whole file is read into memory and encoded with NO_WRAP, so the Base64 string
            // contains no line breaks.
            audio = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (Exception e) {
            showToast("录音读取失败");
            return;
        }
        ApiClient.saveVoiceIntro(audio, duration, new ApiCallback<ApiResponse>() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(int requestId, ApiResponse data) {
                dismissLoading();
                showToast("已保存");
                currentUrl = data.getString("audio_url");
                // When isOnlyModify is set the screen closes after saving; otherwise it stays
                // open.
                if (getIntent().getBooleanExtra("isOnlyModify", false)) {
                    finish();
                }
            }

            @Override
            public void onError(ApiException e) {
                dismissLoading();
                showToast(e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releasing here frees the microphone and player if the screen closes mid-recording or
        // mid-playback. A recording in progress is not kept.
        if (recorder != null) {
            recorder.release();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
