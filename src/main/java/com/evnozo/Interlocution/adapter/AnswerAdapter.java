/*
 * The adapter keeps a growing list of answers and one RowAudioPlayer shared by all rows, keyed by
 * row position. Binding fills each row from its item, shows the audio strip only when the item has
 * an audio URL, and picks the play icon from the player's state. When a clip finishes, the
 * completion listener may start the next row in play-all mode. clear stops the player before it
 * empties the list.
 */
package com.evnozo.Interlocution.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.Interpretation;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers with their question: the signed-in master's own (DEFAULT_TYPE, no answerer row) or the
 * latest posts of everyone (TYPE_LATEST). A row's clip plays on tap; in play mode
 * "video_play_all" the next row's clip follows when one ends. A tap elsewhere opens the question.
 */
public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.Holder> {

    /**
     * Rows show no answerer; only TYPE_LATEST reveals the avatar and name.
     */
    public static final int DEFAULT_TYPE = 0;
    public static final int TYPE_LATEST = 1;

    private final Activity activity;
    private final int type;
    private final List<Interpretation> items = new ArrayList<>();
    /**
     * One player serves every row; rows ask it by position whether they are playing.
     */
    private final RowAudioPlayer audio = new RowAudioPlayer(this);
    /**
     * Empty by default, so clips never chain until setPlayMode("video_play_all") is called.
     */
    private String playMode = "";

    public AnswerAdapter(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
        audio.setCompletionListener(new RowAudioPlayer.CompletionListener() {
            @Override
            public void onAudioComplete(int row) {
                // For example, when row 2 ends, row 3 plays only if it exists and has an audio
                // URL. A row without audio ends the chain there.
                int next = row + 1;
                if ("video_play_all".equals(playMode) && next < items.size() && !TextUtils.isEmpty(items.get(next).getAudioUrl())) {
                    audio.play(next, items.get(next).getAudioUrl());
                }
            }
        });
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    /** Adds a page after the rows shown, as addData; clear() empties the list before a reload. */
    public void setData(ArrayList<Interpretation> list) {
        addData(list);
    }

    public void addData(List<Interpretation> list) {
        // A null page adds nothing but still triggers a full refresh.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // The player is stopped first because its row index would point at a different item once
        // the list is reloaded.
        audio.stop();
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * An alias for clear(), with the same stop and empty steps.
     */
    public void clearData() {
        clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final Interpretation item = items.get(position);
        // The avatar and name are bound only for TYPE_LATEST; in other rows the views are hidden
        // and left stale.
        holder.userLayout.setVisibility(type == TYPE_LATEST ? View.VISIBLE : View.GONE);
        if (type == TYPE_LATEST) {
            Glide.with(activity).load(item.getAvatar()).into(holder.avatar);
            holder.name.setText(item.getNickname());
        }
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.date.setText(item.getDate());
        holder.audioLayout.setVisibility(TextUtils.isEmpty(item.getAudioUrl()) ? View.GONE : View.VISIBLE);
        // A duration of 15 shows as 15''.
        holder.duration.setText(item.getDuration() + "''");
        // The icon reflects the player's state at bind time, so it changes only when the row is
        // bound again.
        holder.audioIcon.setImageResource(audio.isPlaying(position) ? R.drawable.icon_voice_playa2 : R.drawable.icon_voice_zeroa);
        holder.audioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is the one toggled; the row's URL is passed
                // along with it.
                audio.toggle(position, item.getAudioUrl());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, QuestionDetailActivity.class);
                // The detail screen is opened by the question's postId, not the answer's id.
                intent.putExtra("postId", item.getPostId());
                activity.startActivity(intent);
            }
        });
    }

    static class Holder extends IViewHolder {
        final View userLayout;
        final ImageView avatar;
        final TextView name;
        final TextView title;
        final TextView content;
        final TextView date;
        final View audioLayout;
        final ImageView audioIcon;
        final TextView duration;

        Holder(View view) {
            super(view);
            userLayout = view.findViewById(R.id.userLayout);
            avatar = view.findViewById(R.id.ivAvatar);
            name = view.findViewById(R.id.tvName);
            title = view.findViewById(R.id.tvTitle);
            content = view.findViewById(R.id.tvContent);
            date = view.findViewById(R.id.tvDate);
            audioLayout = view.findViewById(R.id.audioLayout);
            audioIcon = view.findViewById(R.id.ivAudio);
            duration = view.findViewById(R.id.tvDuration);
        }
    }
}
