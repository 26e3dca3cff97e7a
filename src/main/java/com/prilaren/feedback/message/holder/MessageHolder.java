/*
 * Base for the chat row holders: binding stores the message for subclasses and hides the time
 * label, so subclasses call super first and only then read the message field.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.message.Message;
import com.talrivo.photocollage.R;

public abstract class MessageHolder extends RecyclerView.ViewHolder{
    private TextView timeLabel;
    protected Message message;

    public MessageHolder(View itemView) {
        super(itemView);

        timeLabel = itemView.findViewById(R.id.time_label);
    }

    public void resetWithData(Message message){
        this.message = message;
        // Layouts without a time label view leave this null.
        if (timeLabel != null) {
            timeLabel.setVisibility(View.GONE);
        }
    }
}
