/*
 * A single start-up test against the content server. It deletes template 900's thumbnail and
 * registers an event recorder before starting the server. It then makes a fresh ConfigManager and
 * reruns Application.onCreate, so the app fetches config as a new process would. It then waits for
 * the newer config files and checks which files were fetched, the recorded versions, the stored
 * v.json, the CDN in use and the update events. Finally it opens the "Server" category on the home
 * screen and waits for template 900 and its thumbnail.
 */
package com.talrivo.photocollage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prilaren.cdn.CdnResManager;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.bean.event.BgUpdateEvent;
import com.talrivo.photocollage.bean.event.MaterailUpdateEvent;
import com.talrivo.photocollage.bean.event.StickerUpdateEvent;
import com.talrivo.photocollage.bean.event.TemplateUpdateEvent;
import com.talrivo.photocollage.manager.ResManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's start on the content server: the newer config reaches the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Stub data, relative to the test's working directory; the stored v.json must match its copy
     * here byte for byte.
     */
    private static final String DISPATCH = "stubs/server/data/dispatch/a_tw3t8ga0qi8aewl/";
    /**
     * The config files whose version rises on the server; feed.json is left out because its
     * version stays the same.
     */
    private static final String[] NEWER = {"template.json", "stickers.json", "backgrounds.json", "materials.json",
            "frames.json", "new_filter.json"};

    /**
     * There is no class-level start: the server goes up inside the test, after the recorder is
     * registered, so no start-up request or event is missed.
     */
    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Test
    public void startFetchesTheNewerConfigAndTheHomeScreenListsItsTemplate() throws Exception {
        // Deleted first, so its later existence proves it was downloaded during this start.
        final File thumbnail = ResManager.getInstance().thumbnailStoryPath("900.png");
        thumbnail.delete();
        // The app starts again, as a new process (ConfigManager afresh), with the server up.
        TestServer.Events events = new TestServer.Events().register();
        TestServer.start();
        TestServer.newConfigManager();
        // Rerunning onCreate repeats the app's start-up fetch against the now-running server.
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<MainActivity> controller = AppStart.launchHome();
        try {
            final File files = RuntimeEnvironment.getApplication().getFilesDir();
            // Each newer file holds the server's "Server" group (the home screen may save template.json again).
            TestServer.waitFor("the newer config files", () -> {
                for (String name : NEWER) {
                    if (!read(new File(files, "config/" + name)).contains("\"Server\"")) return false;
                }
                // MaterialVersion reaching 2 shows version.json was rewritten after the fetch.
                return new JSONObject(read(new File(files, "config/version.json"))).optInt("MaterialVersion") == 2;
            });
            // CdnResManager: v.json kept for versioned URLs, cdn.json's CDN in use.
            TestServer.waitFor("v.json", () -> new File(files, "saved_self_v.json").exists());
            assertArrayEquals(Files.readAllBytes(new File(DISPATCH + "gzy/v.json").toPath()),
                    Files.readAllBytes(new File(files, "saved_self_v.json").toPath()));
            assertEquals("lts", CdnResManager.getInstance().getCDNName());
            // Only the files whose version went up were fetched; version.json records them.
            assertTrue(TestServer.received("GET", "config/feed.json").isEmpty());
            JSONObject version = new JSONObject(read(new File(files, "config/version.json")));
            assertEquals(2, version.getInt("TemplateVersion"));
            assertEquals(1, version.getInt("FeedVersion"));
            // Each update event must have been posted at least once; the class's simple name is
            // the failure message.
            for (Class<?> update : new Class<?>[]{TemplateUpdateEvent.class, StickerUpdateEvent.class,
                    BgUpdateEvent.class, MaterailUpdateEvent.class}) {
                assertFalse(update.getSimpleName(), events.of(update).isEmpty());
            }

            // The story strip gained the "Server" category; it lists template 900 with its thumbnail.
            View story = controller.get().templateFragmentList.get(0).getView();
            final RecyclerView strip = story.findViewById(R.id.rvGroup);
            TestServer.waitFor("the Server category", () -> TestServer.category(strip, "Server") != null);
            // Selecting the category fills the grid below with its templates.
            TestServer.category(strip, "Server").performClick();
            final RecyclerView grid = story.findViewById(R.id.swipe_target);
            // One item and the thumbnail on disk: the grid loaded template 900 and fetched its
            // picture.
            TestServer.waitFor("template 900's thumbnail", () -> grid.getAdapter().getItemCount() == 1 && thumbnail.exists());
        } finally {
            // Unregistered and torn down even when a wait fails, so the next test starts without
            // this recorder or activity.
            events.unregister();
            controller.pause().stop().destroy();
        }
    }

    private static String read(File file) throws Exception {
        // A missing file reads as an empty JSON object rather than throwing; this lets the polling
        // waits run before the file is written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "{}";
    }
}
