/*
 * Keeps the feedback chat in step with the server. It loads pages of the message record, sends
 * user messages and shown auto replies, and ends a session, copying the newest page and every sent
 * batch into LitePal's Message table. Each server call builds its body from baseParams, posts it
 * through Http, parses the answer and passes a failure flag to the caller's callback.
 * loadLocalMessages reads the copied rows back with no network call. The device id is made once,
 * then cached in memory and in SharedPreferences.
 */
package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.prilaren.cdn.CdnResManager;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.ErrorType;
import com.prilaren.feedback.http.Http;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.message.callback.LoadAutoMsgCallback;
import com.prilaren.feedback.message.callback.LoadMsgCallback;
import com.prilaren.feedback.message.callback.SendBoutEndCallback;
import com.prilaren.feedback.message.callback.SendMsgCallback;
import com.prilaren.feedback.misc.BitmapHelper;
import com.prilaren.utils.JsonUtil;
import com.prilaren.utils.SharedContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 消息管理：与反馈服务器交互(加载消息记录、自动回复内容，发送消息、结束会话)，并用 LitePal 保存最近的消息记录
 * <p>
 * The auto-reply set is a file on the CDN's dispatch side under the app's gzy name. Every other
 * request is a JSON POST to the feedback server carrying appName, deviceId, versionType and
 * language. Callbacks run on the thread Http answers on, which may not be the main thread.
 */
public class MessageManager {

    private static final String TAG = "MessageManager";

    // -Dphotocollage.server=http://127.0.0.1:<port>/ points it at that server (stubs/server).
    private static final String BASE_URL = System.getProperty("photocollage.server", "https://feedback.example/") + "feedback/";
    //自动回复的问题、回复内容(CDN dispatch 上 gzyName 下的文件)
    private static final String AUTO_REPLY_FILE = "feedback/auto_reply.json";
    //消息记录(分页)
    private static final String URL_MESSAGES = BASE_URL + "messages";
    //发送消息
    private static final String URL_SEND = BASE_URL + "send";
    //会话结束(问题已解决)
    private static final String URL_BOUT_END = BASE_URL + "bout_end";

    /**
     * Messages per page, both for the server record and for the local record.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * SharedPreferences file that holds only the device id.
     */
    private static final String SP_FILE_NAME = "feedback_sp";
    private static final String DEVICE_ID_KEY = "device_id";
    /**
     * Minimum side handed to BitmapHelper.decodeFile when an image message is encoded.
     */
    private static final int IMAGE_MIN_SIDE = 720;
    /**
     * JPEG quality on the 0 to 100 scale used for encoded images.
     */
    private static final int IMAGE_QUALITY = 80;

    /**
     * The JVM loads this holder class only on the first getInstance call, so the instance is made
     * once without explicit locking.
     */
    private static class InstanceHolder {
        public static final MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Filled by the first getDeviceId call that has a context; read and written only under that
     * method's lock.
     */
    private String deviceId;

    private MessageManager() {
    }

    //==============================本地记录

    /**
     * The newest PAGE_SIZE messages kept on this device, oldest first. Always a new modifiable
     * list, empty when nothing is kept.
     */
    public List<Message> loadLocalMessages() {
        List<Message> result = new ArrayList<>();
        try {
            // Every stored row is read. Sent batches keep adding rows between replacements, so the
            // table can hold more than PAGE_SIZE and the trim happens here.
            List<Message> all = DataSupport.findAll(Message.class);
            if (all == null || all.isEmpty()) {
                return result;
            }
            List<Message> sorted = new ArrayList<>(all);
            // Rows are ordered by sendTime, then by msgId. For example, two rows with the same
            // time and ids 7 and 0 put the one with id 0 first.
            Collections.sort(sorted, new Comparator<Message>() {
                @Override
                public int compare(Message o1, Message o2) {
                    if (o1.getSendTime() != o2.getSendTime()) {
                        return Long.compare(o1.getSendTime(), o2.getSendTime());
                    }
                    return Long.compare(o1.getMsgId(), o2.getMsgId());
                }
            });
            // Keeps the newest PAGE_SIZE rows: 25 rows give subList(5, 25), and 12 rows give all
            // 12.
            result.addAll(sorted.subList(Math.max(0, sorted.size() - PAGE_SIZE), sorted.size()));
        } catch (Exception e) {
            Log.e(TAG, "loadLocalMessages: " + e.getMessage());
        }
        return result;
    }

