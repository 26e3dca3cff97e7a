/*
 * Binds an image chat row, where binding only records the message and hides the time label;
 * setMaskSize sizes the image to match the bubble mask.
 */
package com.prilaren.feedback.message.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.view.BubbleMaskFrame;
import com.talrivo.photocollage.R;

public class MessageImageHolder extends MessageHolder {
    private BubbleMaskFrame maskFrame;
    private ImageView contentImageView;
    private double ratio;
    private String url;
    private String bigUrl;

    public MessageImageHolder(View itemView) {
        super(itemView);
        maskFrame = itemView.findViewById(R.id.chat_item_bubble_frame);
        contentImageView = itemView.findViewById(R.id.chat_item_image);


        contentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);
    }


    /**
     * Order matters here: setRatio first recomputes the frame's public width and height from
     * ratio, and only then are they copied to the image. For example, ratio 2 with a 540 by 480
     * limit makes the image 540 by 270.
     */
    private void setMaskSize() {
        maskFrame.setRatio(ratio);
        ViewGroup.LayoutParams imageLp = contentImageView.getLayoutParams();
        imageLp.width = maskFrame.width;
        imageLp.height = maskFrame.height;
        contentImageView.setLayoutParams(imageLp);
    }
}
