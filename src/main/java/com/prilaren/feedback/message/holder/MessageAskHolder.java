/*
 * Shows a yes/no prompt in a chat row and reports the tapped button to one AskClickListener: the
 * yes button sends true and the no button sends false. The listener can be set before or after
 * binding, because the click handlers read the field at tap time. While the listener is null, taps
 * do nothing.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.widget.TextView;

import com.prilaren.feedback.message.Message;
import com.talrivo.photocollage.R;

public class MessageAskHolder extends MessageHolder {
    private TextView yesBtn, noBtn;
    public AskClickListener listener;

    public MessageAskHolder(View itemView) {
        super(itemView);
        yesBtn = (TextView) itemView.findViewById(R.id.tv_yes);
        noBtn = (TextView) itemView.findViewById(R.id.tv_no);
    }

    public void setAskListenr(AskClickListener listener){
        this.listener = listener;
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
        // Handlers are registered again on every bind and replace those left by the row's previous
        // message.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(true);
                }

            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(false);
                }
            }
        });
    }


    public interface AskClickListener{
        void onClick(boolean isYes);
    }
}
