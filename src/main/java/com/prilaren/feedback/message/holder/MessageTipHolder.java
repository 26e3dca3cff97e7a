/*
 * Binds a tip row by showing the message's content in its single text view, after the base class
 * hides the time label.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.prilaren.feedback.message.Message;
import com.talrivo.photocollage.R;

public class MessageTipHolder extends MessageHolder {
    private TextView textView;

    public MessageTipHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text_view);
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
        textView.setText(message.getContent());
    }
}