    /**
     * The newest page from the server replaces the local record.
     */
    private void replaceLocalMessages(List<Message> messages) {
        try {
            // Delete comes first; if it throws, nothing new is saved and the old rows stay.
            DataSupport.deleteAll(Message.class);
            saveLocalMessages(messages);
        } catch (Exception e) {
            Log.e(TAG, "replaceLocalMessages: " + e.getMessage());
        }
    }

    private void saveLocalMessages(List<Message> messages) {
        try {
            for (Message message : messages) {
                // save returns false rather than throwing for a row it could not store; that row
                // is logged and the rest are still saved. A thrown exception stops the loop.
                boolean success = message.save();
                if (!success) {
                    Log.e(TAG, "saveLocalMessages: failed for " + message.getMsgId());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "saveLocalMessages: " + e.getMessage());
        }
    }

    //==============================加载

    /**
     * Loads the page of PAGE_SIZE messages older than beforeMsgId; 0 asks for the newest page,
     * which is also kept locally. The page comes oldest first.
     */
    public void loadMessagesRecord(final long beforeMsgId, final LoadMsgCallback callback) {
        JSONObject body = baseParams();
        try {
            body.put("beforeMsgId", beforeMsgId);
            body.put("size", PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.getInstance().postJsonRequest(URL_MESSAGES, body.toString(), new Http.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                List<Message> messages;
                boolean hasMore;
                try {
                    JSONObject object = new JSONObject(response);
                    messages = parseMessages(object.optJSONArray("messages"));
                    // When the server leaves out hasMore, a full page is taken to mean more exist:
                    // 20 rows give true, 12 give false.
                    hasMore = object.optBoolean("hasMore", messages.size() >= PAGE_SIZE);
                } catch (Exception e) {
                    Log.e(TAG, "loadMessagesRecord: bad response " + e.getMessage());
                    if (callback != null) {
                        callback.onResult(true, false, null);
                    }
                    return;
                }
                // Only the newest page replaces the local rows; older pages go to the caller but
                // are not stored.
                if (beforeMsgId == 0) {
                    replaceLocalMessages(messages);
                }
                if (callback != null) {
                    callback.onResult(false, hasMore, messages);
                }
            }

            @Override
            public void onError(ErrorType errorType, String errorMsg) {
                Log.e(TAG, "loadMessagesRecord: " + errorType + " " + errorMsg);
                if (callback != null) {
                    callback.onResult(true, false, null);
                }
            }
        });
    }

    /**
     * Loads the auto-reply questions, replies and per-question replies.
     */
    public void loadAutoReplayMessages(final LoadAutoMsgCallback callback) {
        // The auto-reply set is a GET of a file on the CDN, not a POST to the feedback server, so
        // it carries none of baseParams.
        Http.getInstance().cdnRequest(CdnResManager.getInstance().getImmediateUpdatingUrlByRelativeUrl(true, AUTO_REPLY_FILE), new Http.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                AutoReplyResponse autoReplyResponse = null;
                try {
                    // A parse exception, or a null result, leaves autoReplyResponse null, and the
                    // callback's first argument then reports failure.
                    autoReplyResponse = (AutoReplyResponse) JsonUtil.deserialize(response, AutoReplyResponse.class);
                } catch (Exception e) {
                    Log.e(TAG, "loadAutoReplayMessages: bad response " + e.getMessage());
                }
                if (callback != null) {
                    callback.onGetQuestionAndMessages(autoReplyResponse == null, autoReplyResponse);
                }
            }

            @Override
            public void onError(ErrorType errorType, String errorMsg) {
                Log.e(TAG, "loadAutoReplayMessages: " + errorType + " " + errorMsg);
                if (callback != null) {
                    callback.onGetQuestionAndMessages(true, null);
                }
            }
        });
    }

