/*
 * Runs a support chat screen: a list of message bubbles above an input bar, driven by the shared
 * TalkManager. onCreate binds the views and builds the list and the input. It then registers a
 * listener on TalkManager before asking for history and, 200 ms later, for automatic replies, so
 * the listener is in place before any result arrives. Results come back through the listener and
 * are applied to MessageAdapter. User actions flow the other way, from the send button, the
 * question options and the yes-or-no ask rows, into TalkManager. The input bar opens when a
 * question is picked or still open, and hides when TalkManager reports it resolved.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.OptionAdapter;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.feedback.message.callback.SendMsgCallback;
import com.prilaren.feedback.message.holder.MessageAskHolder;
import com.prilaren.feedback.misc.KeyboardHelper;
import com.talrivo.photocollage.R;

import java.util.List;

public class FeedbackActivity extends Activity {

    private static final String TAG = "FeedbackActivity";
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public MessageAdapter messageAdapter;
    public EditText inputView;
    public View sendBtn;
    public View mediaBtn;
    public RelativeLayout inputBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Views are looked up first because every later step reads these fields. initReplayManager
        // runs last because its callbacks write into the adapter that initRecyclerView creates.
        findViewByIds();
        initRecyclerView();
        initInputView();
        initReplayManager();
    }

    /**
     * Send is shown and media hidden from the start, and every text change sets that same pair
     * again, so typing never reveals the media button.
     */
    private void initInputView() {
        sendBtn.setVisibility(View.VISIBLE);
        mediaBtn.setVisibility(View.INVISIBLE);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendBtn.setVisibility(View.VISIBLE);
                mediaBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void findViewByIds() {
        refreshLayout = findViewById(R.id.swipe_layout);
        recyclerView = findViewById(R.id.recycler_view);

        inputView = findViewById(R.id.text_input_view);
        sendBtn = findViewById(R.id.btn_send_msg);
        mediaBtn = findViewById(R.id.btn_add_media);
        inputBar = findViewById(R.id.input_bar);
    }

    private void initRecyclerView() {
        messageAdapter = new MessageAdapter();
        recyclerView.setAdapter(messageAdapter);
        refreshLayout.setColorSchemeColors(android.graphics.Color.RED, android.graphics.Color.GREEN, android.graphics.Color.BLUE, android.graphics.Color.YELLOW);
        // Pull to refresh asks for messages older than the first one shown. The spinner stops in
        // onLoadMessageRecord, which puts those messages in front.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TalkManager.getInstance().loadOlderMessages(messageAdapter.getFirstMessageId());
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Touching the list hides the keyboard. Returning false leaves the event to the list, so
        // scrolling still works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        // When the keyboard opens, the list jumps to its last message so the newest stays in view.
        // Closing the keyboard needs no action.
        new KeyboardHelper(getWindow().getDecorView(),
                new KeyboardHelper.Listener() {
                    @Override
                    public void onKeyboardClosed() {
                    }

                    @Override
                    public void onKeyboardOpened(int keyboardHeightInPx) {
                        if (messageAdapter.getMessageSize() > 0) {
                            recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                        }
                    }
                });

        messageAdapter.setClickOptionListener(new OptionAdapter.ClickQuestionOptionListener() {
            @Override
            public void onClickQuestionOption(final AppQuestion appQuestion) {
                // The options are removed at once. Once the question is sent, the options row
                // comes back showing only the chosen question, and the input bar opens.
                messageAdapter.removeOptionMessage();
                TalkManager.getInstance().whenAppQuestionChose(appQuestion, new SendMsgCallback() {
                    @Override
                    public void onResult(boolean error) {
                        // On an error nothing is restored: the options are already removed and the
                        // input bar keeps its current visibility.
                        if (!error) {
                            // runOnUiThread lets this callback come from any thread; it runs the
                            // block at once when already on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    messageAdapter.setCurAppQuestion(appQuestion);
                                    inputBar.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });
            }
        });


        messageAdapter.setAskClickListener(new MessageAskHolder.AskClickListener() {
            @Override
            public void onClick(boolean isClickYes) {
                // The answer applies to the latest reply from a person rather than an automatic
                // one. If none is found, the tap does nothing and the ask row stays. Either answer
                // records the verdict against that reply's id, sends the matching canned text and
                // removes the ask row.
                Message message = messageAdapter.getLastestArtificialReply();
                if (message != null) {
                    if (isClickYes) {
                        TalkManager.getInstance().setCurQuestionResolved(message.getMsgId());
                        TalkManager.getInstance().replyTextMessage(getString(R.string.feedback_resolved));
                    } else {
                        TalkManager.getInstance().setCurAppQuestionUnresolve(message.getMsgId());
                        TalkManager.getInstance().replyTextMessage(getString(R.string.feedback_unresolve));
                    }
                    messageAdapter.removeAskMessage();
                }
            }
        });
    }

    /**
     * All TalkListener callbacks land here. Every network error shows the same short toast.
     */
    private void initReplayManager() {
        TalkManager.getInstance().setReplayListener(new TalkManager.TalkListener() {
            @Override
            public void onSendMsgError() {
                showNetErrorTip();
            }

            @Override
            public void onLoadAutoReplayError() {
                showNetErrorTip();
            }

            // Unlike the other callbacks, this one touches views directly, so it must be delivered
            // on the main thread.
            @Override
            public void onLoadLocalMessageRecord(List<Message> messageRecord) {
                messageAdapter.addData(messageRecord);
                if (!TalkManager.getInstance().isCurAppQuestionResolved()) {
                    inputBar.setVisibility(View.VISIBLE);
                    recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                }
            }

            @Override
            public void onLoadMessageError() {
                showNetErrorTip();
            }

            @Override
            public void onQuestionResolved() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        inputBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onLoadMessageRecord(final long beforeMsgId, final List<Message> messageRecord) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops first, so it also stops when an empty page returns
                        // early.
                        refreshLayout.setRefreshing(false);
                        if (messageRecord == null || messageRecord.size() == 0) {
                            return;
                        }
                        List<Message> dataList = checkReplyIsResolved(messageRecord);
                        // beforeMsgId 0 marks the first page, which replaces the list. Any other
                        // id came from pull to refresh, so that page goes in front.
                        if (beforeMsgId == 0) {
                            messageAdapter.setData(dataList);
                        } else {
                            messageAdapter.addDataBefore(dataList);
                        }
                        if (messageAdapter.getMessageSize() > 1) {
                            recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                        }
                    }
                });
            }

            // Once automatic replies are loaded, an open question only reopens the input bar,
            // while a resolved one has TalkManager start auto replying from its first message.
            @Override
            public void onLoadedAutoReplay() {
                if (!TalkManager.getInstance().isCurAppQuestionResolved()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputBar.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    TalkManager.getInstance().startAutoReplyFirstMessage();
                }
            }

            @Override
            public void onAutoReplay(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addData(message);
                        recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                    }
                });

            }

            @Override
            public void onUserSendMessage(final Message message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageAdapter.addData(message);
                        recyclerView.scrollToPosition(messageAdapter.getLastIndex());
                        // Each message the user sends triggers TalkManager's automatic reply step
                        // after the message is shown and scrolled into view.
                        TalkManager.getInstance().autoReplyMessage();
                    }
                });
            }
        });

        // init runs before any load. loadOlderMessages(0) asks for the newest page, which
        // onLoadMessageRecord treats as the first page.
        TalkManager.getInstance().init();
        TalkManager.getInstance().loadOlderMessages(0);

        // Posting through the input bar's view runs the load on the main thread 200 ms later,
        // after the history request has been made.
        inputBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                TalkManager.getInstance().loadAutoReplayMessages();
            }
        }, 200);
    }

    /**
     * Adds one ask row after the newest reply from a person that still awaits an answer. The scan
     * keeps the last index of a message that is not automatic, not from the user and not marked by
     * isMessageBeTreated. Such a message whose isBoutEnd is true clears the index. With user,
     * reply at 1 and user at 2, the ask row lands at 2; if a later reply at 3 has isBoutEnd, none
     * is added. The list is changed in place and returned.
     */
    public List<Message> checkReplyIsResolved(List<Message> messageList) {
        if (messageList == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < messageList.size(); i++) {
            Message message = messageList.get(i);
            if (!message.isAutoReply() && !message.isFromMe() && !TalkManager.getInstance().isMessageBeTreated(message.getMsgId())) {
                if (message.isBoutEnd()) {
                    index = -1;
                } else {
                    index = i;
                }
            }
        }

        if (index != -1) {
            messageList.add(index + 1, Message.createAskMessage());
        }

        return messageList;
    }

    /**
     * The field is cleared even when only blank text was typed. Only trimmed text that is not
     * empty is sent, and the keyboard hides only in that case.
     */
    public void onSendBtnClick(View v) {
        String msg = inputView.getText().toString().trim();
        inputView.setText("");
        if (msg.length() > 0) {
            TalkManager.getInstance().userSendMessage(msg);
            hideKeyboard(v);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the system image picker with request code 100.
     */
    public void onAddMediaClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showNetErrorTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FeedbackActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * TalkManager is a shared instance, and it is finished each time this screen stops as well as
     * when the screen is destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
        TalkManager.getInstance().finish();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TalkManager.getInstance().finish();
    }
}
