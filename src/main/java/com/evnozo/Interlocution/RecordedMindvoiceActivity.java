/*
 * Records microphone audio into an m4a file in the app's private files directory and returns its
 * path and length in whole seconds inside a MindVoiceInfo. The info is either the one the caller
 * passed in or a new one. The record button toggles on whether recorder is null, so recorder is
 * the only recording-in-progress state. The done button stops a running take first and then
 * requires a stored file path before it returns the result.
 */
package com.evnozo.Interlocution;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evnozo.Interlocution.entity.MindVoiceInfo;
import com.evnozo.Interlocution.utils.DensityUtils;

import java.io.File;

/**
 * Records a voice blessing: a tap starts recording, the next stops it; "完成" hands the recording
 * back as the extra "MindVoiceInfo".
 */
public class RecordedMindvoiceActivity extends BaseActivity {

    /**
     * Taken from the caller when given, so opening this screen with an earlier recording and
     * pressing done without re-recording returns that earlier path unchanged.
     */
    private MindVoiceInfo info;
    /**
     * Non-null only between a successful start and the next stop, failed start or destroy; both
     * buttons test it to decide whether a take is running.
     */
    private MediaRecorder recorder;
    private File recording;
    /**
     * Boot-relative milliseconds, so changing the wall clock during a take cannot skew the
     * duration.
     */
    private long startedAt;
    private TextView tvState;
    private Button btnRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_mindvoice);
        setTitle("录制祝福");
        info = (MindVoiceInfo) getIntent().getSerializableExtra("MindVoiceInfo");
        if (info == null) {
            info = new MindVoiceInfo();
        }
        tvState = findViewById(R.id.tv_record_state);
        btnRecord = findViewById(R.id.btn_record);
        btnRecord.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        findViewById(R.id.btn_record_done).setOnClickListener(v -> {
            // Stopping first finalizes the file and sets the path and duration, so a take still
            // running counts as recorded.
            if (recorder != null) {
                stopRecording();
            }
            // The path stays empty until some stop succeeds; a too-short take leaves any earlier
            // path in place.
            if (TextUtils.isEmpty(info.getFilePath())) {
                showToast("请先录制祝福");
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("MindVoiceInfo", info));
            finish();
        });
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // This tap returns without recording; after the permission is granted, another tap is
            // needed to start.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // A timestamped name gives each take its own file; earlier takes are not deleted here.
        recording = new File(getFilesDir(), "mindvoice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs source, format, encoder and output file set in this order before
            // prepare and start; any step out of order or failing throws and lands in the catch.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // Clearing recorder after release makes the next tap try to start again instead of
            // calling stop on a dead recorder.
            recorder.release();
            recorder = null;
            showToast("无法录音");
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        tvState.setText("录音中…");
        btnRecord.setText("停止");
    }

    private void stopRecording() {
        boolean recorded = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when the take holds no valid data,
            // which is why the failure is caught rather than passed on.
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when nothing was recorded yet
            recorded = false;
        }
        recorder.release();
        recorder = null;
        btnRecord.setText("重录");
        if (!recorded) {
            tvState.setText("录音太短");
            return;
        }
        // Integer division truncates, so a 5,900 ms take is stored as 5 seconds.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startedAt) / 1000);
        info.setFilePath(recording.getPath());
        info.setDuration(seconds);
        tvState.setText("已录制 " + DensityUtils.formatDuration(seconds));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving mid-take releases the recorder without stop, and info is not updated with that
        // file.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
