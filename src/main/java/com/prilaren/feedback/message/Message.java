/*
 * Chat message model persisted through LitePal's DataSupport and also mapped to JSON, covering
 * user text, automatic replies, lists of AppQuestion choices and ask prompts. The static factories
 * set the kind and sender side, and setters fill server fields such as ids, flags and the question
 * id. The kind is kept twice, as the MessageType and as its int typeValue, and getType rebuilds it
 * from the int, so typeValue is what counts after loading. The integer flags autoFlag and boutEnd
 * read as true only when equal to 1.
 */
package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.http.response.AppQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Message extends DataSupport {

    private long msgId;
    private MessageType type;
    private int typeValue;
    private long sendTime;
    /**
     * -1 marks that no question id has been set; getRequestQidString then yields "qid--1".
     */
    private long qid = -1L;

    private boolean fromMe;
    private String msgContent;
    private List<AppQuestion> questions;
    private long uid;
    private long senderId;
    /**
     * isAutoReply treats only the value 1 as automatic; any other value, including the default 0,
     * means not automatic.
     */
    private int autoFlag;

    private int hasMail;

    /**
     * isBoutEnd treats only the value 1 as the end of a bout; the default 0 reads as false.
     */
    private int boutEnd;

    private boolean showed;

    /**
     * Only the kind and the questions are set, so sendTime stays 0, fromMe stays false and
     * msgContent stays null.
     */
    @JsonIgnore
    public static Message createOptionMessage(List<AppQuestion> questions) {
        Message message = new Message();
        message.type = MessageType.OPTION;
        // Both type and typeValue are set together so that getType, which reads only typeValue,
        // agrees with the type field.
        message.typeValue = MessageType.OPTION.typeValue;
        message.questions = questions;
        return message;
    }

    @JsonIgnore
    public static Message createAutoReplyTextMessage(String msgContent) {
        Message message = new Message();
        message.type = MessageType.TEXT;
        message.typeValue = MessageType.TEXT.typeValue;
        message.fromMe = false;
        message.msgContent = msgContent;
        message.setSendTimeCurMs();
        return message;
    }

    @JsonIgnore
    public static Message createUserTextMessage(String msgContent) {
        Message message = new Message();
        message.type = MessageType.TEXT;
        message.typeValue = MessageType.TEXT.typeValue;
        message.fromMe = true;
        message.msgContent = msgContent;
        message.setSendTimeCurMs();
        return message;
    }

    @JsonIgnore
    public static Message createAskMessage() {
        Message message = new Message();
        message.type = MessageType.ASK;
        message.typeValue = MessageType.ASK.typeValue;
        message.fromMe = false;
        message.msgContent = "";
        return message;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTimeCurMs() {
        sendTime = System.currentTimeMillis();
    }

    /**
     * Uses the default locale and time zone; an unset sendTime of 0 shows the Unix epoch in local
     * time.
     */
    public String getFormatTime() {
        return SimpleDateFormat.getDateTimeInstance().format(new Date(sendTime));
    }

    public String getRequestQidString() {
        return "qid-" + qid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Derived from typeValue, not the type field, so it stays correct after a load that fills only
     * the stored int.
     */
    @JsonIgnore
    public MessageType getType() {
        return MessageType.typeForInt(typeValue);
    }

    @JsonIgnore
    public void setType(MessageType type) {
        // Keeps the stored int in step with the enum, since getType reads only the int.
        typeValue = MessageType.typeValueByType(type);
        this.type = type;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    /**
     * getContent and getMsgContent read the same field, and setContent and setMsgContent both
     * write it.
     */
    public String getContent() {
        return msgContent;
    }

    public void setContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<AppQuestion> questions) {
        this.questions = questions;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public int getAutoFlag() {
        return autoFlag;
    }

    public void setAutoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }

    public boolean isAutoReply() {
        return autoFlag == 1;
    }

    public int getHasMail() {
        return hasMail;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public int getBoutEnd() {
        return boutEnd;
    }

    public boolean isBoutEnd() {
        return boutEnd == 1;
    }

    public void setHasMail(int hasMail) {
        this.hasMail = hasMail;
    }

    public void setBoutEnd(int boutEnd) {
        this.boutEnd = boutEnd;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
