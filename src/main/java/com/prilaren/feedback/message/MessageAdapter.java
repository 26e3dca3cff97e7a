package com.prilaren.feedback.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.message.holder.MessageHolder;
import com.prilaren.feedback.message.holder.MessageImageHolder;
import com.prilaren.feedback.message.holder.MessageOptionHolder;
import com.prilaren.feedback.message.holder.MessageTextHolder;
import com.prilaren.feedback.message.holder.MessageTipHolder;
import com.talrivo.photocollage.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of the feedback chat, oldest first. Text and image rows are drawn on the right for the
 * user's own messages and on the left for replies.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

    private static final int VIEW_TYPE_TEXT_LEFT = 0;
    private static final int VIEW_TYPE_TEXT_RIGHT = 1;
    private static final int VIEW_TYPE_IMAGE_LEFT = 2;
    private static final int VIEW_TYPE_IMAGE_RIGHT = 3;
    private static final int VIEW_TYPE_TIP = 4;
    private static final int VIEW_TYPE_OPTION = 5;
    private static final int VIEW_TYPE_ASK = 6;

    private final List<Message> messages = new ArrayList<>();

    private OptionAdapter.ClickQuestionOptionListener clickOptionListener;
    private MessageAskHolder.AskClickListener askClickListener;
    //当前选择的问题，交给选择项显示
    private AppQuestion curAppQuestion;

    //最近一次移除的选择项消息及其位置，用于恢复
    private Message removedOptionMessage;
    private int removedOptionIndex = -1;

    public void setClickOptionListener(OptionAdapter.ClickQuestionOptionListener clickOptionListener) {
        this.clickOptionListener = clickOptionListener;
    }

    public void setAskClickListener(MessageAskHolder.AskClickListener askClickListener) {
        this.askClickListener = askClickListener;
    }

    /**
     * Replaces every row.
     */
    public void setData(List<Message> data) {
        messages.clear();
        if (data != null) {
            messages.addAll(data);
        }
        removedOptionMessage = null;
        removedOptionIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Appends the messages after the newest row. Null is ignored.
     */
    public void addData(List<Message> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = messages.size();
        messages.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /**
     * Appends one row. A new option row starts a new choice, so no question is marked in it.
     */
    public void addData(Message message) {
        if (message == null) {
            return;
        }
        if (message.getType() == MessageType.OPTION) {
            curAppQuestion = null;
        }
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    /**
     * Puts an older page before the oldest row.
     */
    public void addDataBefore(List<Message> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        messages.addAll(0, data);
        if (removedOptionIndex >= 0) {
            removedOptionIndex += data.size();
        }
        notifyItemRangeInserted(0, data.size());
    }

    public int getMessageSize() {
        return messages.size();
    }

    /**
     * Index of the newest row, -1 when there is none.
     */
    public int getLastIndex() {
        return messages.size() - 1;
    }

    /**
     * Id of the oldest row the server has numbered, 0 when none has an id (0 then asks for the
     * newest page).
     */
    public long getFirstMessageId() {
        for (Message message : messages) {
            if (message.getMsgId() > 0) {
                return message.getMsgId();
            }
        }
        return 0;
    }

    /**
     * The newest reply written by a person (not an auto reply, not from the user), or null. Such
     * replies only come from the server's record, so rows without an id (local auto replies not
     * yet sent) are skipped.
     */
    public Message getLastestArtificialReply() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            MessageType type = message.getType();
            if ((type == MessageType.TEXT || type == MessageType.IMAGE)
                    && !message.isFromMe() && !message.isAutoReply() && message.getMsgId() > 0) {
                return message;
            }
        }
        return null;
    }

    /**
     * Removes every option row. The last one removed is kept so setCurAppQuestion can put it back.
     */
    public void removeOptionMessage() {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getType() == MessageType.OPTION) {
                removedOptionMessage = messages.remove(i);
                removedOptionIndex = i;
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Marks the question as chosen. An option row removed by removeOptionMessage comes back at its
     * place, showing only that question.
     */
    public void setCurAppQuestion(AppQuestion appQuestion) {
        curAppQuestion = appQuestion;
        if (removedOptionMessage != null && !messages.contains(removedOptionMessage)) {
            int index = Math.max(0, Math.min(removedOptionIndex, messages.size()));
            messages.add(index, removedOptionMessage);
        }
        removedOptionMessage = null;
        removedOptionIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Removes every yes/no prompt row.
     */
    public void removeAskMessage() {
        boolean removed = false;
        Iterator<Message> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == MessageType.ASK) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        switch (message.getType()) {
            case IMAGE:
                return message.isFromMe() ? VIEW_TYPE_IMAGE_RIGHT : VIEW_TYPE_IMAGE_LEFT;
            case TIP:
                return VIEW_TYPE_TIP;
            case OPTION:
                return VIEW_TYPE_OPTION;
            case ASK:
                return VIEW_TYPE_ASK;
            case TEXT:
            default:
                return message.isFromMe() ? VIEW_TYPE_TEXT_RIGHT : VIEW_TYPE_TEXT_LEFT;
        }
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_TEXT_RIGHT:
                return new MessageTextHolder(inflate(inflater, R.layout.item_feedback_text_right, parent));
            case VIEW_TYPE_IMAGE_LEFT:
                return new MessageImageHolder(inflate(inflater, R.layout.item_feedback_image_left, parent));
            case VIEW_TYPE_IMAGE_RIGHT:
                return new MessageImageHolder(inflate(inflater, R.layout.item_feedback_image_right, parent));
            case VIEW_TYPE_TIP:
                return new MessageTipHolder(inflate(inflater, R.layout.item_feedback_tip, parent));
            case VIEW_TYPE_OPTION:
                return new MessageOptionHolder(inflate(inflater, R.layout.item_feedback_option, parent));
            case VIEW_TYPE_ASK:
                return new MessageAskHolder(inflate(inflater, R.layout.item_feedback_ask, parent));
            case VIEW_TYPE_TEXT_LEFT:
            default:
                return new MessageTextHolder(inflate(inflater, R.layout.item_feedback_text_left, parent));
        }
    }

    private View inflate(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        Message message = messages.get(position);
        // Option and ask holders take their listeners before binding, because they hand them on
        // inside resetWithData.
        if (holder instanceof MessageOptionHolder) {
            MessageOptionHolder optionHolder = (MessageOptionHolder) holder;
            optionHolder.setClickOptionListener(clickOptionListener);
            optionHolder.setCurAppQuestion(curAppQuestion);
        } else if (holder instanceof MessageAskHolder) {
            ((MessageAskHolder) holder).setAskListenr(askClickListener);
        }
        holder.resetWithData(message);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