    //==============================发送

    /**
     * Sends a message the user wrote (text, or an image whose content is a local file path).
     */
    public void userSendMessage(Message message, SendMsgCallback callback) {
        // A one-element list lets a single message take the same batch path as the auto replies.
        List<Message> messages = new ArrayList<>(1);
        messages.add(message);
        sendMessages(messages, callback);
    }

    /**
     * Sends auto replies that were shown to the user, in order, so the server's record holds them
     * too. They are marked as auto replies (autoFlag 1).
     */
    public void sendAutoReplay(List<Message> messages, SendMsgCallback callback) {
        if (messages != null) {
            // The flag is set on the caller's objects before sending, so it stays set even if the
            // send fails.
            for (Message message : messages) {
                message.setAutoFlag(1);
            }
        }
        sendMessages(messages, callback);
    }

    /**
     * On success the ids the server gave ({"msgIds": [...]}, in order) are set and the messages
     * are kept locally. An empty batch sends nothing and calls nothing back.
     */
    private void sendMessages(final List<Message> messages, final SendMsgCallback callback) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        JSONObject body = baseParams();
        try {
            JSONArray array = new JSONArray();
            // For image messages, toJson reads and re-encodes the file here, on the calling
            // thread, before the request is queued.
            for (Message message : messages) {
                array.put(toJson(message));
            }
            body.put("messages", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.getInstance().postJsonRequest(URL_SEND, body.toString(), new Http.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray ids = new JSONObject(response).optJSONArray("msgIds");
                    if (ids != null) {
                        // Ids pair with messages by index. With three messages and ids [41, 42],
                        // the third keeps its old id, and extra ids are ignored. A non-number
                        // entry gives 0.
                        for (int i = 0; i < ids.length() && i < messages.size(); i++) {
                            messages.get(i).setMsgId(ids.optLong(i));
                        }
                    }
                } catch (JSONException e) {
                    // The server accepted the messages; they are kept without ids.
                    Log.e(TAG, "sendMessages: no msgIds in response");
                }
                // Rows are saved after the ids are set so the stored copies carry them, and they
                // are saved even when no ids came back.
                saveLocalMessages(messages);
                if (callback != null) {
                    // false here means no error.
                    callback.onResult(false);
                }
            }

            @Override
            public void onError(ErrorType errorType, String errorMsg) {
                Log.e(TAG, "sendMessages: " + errorType + " " + errorMsg);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
    }

    /**
     * Tells the server that the reply msgId resolved the user's question.
     */
    public void sendBoutEnd(long msgId, final SendBoutEndCallback callback) {
        JSONObject body = baseParams();
        try {
            body.put("msgId", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.getInstance().postJsonRequest(URL_BOUT_END, body.toString(), new Http.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    // Any 2xx answer counts as success; the body text is not read.
                    callback.onSendBoutEnd(true);
                }
            }

            @Override
            public void onError(ErrorType errorType, String errorMsg) {
                Log.e(TAG, "sendBoutEnd: " + errorType + " " + errorMsg);
                if (callback != null) {
                    callback.onSendBoutEnd(false);
                }
            }
        });
    }

    //==============================JSON

