/*
 * Shows a one-time picker of AppQuestion choices in a RecyclerView, each row a text and a
 * checkbox. setData hands over the list and any question already chosen. Once a question is
 * chosen, remainSelectedItem empties the list and puts back only that question, so the list
 * shrinks to the single choice. The first tap on a row or its checkbox sets curQuestion, tells the
 * ClickQuestionOptionListener and collapses the list. Later taps do nothing, because curQuestion
 * is no longer null.
 */
package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.talrivo.photocollage.R;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter {

    private List<AppQuestion> questions;
    public AppQuestion curQuestion = null;

    /**
     * A null list is ignored outright, leaving the old list and curQuestion. The list is kept by
     * reference, so collapsing it also changes the caller's list.
     */
    public void setData(List<AppQuestion> questions, AppQuestion curQuestion) {
        if (questions != null) {
            this.questions = questions;
            this.curQuestion = curQuestion;
            remainSelectedItem();
        }
    }

    public void setListener(ClickQuestionOptionListener listener) {
        this.listener = listener;
    }

    /**
     * With a chosen question, the list is cleared and refilled with only that question; for
     * example, three choices with the second chosen become one row. Without a list or a choice, it
     * only redraws.
     */
    public void remainSelectedItem() {
        if (questions != null && curQuestion != null) {
            questions.clear();
            questions.add(curQuestion);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
    public ClickQuestionOptionListener listener;

    public interface ClickQuestionOptionListener {
        void onClickQuestionOption(AppQuestion question);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_question, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppQuestion appQuestion = questions.get(position);
        ((ItemViewHolder) holder).bindData(position, appQuestion);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the view can be drawn before setData is called.
        return questions != null ? questions.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView contentTv;
        private CheckBox selectCb;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contentTv = itemView.findViewById(R.id.tv_content);
            selectCb = itemView.findViewById(R.id.cb_select);
        }

        public void bindData(int position, AppQuestion appQuestion) {
            // Holders are reused, so the old listener is detached first; otherwise setChecked
            // below would fire a listener bound to an earlier question.
            selectCb.setOnCheckedChangeListener(null);
            // Rows are matched by qid. The chosen row is shown checked and disabled so it cannot
            // be unchecked, and every other row starts unchecked and enabled.
            if (curQuestion != null && curQuestion.qid == appQuestion.qid) {
                selectCb.setChecked(true);
                selectCb.setEnabled(false);
            } else {
                selectCb.setChecked(false);
                selectCb.setEnabled(true);
            }
            contentTv.setText(appQuestion.getContent());
            selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the first selection counts; once curQuestion is set, further checks
                    // neither change it nor call the listener.
                    if (curQuestion == null) {
                        curQuestion = appQuestion;
                        if (listener != null) {
                            listener.onClickQuestionOption(appQuestion);
                        }
                        remainSelectedItem();
                    }
                }
            });
            // A tap on the row follows the same first-choice-only path as the checkbox.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curQuestion == null) {
                        curQuestion = appQuestion;
                        if (listener != null) {
                            listener.onClickQuestionOption(appQuestion);
                        }
                        remainSelectedItem();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
