package com.evnozo.Interlocution.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IViewHolder;
import com.bumptech.glide.Glide;
import com.evnozo.Interlocution.QuestionDetailActivity;
import com.evnozo.Interlocution.R;
import com.evnozo.Interlocution.entity.Question;
import com.evnozo.Interlocution.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's questions: text, date, label, answer count and reward; a tap opens the question. */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.Holder> {

    private final Context context;
    private final List<Question> questions = new ArrayList<>();

    public QuestionAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Question> list) {
        questions.clear();
        addData(list);
    }

    public void addData(List<Question> list) {
        if (list != null) {
            questions.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(View.inflate(context, R.layout.item_question_list, null));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Question question = questions.get(position);
        Glide.with(context).load(question.getAvatar()).into(holder.icon);
        holder.date.setText(question.getDate());
        holder.question.setText(question.getContent());
        holder.extra.setText(question.getLabel());
        holder.answerCount.setText(question.getAnswerCount() + "解答");
        holder.price.setText(DensityUtils.formatPrice(question.getPrice() / 100.0));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuestionDetailActivity.class);
                intent.putExtra("postId", question.getPostId());
                context.startActivity(intent);
            }
        });
    }

    static class Holder extends IViewHolder {
        final ImageView icon;
        final TextView date;
        final TextView question;
        final TextView answerCount;
        final TextView price;
        final TextView extra;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            date = view.findViewById(R.id.tvDate);
            question = view.findViewById(R.id.tvQuestion);
            answerCount = view.findViewById(R.id.tvAnswerCnt);
            price = view.findViewById(R.id.tvPrice);
            extra = view.findViewById(R.id.tvExtra);
        }
    }
}
