/*
 * Shows a text message. When a received message contains an email address, it also shows a copy
 * button that puts that address on the clipboard and shows a short toast.
 */
package com.prilaren.feedback.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilaren.feedback.message.Message;
import com.talrivo.photocollage.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageTextHolder extends MessageHolder {

    private RelativeLayout contentRl;
    private TextView contentTv;
    private LinearLayout copyEmailLl;


    public MessageTextHolder(View itemView) {
        super(itemView);
        contentRl = itemView.findViewById(R.id.chat_item_layout_content);
        contentTv = itemView.findViewById(R.id.chat_item_content_text);
        copyEmailLl = itemView.findViewById(R.id.ll_copy);

    }

    @Override
    public void resetWithData(Message message) {
        super.resetWithData(message);

        contentTv.setText(message.getContent());
        final String findEmail = findEmail(message.getContent());
        if (!TextUtils.isEmpty(findEmail) && !this.message.isFromMe()) {
            copyEmailLl.setVisibility(View.VISIBLE);
        } else {
            copyEmailLl.setVisibility(View.GONE);
        }
        // The listener captures this bind's address, so a recycled row copies the address of its
        // current message.
        copyEmailLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", findEmail);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(itemView.getContext(), itemView.getContext().getString(R.string.copy_tip), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static String findEmail(String str) {
        if (str == null) {
            return null;
        }

        String regex = "\\w+@\\w+\\.(com\\.cn)|\\w+@\\w+\\.(com|cn)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }
}
