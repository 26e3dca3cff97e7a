/*
 * Shows the message's question list as tappable options in a nested vertical list. The adapter is
 * built once per holder and reused on each bind. resetWithData passes it the message's questions,
 * the current question and the click listener as they stand at that moment. So setCurAppQuestion
 * and setClickOptionListener must be called before binding, and later changes reach the adapter
 * only on the next bind.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.OptionAdapter;
import com.talrivo.photocollage.R;

public class MessageOptionHolder extends MessageHolder {
    private RecyclerView optionsRv;
    private OptionAdapter adapter;
    private OptionAdapter.ClickQuestionOptionListener listener;
    private AppQuestion curAppQuestion;

    public MessageOptionHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        optionsRv = itemView.findViewById(R.id.rv_options);
        optionsRv.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        adapter = new OptionAdapter();
        optionsRv.setAdapter(adapter);
    }

    public void setClickOptionListener(OptionAdapter.ClickQuestionOptionListener listener) {
        this.listener = listener;
    }

    public void setCurAppQuestion(AppQuestion curAppQuestion){
        this.curAppQuestion = curAppQuestion;
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
        // Reads this.message, which super.resetWithData has just set.
        adapter.setData(this.message.getQuestions(), curAppQuestion);
        adapter.setListener(listener);
    }
}
