/*
 * The adapter holds the answers of one question plus one RowAudioPlayer shared by the rows. The
 * detail screen sets postId and ownerUid, loads pages with setData and addData, and forwards its
 * lifecycle to stopAudio, pause and release. Binding shows the clip strip only for answers with
 * audio. It shows stars for a rated answer, a rating link for the owner when the context is an
 * Activity, and nothing otherwise. saveToLocal downloads clips on a background thread and reports
 * back through a toast on the main thread.
 */
package com.evnozo.Interlocution.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.MarkAnswerActivity;
import com.evnozo.Interlocution.MyApplication;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.Interpretation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The answers of one question on its detail screen: answerer, date, text, a playable audio clip
 * and the asker's rating. The asker sees "评价" on answers not yet rated, which opens the rating
 * screen; QuestionDetailActivity reloads when it returns. The paging cursor is the last answer's id.
 */
public class AnswerListAdapter extends RecyclerView.Adapter<AnswerListAdapter.AnswerHolder> {

    private final Context context;
    private final List<Interpretation> answers = new ArrayList<>();
    /**
     * One player for all rows, asked by row position whether a row is playing.
     */
    private final RowAudioPlayer audio = new RowAudioPlayer(this);
    /**
     * Used in saved file names and passed to the rating screen.
     */
    private String postId;
    /**
     * Compared as a string with the signed-in user's uid; while it is null, no one is treated as
     * the owner.
     */
    private String ownerUid;

    public AnswerListAdapter(Context context) {
        this.context = context;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    @Override
    public int getItemCount() {
        return answers.size();
    }

    public void setData(List<Interpretation> list) {
        // Replaces the list rather than appending, unlike addData.
        answers.clear();
        addData(list);
    }

    public void addData(List<Interpretation> list) {
        if (list != null) {
            answers.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        audio.stop();
        answers.clear();
        notifyDataSetChanged();
    }

    public String getCursor() {
        // An empty string when no answers are loaded; otherwise the last row's id, so the next
        // page continues after it.
        return answers.isEmpty() ? "" : answers.get(answers.size() - 1).getId();
    }

    /**
     * Hooks for the hosting screen's lifecycle; each one only forwards to the shared player.
     */
    public void stopAudio() {
        audio.stop();
    }

    public void pause() {
        audio.pause();
    }

    public void release() {
        audio.release();
    }

    /** Copies every answer's audio into the app's music folder on a worker thread, then says where. */
    public void saveToLocal() {
        // A snapshot taken on the calling thread, so the worker does not iterate the live list
        // while the UI changes it.
        final List<Interpretation> list = new ArrayList<>(answers);
        final File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int saved = 0;
                for (Interpretation answer : list) {
                    if (TextUtils.isEmpty(answer.getAudioUrl())) {
                        continue;
                    }
                    try (InputStream in = new URL(answer.getAudioUrl()).openStream();
                         OutputStream out = new FileOutputStream(new File(dir, postId + "_" + answer.getId() + ".mp3"))) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copying runs until read returns -1 at the end of the stream.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        // Counted only after the whole clip is written; a failure partway skips
                        // this line.
                        saved++;
                    } catch (Exception e) {
                        // this answer is left out
                    }
                }
                // For example, 3 copied clips give "已保存3条语音到" followed by the folder path. Zero
                // gives the nothing-to-save message.
                final String message = saved > 0 ? "已保存" + saved + "条语音到" + dir : "没有可保存的语音";
                // Toasts must be shown on the main thread, so the result is posted there from the
                // worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public AnswerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AnswerHolder(LayoutInflater.from(context).inflate(R.layout.item_answer_list, parent, false));
    }

    @Override
    public void onBindViewHolder(AnswerHolder holder, final int position) {
        final Interpretation answer = answers.get(position);
        Glide.with(context).load(answer.getAvatar()).into(holder.avatar);
        holder.name.setText(answer.getNickname());
        holder.date.setText(answer.getDate());
        holder.content.setText(answer.getContent());
        // An answer with audio only and no text shows no empty text line.
        holder.content.setVisibility(TextUtils.isEmpty(answer.getContent()) ? View.GONE : View.VISIBLE);
        holder.audioLayout.setVisibility(TextUtils.isEmpty(answer.getAudioUrl()) ? View.GONE : View.VISIBLE);
        holder.duration.setText(answer.getDuration() + "''");
        holder.audioIcon.setImageResource(audio.isPlaying(position) ? R.drawable.icon_voice_playa2 : R.drawable.icon_voice_zeroa);
        holder.audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audio.toggle(position, answer.getAudioUrl());
            }
        });
        // The current uid is turned into a string by appending "" so it can match the string
        // ownerUid.
        boolean isOwner = ownerUid != null && ownerUid.equals(MyApplication.getInstance().getCurrentUser().getUid() + "");
        // Row views are reused, so a listener left by an earlier "评价" row is cleared before this
        // row decides.
        holder.mark.setOnClickListener(null);
        if (answer.getStar() > 0) {
            holder.mark.setVisibility(View.VISIBLE);
            // One star per point, capped at five. For example, 3 gives ★★★ and 7 gives ★★★★★.
            holder.mark.setText("★★★★★".substring(0, Math.min(5, answer.getStar())));
        } else if (isOwner && context instanceof Activity) {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setText("评价");
            holder.mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MarkAnswerActivity.class);
                    intent.putExtra("answerId", answer.getId());
                    intent.putExtra("postId", postId);
                    intent.putExtra("avatar", answer.getAvatar());
                    ((Activity) context).startActivityForResult(intent, QuestionDetailActivity.REQUEST_CODE);
                }
            });
        } else {
            holder.mark.setVisibility(View.GONE);
        }
    }

    static class AnswerHolder extends IViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView date;
        final TextView content;
        final View audioLayout;
        final ImageView audioIcon;
        final TextView duration;
        final TextView mark;

        AnswerHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.ivAvatar);
            name = view.findViewById(R.id.tvName);
            date = view.findViewById(R.id.tvDate);
            content = view.findViewById(R.id.tvContent);
            audioLayout = view.findViewById(R.id.audioLayout);
            audioIcon = view.findViewById(R.id.ivAudio);
            duration = view.findViewById(R.id.tvDuration);
            mark = view.findViewById(R.id.tvMark);
        }
    }
}