    private JSONObject baseParams() {
        JSONObject params = new JSONObject();
        try {
            // The name comes from FeedbackManager.init. When it is empty, the package name is
            // used; with no context either, the field is sent as "".
            String appName = FeedbackManager.getInstance().appGzyName;
            if (TextUtils.isEmpty(appName) && SharedContext.context != null) {
                appName = SharedContext.context.getPackageName();
            }
            params.put("appName", appName == null ? "" : appName);
            params.put("deviceId", getDeviceId());
            // String.valueOf of the enum gives its constant name, VERSION_GP.
            params.put("versionType", String.valueOf(FeedbackManager.versionType));
            // The device's language code, such as "en" or "zh".
            params.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private JSONObject toJson(Message message) throws JSONException {
        JSONObject object = new JSONObject();
        // The type is sent as its int value from MessageType.typeValueByType.
        object.put("type", MessageType.typeValueByType(message.getType()));
        object.put("qid", message.getQid());
        object.put("fromMe", message.isFromMe());
        object.put("autoFlag", message.getAutoFlag());
        object.put("sendTime", message.getSendTime());
        // For an image, content is the local file path and the picture itself goes in the separate
        // "image" field.
        object.put("content", message.getContent() == null ? "" : message.getContent());
        if (message.getType() == MessageType.IMAGE) {
            String image = encodeImage(message.getContent());
            // When encoding fails, the message is still sent with only its path as content.
            if (image != null) {
                object.put("image", image);
            }
        }
        return object;
    }

    /**
     * Base64 JPEG of a local image file, decoded with both sides at least IMAGE_MIN_SIDE; null
     * when the content is not a readable local file.
     */
    private String encodeImage(String path) {
        // Content that is not an existing regular file, such as an image row that came from the
        // server, is not encoded.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapHelper.decodeFile(path, IMAGE_MIN_SIDE);
        if (bitmap == null) {
            return null;
        }
        byte[] bytes = BitmapHelper.toJpegBytes(bitmap, IMAGE_QUALITY);
        // The bitmap is recycled once its JPEG bytes are made; it is not used after this.
        bitmap.recycle();
        // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Reads the server's messages and returns them oldest (smallest msgId) first.
     */
    private List<Message> parseMessages(JSONArray array) {
        List<Message> messages = new ArrayList<>();
        if (array == null) {
            return messages;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Array entries that are not objects are skipped.
            if (object == null) {
                continue;
            }
            Message message = new Message();
            message.setMsgId(object.optLong("msgId"));
            // A missing type is read as TEXT.
            message.setType(MessageType.typeForInt(object.optInt("type", MessageType.TEXT.typeValue)));
            message.setSendTime(object.optLong("sendTime"));
            // A missing qid becomes -1; the other missing numbers become 0.
            message.setQid(object.optLong("qid", -1L));
            message.setFromMe(object.optBoolean("fromMe"));
            // A JSON null is turned into "" so org.json's optString does not give the text "null".
            message.setContent(object.isNull("content") ? "" : object.optString("content"));
            message.setUid(object.optLong("uid"));
            message.setSenderId(object.optLong("senderId"));
            message.setAutoFlag(object.optInt("autoFlag"));
            message.setHasMail(object.optInt("hasMail"));
            message.setBoutEnd(object.optInt("boutEnd"));
            messages.add(message);
        }
        // Sorted by msgId whatever order the server used, so rows with a missing id (0) come
        // first.
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message o1, Message o2) {
                return Long.compare(o1.getMsgId(), o2.getMsgId());
            }
        });
        return messages;
    }

    /**
     * A random id made once per installation, so the server can tell this device's record apart.
     */
    private synchronized String getDeviceId() {
        // The method is synchronized so two callbacks on different threads cannot each make a
        // different id.
        if (deviceId != null) {
            return deviceId;
        }
        // With no context nothing is cached, so a later call tries again once the context is set.
        if (SharedContext.context == null) {
            return "";
        }
        SharedPreferences sp = SharedContext.context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        deviceId = sp.getString(DEVICE_ID_KEY, null);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // apply writes in the background; the field already holds the id for this process.
            sp.edit().putString(DEVICE_ID_KEY, deviceId).apply();
        }
        return deviceId;
    }
}
