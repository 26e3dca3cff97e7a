/*
 * Coordinates the feedback chat between a UI listener, MessageManager and the persisted
 * QuestionState, through one shared instance. init() first waits for any save left running by
 * finish(), then restores the question state and hands local messages to the listener;
 * loadAutoReplayMessages() fetches the auto-reply list that autoReplyMessage() walks by
 * autoReplayIndex. Auto replies queue in messageCache and are sent in batches, so the first reply
 * is only shown until the user picks a question or a later reply flushes the queue. finish() drops
 * the listener and cache and saves the state on a background thread.
 */
package com.prilaren.feedback.message;

import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.response.AppAutoReply;
import com.prilaren.feedback.http.response.AppQuesTypeReply;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.message.callback.LoadAutoMsgCallback;
import com.prilaren.feedback.message.callback.LoadMsgCallback;
import com.prilaren.feedback.message.callback.SendBoutEndCallback;
import com.prilaren.feedback.message.callback.SendMsgCallback;

import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 消息管理类，处理消息的发出，收取，加载以及自动回复消息的保存等逻辑
 */
public class TalkManager {

    private static final String TAG="TalkManager";

    /**
     * The instance is built on the first getInstance() call, and the JVM's class initialization
     * makes that creation happen once.
     */
    private static class  InstanceHolder{
        public static final TalkManager instance = new TalkManager();
    }


    public static TalkManager getInstance(){
        return InstanceHolder.instance;
    }


    /**
     * Null after finish(); every callback here checks it before use.
     */
    public TalkListener listener;

    private TalkManager() {
    }

    /**
     * Index of the next entry in autoReplyResponse.autoReplys; written into questionState when
     * saved and restored from it by init().
     */
    public int autoReplayIndex;  //自动回复索引
    public QuestionState questionState;  //保存自动回复记录
    public AutoReplyResponse autoReplyResponse; //保存自动回复消息(服务端获得的)

    private LinkedList<Message> messageCache = new LinkedList<>();  //发送用户消息或自动回复消息使用的缓冲区

    /**
     * Kept so init() can join the save started by the previous finish() before reading the
     * database.
     */
    private Thread saveThread;  //保存问题状态的后台线程

    public void setReplayListener(TalkListener listener) {
        this.listener = listener;
    }

    //选择了appquestion，用它覆盖当前正在处理的问题
    public void whenAppQuestionChose(final AppQuestion appQuestion, final SendMsgCallback sendMsgCallback) {
        if(appQuestion==null) return;
        //先发出缓冲区中的消息，成功后再把被选择问题的内容作为用户消息发出
        sendCacheMessages(new SendMsgCallback() {
            @Override
            public void onResult(boolean error) {
                if (error) return;
                questionState = questionState==null?new QuestionState():questionState;
                questionState.setLastQuestion(appQuestion);
                questionState.setState(QuestionState.STATE_UNTREATED);
                userSendMessage(appQuestion.getContent(), sendMsgCallback);
            }
        });
        // Runs right after the batch send is started, not inside its callback, so the
        // type-specific reply is inserted even if that send fails.
        insertOptionReplayMessage(appQuestion);
    }


    //显示问题选择项
    private void remindListener(Message message) {
        if (listener!=null){
            listener.onAutoReplay(message);
        }
    }

    //发送自动回复消息或提醒UI层
    private void sendAutoReplyMsg(Message message, boolean isNow) {
        messageCache.add(message);
        if (isNow) {
            //立即发送缓冲区中的消息
            sendCacheMessages(null);
        } else {
            //只提醒UI层显示消息，消息留在缓冲区中稍后发送
            if (listener != null) {
                listener.onAutoReplay(message);
            }
            // Marked as shown so sendCacheMessages does not notify the listener for it a second
            // time when the batch is sent.
            message.setShowed(true);
        }
    }

    //发送消息缓冲区内容
    private void sendCacheMessages(SendMsgCallback sendMsgCallback) {
        //创建新的list<Message> 将列表里的对象赋给新列表（可以使用线程同步集合的 toArray）
        final LinkedList<Message> linkedList = new LinkedList<>();
        // Copying then clearing means each cached message goes out in one batch only, and messages
        // queued while this send is in flight wait for the next call; a failed batch is not put
        // back.
        linkedList.addAll(messageCache);
        //清空缓存
        messageCache.clear();
        MessageManager.getInstance().sendAutoReplay(linkedList, new SendMsgCallback() {
            @Override
            public void onResult(boolean error) {
                if (!linkedList.isEmpty()) {
                    Log.e(TAG, "auto replay: "+linkedList.get(0).getContent()+" time="+linkedList.get(0).getSendTime());
                }
                // The caller's callback runs before the listener is told, and runs even when the
                // listener is null.
                if (sendMsgCallback!=null){
                    sendMsgCallback.onResult(error);
                }
                if(listener!=null){
                    if (error){
                        listener.onSendMsgError();
                        return;
                    }
                    for (Message message : linkedList) {
                        //已经被提醒过，不重复提醒
                        if (message.isShowed()) continue;
                        listener.onAutoReplay(message);
                    }
                }

            }
        });
    }


