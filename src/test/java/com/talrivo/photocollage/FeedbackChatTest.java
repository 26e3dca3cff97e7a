/*
 * Drives the feedback chat screen under Robolectric against a local HTTP server started once for
 * the class, checking both the chat's message rows and the requests the server recorded. Each test
 * opens FeedbackActivity with open(), which waits until TalkManager holds an auto-reply response,
 * and leaves it with close(), which waits for a stored QuestionState so that the next opening
 * reads the kept record. Helpers read the adapter's private message list by reflection and force a
 * measure and layout pass so view holders exist. They also post support replies straight to the
 * server's send endpoint and parse the ids it returns. Request counts are taken before an action
 * and compared after it, so requests from earlier tests don't skew them.
 */
package com.talrivo.photocollage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilaren.feedback.FeedbackActivity;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.MessageAdapter;
import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.MessageType;
import com.prilaren.feedback.message.QuestionState;
import com.prilaren.feedback.message.TalkManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.CdnServer;

import static com.talrivo.photocollage.TestServer.received;
import static com.talrivo.photocollage.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The feedback chat (settings → Feedback) against the server stand-in: the auto replies come from
 * the CDN under the app's gzy name, messages go to /feedback/…, the support team's replies are
 * posted to the same server as their console would.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {

    @BeforeClass
    public static void serve() {
        // Runs once before any test in the class, so both tests share one server and its record of
        // received requests.
        TestServer.start();
    }

    @AfterClass
    public static void stopServing() throws Exception {
        TestServer.stop();
    }

    /** As a new install: MessageManager, a singleton for the JVM, forgets an earlier test's device id. */
    @Before
    public void newDevice() throws Exception {
        // getDeclaredField throws if the field is renamed, which fails every test here before it
        // starts.
        Field deviceId = MessageManager.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        deviceId.set(MessageManager.getInstance(), null);
    }

    @Test
    public void aQuestionGetsAnsweredResolvedAndTheChatSurvivesReopening() throws Exception {
        // Baselines: later asserts compare against these counts, not against absolute numbers.
        int fetched = received("GET", "/a_tw3t8ga0qi8aewl/feedback/auto_reply.json").size();
        int boutEnds = received("POST", "/feedback/bout_end").size();
        ActivityController<FeedbackActivity> screen = open();
        FeedbackActivity chat = screen.get();
        // The first auto reply, then the questions to choose from.
        waitFor("options", () -> last(chat).getType() == MessageType.OPTION);
        // Exactly one auto-reply fetch happened since the baseline, the one this opening made.
        assertEquals(fetched + 1, received("GET", "/a_tw3t8ga0qi8aewl/feedback/auto_reply.json").size());
        // Two rows at this point: the greeting at index 0 and the options row at index 1.
        assertEquals(2, rows(chat).size());
        assertTrue(rows(chat).get(0).getContent().startsWith("Hi! What can we help you with?"));
        assertEquals(3, last(chat).getQuestions().size());

        int sends = received("POST", "/feedback/send").size();
        // The options row is itself a list; holder() lays out the outer list, and the extra layout
        // lets the nested list place its children before one is clicked.
        ViewGroup options = holder(chat, 1).findViewById(R.id.rv_options);
        layout(chat);
        // Child 1 is the second question; the asserts below expect its qid to be 2.
        options.getChildAt(1).performClick();
        // The options row comes back with the chosen question alone, the question goes out as the
        // user's message and the reply for it follows; the input bar opens.
        waitFor("reply to the chosen question", () -> rows(chat).size() == 4 && last(chat).getMsgId() > 0);
        assertEquals(1, rows(chat).get(1).getQuestions().size());
        assertEquals(2, rows(chat).get(1).getQuestions().get(0).qid);
        layout(chat);
        // A fresh layout rebinds the options row, so the checkbox is read from its current child
        // 0, the only question left.
        CheckBox chosen = ((ViewGroup) holder(chat, 1).findViewById(R.id.rv_options)).getChildAt(0).findViewById(R.id.cb_select);
        assertTrue("the chosen question shows ticked", chosen.isChecked());
        assertEquals("I can't save or export my work", rows(chat).get(2).getContent());
        assertTrue(rows(chat).get(2).isFromMe());
        assertEquals("Please check that the app may use your storage, then try saving again.", last(chat).getContent());
        assertEquals(View.VISIBLE, chat.inputBar.getVisibility());

        EditText input = chat.findViewById(R.id.text_input_view);
        input.setText("My collage disappeared after saving");
        chat.findViewById(R.id.btn_send_msg).performClick();
        waitFor("auto reply to the text", () -> rows(chat).size() == 6 && last(chat).getMsgId() > 0);
        assertEquals("My collage disappeared after saving", rows(chat).get(4).getContent());
        assertTrue(last(chat).getContent().startsWith("Thanks, we have received your message"));
        // Five sends since the baseline taken before the option click, checked against five
        // Message rows stored through LitePal.
        assertEquals(sends + 5, received("POST", "/feedback/send").size());
        assertEquals(5, DataSupport.findAll(Message.class).size());

        // AdLib gave FeedbackManager the app's gzy name, which every request carries.
        assertTrue(new String(received("POST", "/feedback/send").get(sends).body, StandardCharsets.UTF_8)
                .contains("\"appName\":\"a_tw3t8ga0qi8aewl.json\""));

        // The support team answers with a picture and a text.
        String device = deviceId();
        // Type 1 is a picture, sent with empty content; its returned id is not needed.
        staffReply(device, 1, "");
        // This id is checked later in the bout_end request, which must name the support team's
        // last message.
        long staffText = staffReply(device, 0, "Please update to the latest version.");
        // Closing before reopening makes the next screen build its rows from the kept record and
        // the server, not from this adapter.
        close(screen);

        screen = open();
        FeedbackActivity again = screen.get();
        // Eight rows on reopening: the text sent earlier now sits at index 3, the picture at 5,
        // the support text at 6 and the resolved prompt (ASK) at 7.
        waitFor("the record with the prompt", () -> rows(again).size() == 8);
        assertEquals("My collage disappeared after saving", rows(again).get(3).getContent());
        assertEquals(MessageType.IMAGE, rows(again).get(5).getType());
        assertEquals("Please update to the latest version.", rows(again).get(6).getContent());
        assertEquals(MessageType.ASK, last(again).getType());
        assertEquals(View.VISIBLE, again.inputBar.getVisibility());
        // isShown requires the bubble and all its ancestors to be visible and attached, so the
        // picture row really renders.
        assertTrue(holder(again, 5).findViewById(R.id.chat_item_bubble_frame).isShown());
        draw(again);  // the picture's bubble is cut by the nine-patch mask (chat_bubble2.9.png)

        // Row 7 is the ASK prompt; tv_yes answers that the problem is solved.
        holder(again, 7).findViewById(R.id.tv_yes).performClick();
        // All four conditions must hold at once: input bar hidden, exactly one new bout_end
        // request, the solved text as the last row, and that row carrying a positive msgId.
        waitFor("the bout end", () -> again.inputBar.getVisibility() == View.GONE && received("POST", "/feedback/bout_end").size()
                == boutEnds + 1 && "My problem has been solved.".equals(last(again).getContent()) && last(again).getMsgId() > 0);
        assertTrue(new String(received("POST", "/feedback/bout_end").get(boutEnds).body, StandardCharsets.UTF_8)
                .contains("\"msgId\":" + staffText));
        // The ASK prompt at index 7 has been replaced by a TEXT row.
        assertEquals(MessageType.TEXT, rows(again).get(7).getType());
        close(screen);

        // Resolved: the whole record comes back without the prompt, and the auto replies start over.
        screen = open();
        FeedbackActivity third = screen.get();
        // Ten rows: the kept record, now ending in the solved text at index 7, followed by a fresh
        // auto reply and options.
        waitFor("the record and new options", () -> rows(third).size() == 10 && last(third).getType() == MessageType.OPTION);
        assertEquals("Please update to the latest version.", rows(third).get(6).getContent());
        assertEquals("My problem has been solved.", rows(third).get(7).getContent());
        assertEquals(View.GONE, third.inputBar.getVisibility());
        close(screen);
    }

    @Test
    public void pullingDownLoadsTheOlderPage() throws Exception {
        // Opening first makes the chat send a messages request, from which deviceId() reads this
        // device's id.
        ActivityController<FeedbackActivity> screen = open();
        List<Long> ids = new ArrayList<>();
        // Twenty-five support replies, "old answer 1" to "old answer 25", with ids kept in posting
        // order.
        for (int i = 1; i <= 25; i++) {
            ids.add(staffReply(deviceId(), 0, "old answer " + i));
        }
        close(screen);

        screen = open();
        FeedbackActivity chat = screen.get();
        waitFor("the newest page", () -> contents(chat).contains("old answer 25") && last(chat).getType() == MessageType.OPTION);
        // The first loaded message is reply 6 (ids.get(5)), so the newest page holds replies 6 to
        // 25, twenty messages, and reply 5 is absent.
        assertEquals(ids.get(5).longValue(), chat.messageAdapter.getFirstMessageId());
        assertFalse(contents(chat).contains("old answer 5"));

        RecyclerView list = chat.recyclerView;
        // The pull only starts a refresh from the list's top, so the list is scrolled there and
        // laid out first.
        list.scrollToPosition(0);
        layout(chat);
        pullDown(chat.refreshLayout);
        waitFor("the older page", () -> contents(chat).contains("old answer 1") && !chat.refreshLayout.isRefreshing());
        // Each page asks "resolved?" after its last unanswered reply.
        List<String> answers = new ArrayList<>();
        // ASK rows are skipped and only the first 25 other rows are kept, which must be the
        // replies in order 1 to 25.
        for (Message m : rows(chat)) {
            if (m.getType() != MessageType.ASK && answers.size() < 25) answers.add(m.getContent());
        }
        for (int i = 1; i <= 25; i++) {
            assertEquals("old answer " + i, answers.get(i - 1));
        }
        // Rows 0 to 4 are replies 1 to 5, so index 5 is the prompt closing the older page.
        assertEquals(MessageType.ASK, rows(chat).get(5).getType());
        // The last messages request is the page load; its body must ask for messages before reply
        // 6's id.
        CdnServer.Request older = received("POST", "/feedback/messages").get(received("POST", "/feedback/messages").size() - 1);
        assertTrue(new String(older.body, StandardCharsets.UTF_8).contains("\"beforeMsgId\":" + ids.get(5)));
        close(screen);
    }

    /** Opens the chat as settings does and waits for its auto replies (late answers reach the next screen). */
    private static ActivityController<FeedbackActivity> open() throws Exception {
        // Cleared so the wait below sees only this screen's response; a late answer from an
        // earlier screen would otherwise end the wait at once.
        TalkManager.getInstance().autoReplyResponse = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        // visible() attaches the decor view to a window, giving it the width and height that
        // layout() and draw() measure with.
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().visible();
        waitFor("the auto replies", () -> TalkManager.getInstance().autoReplyResponse != null);
        return screen;
    }

    /** Leaves the screen and waits for the chat state it keeps. */
    private static void close(ActivityController<FeedbackActivity> screen) throws Exception {
        screen.pause().stop().destroy();
        // The kept state is written after destroy; waiting for it keeps the next open() from
        // reading an older record.
        waitFor("the kept state", () -> DataSupport.findLast(QuestionState.class) != null);
        Thread.sleep(200);
    }

    @SuppressWarnings("unchecked")
    private static List<Message> rows(FeedbackActivity chat) throws Exception {
        // Reads the adapter's private field; the list object itself is returned, so rows reflect
        // the adapter's current contents on each call.
        Field messages = MessageAdapter.class.getDeclaredField("messages");
        messages.setAccessible(true);
        return (List<Message>) messages.get(chat.messageAdapter);
    }

    private static Message last(FeedbackActivity chat) throws Exception {
        List<Message> rows = rows(chat);
        // An empty list yields an ASK message, so waits that test for OPTION stay false instead of
        // throwing while rows load.
        return rows.isEmpty() ? Message.createAskMessage() : rows.get(rows.size() - 1);
    }

    private static List<String> contents(FeedbackActivity chat) throws Exception {
        List<String> contents = new ArrayList<>();
        for (Message m : rows(chat)) contents.add(m.getContent());
        return contents;
    }

    private static View holder(FeedbackActivity chat, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled to and laid out first; a position past the end still fails there.
        chat.recyclerView.scrollToPosition(position);
        layout(chat);
        return chat.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(FeedbackActivity chat) {
        View root = chat.getWindow().getDecorView();
        // Measures at the decor view's current size with EXACTLY specs, so the pass redoes layout
        // without changing the window size.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        // Runs the work the layout posted to the main looper, such as adapter updates, before the
        // caller reads views.
        ShadowLooper.idleMainLooper();
    }

    private static void draw(FeedbackActivity chat) {
        View root = chat.getWindow().getDecorView();
        // Draws the whole window into an ARGB_8888 bitmap of its size; createBitmap throws if
        // either dimension is zero, so the screen must have been made visible.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger pulling the list down from its top. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Down at y 10, then moves from y 30 to 410 in steps of 20 (twenty moves, each timed t +
        // y), then up at 410 at t + 500: a 400-pixel drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 410, 0));
        // Lets a second of scheduled main-looper work run, covering the release animation and the
        // refresh it starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric runs view animations without View.onAnimationEnd: the spinner's animation
        // end is delivered here as the frame that ends it would.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // ImageView children are taken as the spinner; every one of them gets its animation
            // end.
            if (child instanceof ImageView) {
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    /** This device's id, as its requests to the feedback server carry it. */
    private static String deviceId() {
        List<CdnServer.Request> requests = received("POST", "/feedback/messages");
        // Captures the deviceId value from the latest messages request body; assertTrue fails the
        // test if no such field is found.
        Matcher m = Pattern.compile("\"deviceId\":\"([^\"]+)\"").matcher(
                new String(requests.get(requests.size() - 1).body, StandardCharsets.UTF_8));
        assertTrue(m.find());
        return m.group(1);
    }

    /** The support team's reply to this device (type 0 text, 1 picture), as the server numbers it. */
    private static long staffReply(String device, int type, String content) throws Exception {
        // The server base comes from the photocollage.server system property and is joined without
        // a separator, so it must end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("photocollage.server") + "feedback/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // fromMe false and autoFlag 0 make the message read as a person's reply from the
            // support team rather than the user's or an automatic one.
            out.write(("{\"deviceId\":\"" + device + "\",\"messages\":[{\"type\":" + type
                    + ",\"fromMe\":false,\"autoFlag\":0,\"sendTime\":" + System.currentTimeMillis()
                    + ",\"content\":\"" + content + "\"}]}").getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The first bracketed number in the answer is taken as the new message's id, e.g. an
        // answer holding "[42]" gives 42.
        Matcher m = Pattern.compile("\\[(\\d+)]").matcher(answer);
        // The server's whole answer becomes the failure message when no id is found.
        assertTrue(answer, m.find());
        return Long.parseLong(m.group(1));
    }
}
