/*
 * Persists the feedback chat's progress through LitePal: a state code, the index of the last auto
 * reply shown and the id of the last handled message. The current AppQuestion is an ignored column
 * held only in memory and kept as its own AppQuestion row; getLastQuestion reloads that row
 * lazily, and save() replaces or removes that row to match memory before saving the record itself.
 */
package com.prilaren.feedback.message;

import android.util.Log;

import com.prilaren.feedback.http.response.AppQuestion;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 从网络中获取的，已保存在数据中的问题
 */
public class QuestionState extends DataSupport {

    //问题状态：未处理
    @Column(ignore = true)
    public static final int STATE_UNTREATED = 0;
    //问题状态：自动回复问题已解决
    @Column(ignore = true)
    public static final int STATE_YES = 1;

    //问题状态：人工处理，问题未解决
    @Column(ignore = true)
    public static final int STATE_NO = 2;

    //当前正在与自动回复进行交互的问题
    @Column(ignore = true)
    private AppQuestion lastQuestion;

    //最后一次回复的索引(如果最后一次显示了有选择项，则应该再加一)
    private int lastReplyIndex = 0;
    //最后一次回复的消息的id
    private long lastReplyMsgId=-1;

    /**
     * Holds one of the STATE_ codes; a new record starts as STATE_UNTREATED.
     */
    private int state = 0;  //问题处理状态

    public QuestionState() {

    }


    /**
     * Reads only the in-memory question, so a record just loaded from the database returns 0 until
     * getLastQuestion has been called.
     */
    public int getLastReplyIndex() {
        //没有当前问题时从头开始
        if (lastQuestion == null) {
            return 0;
        }
        return lastReplyIndex;
    }

    //设置最后一次回复的索引
    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    public void setLastQuestion(AppQuestion lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    public AppQuestion getLastQuestion() {
        if (lastQuestion == null) {
            lastQuestion = DataSupport.findLast(AppQuestion.class,true);
        }
        return lastQuestion;
    }

    public long getLastReplyMsgId() {
        return lastReplyMsgId;
    }

    public void setLastReplyMsgId(long lastReplyMsgId) {
        this.lastReplyMsgId = lastReplyMsgId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    //当前的问题是否解决
    public boolean isSolved() {
        //内存中没有问题时，先尝试从本地读取
        if (lastQuestion==null){
            getLastQuestion();
        }
        // With no question in memory or in the database the record counts as solved; otherwise
        // only STATE_YES does.
        return state == STATE_YES || lastQuestion == null;
    }


    public boolean isLastQuestionResolved() {
        return false;
    }

    //当前的问题是否未被处理
    public boolean isUntreated() {
        return state == STATE_UNTREATED && lastQuestion != null;
    }

    /**
     * Messages sent while no question is current carry this -1.
     */
    public long getQid(){
        if (lastQuestion!=null){
            return lastQuestion.qid;
        }
        return -1;
    }

    @Override
    public synchronized boolean save() {
        //有当前问题且与本地保存的不同时，替换本地的问题；没有当前问题时删除本地的问题
        //存入本地数据库的是副本 不是引用
        if (lastQuestion!=null){
            AppQuestion lastQuestionTemp = DataSupport.findLast(AppQuestion.class);
            // The stored row is rewritten only when its qid differs from the current question's,
            // so saving again with the same question adds no row.
            if (lastQuestionTemp==null||lastQuestionTemp.qid!=lastQuestion.qid){
                if (lastQuestionTemp!=null){
                    lastQuestionTemp.delete();
                }
                // Resets LitePal's saved flag so save() inserts a new row even if this object was
                // saved before.
                lastQuestion.clearSavedState();
                boolean syncSuccess = lastQuestion.save();
                Log.i("QuestionData", "lastquestion save=" + syncSuccess);
            }
        }else {
            DataSupport.deleteAll(AppQuestion.class);
        }
        return super.save();
    }

}