    //用户发送消息(发送UserQuestion消息)
    private void sendUserMessage(final Message message, final SendMsgCallback sendMsgCallback) {
        //给将要发送的消息加上一个qid
        message.setQid(questionState.getQid());
        //交给消息管理，发送问题
        MessageManager.getInstance().userSendMessage(message, new SendMsgCallback() {
            @Override
            public void onResult(boolean error) {
                Log.e(TAG, "user send: "+message.getContent()+" time="+message.getSendTime());
                if (listener!=null){
                    if (error){
                        listener.onSendMsgError();
                    }else {
                        //让界面显示消息
                        listener.onUserSendMessage(message);
                    }
                }
                if (sendMsgCallback!=null){
                    sendMsgCallback.onResult(error);
                }

            }
        });
    }

    //自动回复文本消息
    public void replyTextMessage(String content) {
        Message message = Message.createAutoReplyTextMessage(content);
        sendAutoReplyMsg(message, true);
    }


    //自动回复选择项
    public void replyOptionMessage() {
        // Needs autoReplyResponse loaded; the option list goes only to the listener and is neither
        // cached nor sent.
        Message message = Message.createOptionMessage(autoReplyResponse.questions);
        remindListener(message);
    }

    //插入所选问题类型对应的自动回复
    private void insertOptionReplayMessage(AppQuestion appQuestion) {
        if (appQuestion==null||autoReplyResponse ==null||autoReplyResponse.autoReplaysIsNull()||autoReplyResponse.questionTypeRepliesIsNull()) return;
        List<AppAutoReply> appAutoReplys = autoReplyResponse.autoReplys;
        // Only the first type whose id equals the question's qid is used, and an empty reply text
        // inserts nothing. The entry goes into the shared autoReplys list at position 1, so one
        // reply must already be there, and it is what autoReplyMessage() reads next after the
        // first.
        for (AppQuesTypeReply appQuesTypeReply : autoReplyResponse.appQuesTypeReplies) {
            if (appQuesTypeReply.getQuesId().equals(appQuestion.qid)){
                String replyContent = appQuesTypeReply.getReplayContent(FeedbackManager.versionType);
                if (TextUtils.isEmpty(replyContent)) return;
                AppAutoReply appAutoReply = new AppAutoReply();
                appAutoReply.eContent=replyContent;
                appAutoReply.cContent=replyContent;
                appAutoReplys.add(1, appAutoReply);   //在第一条自动回复之后插入
                return;
            }
        }

    }

    //第一次打开自动回复界面
    public void startAutoReplyFirstMessage() {
        autoReplayIndex = 0;
        // Needs questionState, which init() creates.
        questionState.setLastReplyIndex(0);
        autoReplyMessage();
    }

    //不是第一次打开自动回复界面 是点击回复按钮
    public void autoReplyMessage() {
        //自动回复消息为空
        if (autoReplyResponse ==null||autoReplyResponse.autoReplaysIsNull()){
            Log.e(TAG, "autoReplyMessage: 自动回复消息列表获取失败");
            if (listener!=null) {
                listener.onLoadAutoReplayError();
            }
            return;
        }
        // Clamps the index into the list, e.g. with 3 replies an index of 5 becomes 2, so once the
        // end is reached the last reply repeats on every call.
        autoReplayIndex = Math.max(0, autoReplayIndex);
        autoReplayIndex = Math.min(autoReplyResponse.autoReplys.size() - 1, autoReplayIndex);

        AppAutoReply autoReply = autoReplyResponse.autoReplys.get(autoReplayIndex++);
        Message message = Message.createAutoReplyTextMessage(autoReply.getReplyContent());
        // Index 1 after the increment means the first reply was just taken; with a one-entry list
        // this branch runs on every call.
        if (autoReplayIndex == 1) {
            //第一条回复先只显示，随后显示选择项
            sendAutoReplyMsg(message, false);
            replyOptionMessage();
        } else {
            sendAutoReplyMsg(message, true);
        }

    }

    //用户发送消息
    public void userSendMessage(String content) {
        userSendMessage(content,null);
    }

    //用户发送消息，带收取回调
    public void userSendMessage(String content,SendMsgCallback sendMsgCallback) {
        // questionState must already be set, by init() or a question choice, since sendUserMessage
        // reads its qid; with no current question the message carries -1.
        sendUserMessage(Message.createUserTextMessage(content), sendMsgCallback);
    }


    //当前问题是否被解决了
    public boolean isCurAppQuestionResolved() {
        return questionState != null && questionState.isSolved();
    }

    //消息是否被处理
    public boolean isMessageBeTreated(long msgId) {
        // lastReplyMsgId holds the newest handled message id, so with 40 stored message 35 counts
        // as handled and 41 does not; the initial -1 marks no id of 0 or above as handled.
        return questionState!=null&&questionState.getLastReplyMsgId() >= msgId;
    }

