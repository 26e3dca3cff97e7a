/*
 * Robolectric tests that read the app's HTTP posts as TestServer captured them. The server is
 * started once for the class and shared by both tests. One test saves a push token, reruns
 * Application.onCreate and checks the JSON body of the sign post. The other opens the editor,
 * posts an encode CollectErrorEvent on EventBus and picks the data part out of the multipart
 * report body.
 */
package com.talrivo.photocollage;

import android.content.Intent;
import android.os.Build;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.errorfeedback.CollectErrorEvent;
import com.talrivo.photocollage.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;

import server.CdnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the app posts: the push token at start, an error report from the editor. */
@RunWith(RobolectricTestRunner.class)
public class ServerPostTest {

    @BeforeClass
    public static void startServer() {
        // Both tests share one server, so the report test counts earlier reports before posting
        // its own.
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Test
    public void aSavedTokenIsSignedWhenTheAppStarts() throws Exception {
        // The token is saved before onCreate runs again, so the restarted app finds it and posts
        // it for signing.
        SharePreferenceUtil.save("token", "token-8");
        RuntimeEnvironment.getApplication().onCreate();
        // The post does not arrive within onCreate, so sign posts are polled until one carries
        // this token.
        TestServer.waitFor("the token's sign post", () -> signed("token-8") != null);
        CdnServer.Request post = signed("token-8");
        assertTrue(post.contentType, post.contentType.startsWith("application/json"));
        JSONObject body = new JSONObject(new String(post.body, StandardCharsets.UTF_8));
        // The body gives platform 2 and app version 110, with language, region and zone taken from
        // the default locale and the short standard-time name of the default time zone.
        assertEquals(2, body.getInt("platform"));
        assertEquals("110", body.getString("appVersion"));
        assertEquals(Locale.getDefault().getLanguage(), body.getString("language"));
        assertEquals(Locale.getDefault().getCountry(), body.getString("region"));
        assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), body.getString("zone"));
    }

    @Test
    public void anEncodeErrorInTheEditorIsReportedAsTheDataField() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("templateId", 0).putExtra("templateGroup", "TEMPLATE");
        // The editor is running when the error event is posted, as the report from the editor
        // needs.
        ActivityController<EditActivity> editor = Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
        try {
            // Reports already received are counted first, so the new report is the one at index
            // before and cannot be mixed up with older ones.
            final int before = TestServer.received("POST", "/bugtrace/report").size();
            // The event carries the encode error type, the exception text and a resolution string.
            EventBus.getDefault().post(new CollectErrorEvent(CollectErrorEvent.ENCODE_ERROR, "java.io.IOException: encoder", "720*1280"));
            TestServer.waitFor("the report", () -> TestServer.received("POST", "/bugtrace/report").size() > before);
            CdnServer.Request post = TestServer.received("POST", "/bugtrace/report").get(before);
            assertTrue(post.contentType, post.contentType.startsWith("multipart/form-data"));
            String body = new String(post.body, StandardCharsets.UTF_8);
            int part = body.indexOf("form-data; name=\"data\"");
            assertTrue(body, part >= 0);
            // The part's JSON starts after the blank line that ends its headers; the +4 skips the
            // four characters of CR LF CR LF. It ends at the next CR LF followed by the boundary
            // dashes.
            int start = body.indexOf("\r\n\r\n", part) + 4;
            JSONObject report = new JSONObject(body.substring(start, body.indexOf("\r\n--", start)));
            assertEquals("java.io.IOException: encoder", report.getString("stackTrace"));
            assertEquals("" + Build.VERSION.SDK_INT, report.getString("os"));
            assertEquals(Build.MANUFACTURER, report.getString("deviceBrand"));
            // ext is a JSON string inside the report, so it is parsed a second time to read
            // errorType, which is encode.
            assertEquals("encode", new JSONObject(report.getString("ext")).getString("errorType"));
        } finally {
            // The editor is destroyed even when an assertion fails, so it does not outlive this
            // test.
            editor.pause().stop().destroy();
        }
    }

    private static CdnServer.Request signed(String token) {
        for (CdnServer.Request r : TestServer.received("POST", "/user/token/sign")) {
            // The token is matched with its JSON quotes so that token-8 does not match a body that
            // holds token-80. The first match is returned, or null when no sign post has the token
            // yet.
            if (new String(r.body, StandardCharsets.UTF_8).contains("\"" + token + "\"")) return r;
        }
        return null;
    }
}