    //问题没解决
    public void setCurAppQuestionUnresolve(long msgId) {
        // Recorded locally only; nothing is sent to the server, and the change is persisted by the
        // next saveQuestionState().
        if (questionState==null){   //问题记录为空，临时创建一个用于存储参数
            questionState = new QuestionState();
        }
        questionState.setLastReplyMsgId(msgId);
        questionState.setState(QuestionState.STATE_NO);
    }

    //问题得到解决
    public void setCurQuestionResolved(final long msgId) {
        if (questionState==null){
            questionState = new QuestionState();
        }
        // The question is cleared and both reply indexes reset only once the server accepts the
        // bout end; on failure the state stays as it was.
        MessageManager.getInstance().sendBoutEnd(msgId, new SendBoutEndCallback() {
            @Override
            public void onSendBoutEnd(boolean result) {
                if (result){
                    questionState.setLastQuestion(null);
                    questionState.setState(QuestionState.STATE_YES);
                    questionState.setLastReplyMsgId(msgId);
                    questionState.setLastReplyIndex(0);
                    autoReplayIndex=0;
                    if(listener!=null){
                        listener.onQuestionResolved();
                    }
                }else {
                    if(listener!=null){
                        listener.onSendMsgError();
                    }
                }
            }
        });

    }

    /**
     * 初始化工作
     * 1.加载反馈记录
     * 2.加载本地消息记录
     */
    public void init() {
        // Waits for the save thread from the previous finish() so the state read below is the one
        // just written.
        if (saveThread != null) {
            try {
                saveThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        loadQuestionState();
        loadLocalMessageRecord();
    }


    //加载问题状态
    private void loadQuestionState() {
        questionState = DataSupport.findLast(QuestionState.class);
        if (questionState == null) {
            questionState = new QuestionState();
            questionState.setLastQuestion(null);
            questionState.setLastReplyMsgId(-1);
        } else {
            //获取问题内容，如果有lastquestion就access
            questionState.getLastQuestion();
        }
        // getLastQuestion() above must run first: getLastReplyIndex() returns 0 while no question
        // is in memory, so a saved index is restored only when its question is still stored.
        autoReplayIndex = questionState.getLastReplyIndex();
    }

    //加载本地的消息记录
    private void loadLocalMessageRecord() {
        List<Message> list = MessageManager.getInstance().loadLocalMessages();
        if (listener!=null){
            listener.onLoadLocalMessageRecord(list);
        }
    }

    //加载自动回复问题和消息
    public void loadAutoReplayMessages() {

        MessageManager.getInstance().loadAutoReplayMessages(new LoadAutoMsgCallback() {
            @Override
            public void onGetQuestionAndMessages(boolean error, AutoReplyResponse reponseAutoReply) {
                // A failed or null response keeps any earlier autoReplyResponse.
                if (!error && reponseAutoReply!=null){
                    autoReplyResponse = reponseAutoReply;
                    if (listener!=null){
                        listener.onLoadedAutoReplay();
                    }
                    return;
                }
                if (listener!=null) {
                    listener.onLoadAutoReplayError();
                }
            }
        });

    }


    //加载旧消息记录
    public void loadOlderMessages(final long msgId) {
        MessageManager.getInstance().loadMessagesRecord(msgId, new LoadMsgCallback() {
            @Override
            public void onResult(boolean error, boolean hasMore, List<Message> msgRecord) {
                // A null record list is handled as an error.
                if (!error&&msgRecord!=null){
                    if (listener!=null){
                        listener.onLoadMessageRecord(msgId,msgRecord);
                    }
                }else {
                    if (listener!=null){
                        listener.onLoadMessageError();
                    }
                }
            }
        });
    }


    //结束反馈界面
    public void finish() {
        releaseListener();
        // Clearing here discards a first auto reply that was shown but never sent.
        messageCache.clear();
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveQuestionState();
            }
        });
        saveThread.start();
    }


    //保存问题状态和自动回复次数
    public void saveQuestionState() {
        // All rows are deleted first so the database holds only the record saved here;
        // clearSavedState makes save() insert it as a new row, since its old row was just deleted.
        DataSupport.deleteAll(QuestionState.class);
        if (questionState != null) {
            questionState.clearSavedState();
            questionState.setLastReplyIndex(autoReplayIndex);
            // QuestionState.save() also replaces or removes the stored AppQuestion to match
            // lastQuestion.
            boolean success = questionState.save();
            Log.i(TAG, "questionState save=" + success);
        }
    }

    private void releaseListener() {
        listener=null;
    }


    //消息接收监听器
    public interface TalkListener {
        //自动回复
        void onAutoReplay(Message message);

        //回复出错
        void onSendMsgError();

        //获得最近的消息记录
        void onLoadLocalMessageRecord(List<Message> msgRecord);

        //加载自动回复内容完成
        void onLoadedAutoReplay();

        //加载自动回复内容失败
        void onLoadAutoReplayError();

        //加载旧的消息记录
        void onLoadMessageRecord(long oldestMsgId,List<Message> msgRecord);

        //加载消息记录失败
        void onLoadMessageError();

        //问题该结束了
        void onQuestionResolved();

        //用户消息已发送（用于UI界面显示用户消息）
        void onUserSendMessage(Message message);
    }
}
