/*
 * Two Robolectric tests that share one content server, started before and stopped after the class.
 * The first test does not start a load itself. It polls the CdnResManager singleton until v.json
 * and cdn.json have been applied, then checks the resource URLs that ResManager and CdnResManager
 * build. The second test deletes or corrupts copies under files/config and checks that
 * ConfigManager serves the bundled asset instead and writes it back over the local file.
 */
package com.talrivo.photocollage;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.cdn.CdnResManager;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the content jobs rest on: versioned CDN URLs, bundled config as fallback. */
@RunWith(RobolectricTestRunner.class)
public class CdnTest {

    /**
     * Started once for both tests, because CdnResManager's fetches need the server up before the
     * first wait.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Test
    public void resourceUrlsCarryTheVersionVjsonListsAndCdnJsonPicksTheCdn() throws Exception {
        final CdnResManager cdn = CdnResManager.getInstance();
        // The built-in default CDN is lts too, so cdn.json's answer shows once it is saved.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("cdn_sp_file", Context.MODE_PRIVATE);
        // Three conditions must all hold. A loaded selfVersionConfig shows v.json arrived. The
        // saved cdn_name shows cdn.json's answer was stored. The name lts alone proves nothing,
        // because it is also the default.
        TestServer.waitFor("v.json and cdn.json", () -> cdn.selfVersionConfig != null && "lts".equals(cdn.getCDNName())
                && saved.getString("cdn_name", null) != null);
        // The base ends in a slash and ResManager's paths start with one, so the expected URLs
        // below contain a double slash.
        String base = System.getProperty("photocollage.server") + "res/a_tw3t8ga0qi8aewl/";
        ResManager res = ResManager.getInstance();
        // Files listed in v.json get "?v=" with their listed version, here 2.
        assertEquals(base + "/sticker/srv_star.png?v=2", res.stickerUrl("srv_star.png"));
        assertEquals(base + "/thunbnail/story/900.png?v=2", res.thumbnailStoryUrl("900.png"));
        // Not listed in v.json: no version.
        assertEquals(base + "/sticker/circle.png", res.stickerUrl("circle.png"));
        // Spaces around the relative path are trimmed, and this lookup adds no "?v=" suffix even
        // for a listed file.
        assertEquals(base + "sticker/srv_star.png", cdn.getResLatestUrlByRelativeUrl(true, " sticker/srv_star.png "));
        // A path that is blank after trimming gives null rather than a bare base URL.
        assertNull(cdn.getResLatestUrlByRelativeUrl(true, "  "));
        // The CDN cdn.json names is kept for the next start.
        assertEquals("lts", saved.getString("cdn_name", null));
    }

    @Test
    public void configFallsBackToTheBundledFileWhenTheLocalCopyIsMissingOrBad() throws Exception {
        File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config");
        File featured = new File(config, "story_featured.json");
        File assets = new File(config, "new_assets.json");

        // The file is deleted after the fresh manager exists. So getTemplateFeature itself must
        // notice the missing copy, return the bundled list and copy the asset back.
        TestServer.newConfigManager();
        featured.delete();
        assertEquals(Collections.singletonList("1"), ConfigManager.getInstance().getTemplateFeature());
        assertEquals(asset("config/story_featured.json"), read(featured));

        // A truncated array and a non-JSON object: both fail to parse when the next fresh manager
        // reads them.
        write(featured, "[\"1\",");
        write(assets, "{ not json");
        TestServer.newConfigManager();
        assertEquals(Collections.singletonList("1"), ConfigManager.getInstance().getTemplateFeature());
        assertEquals(asset("config/story_featured.json"), read(featured));
        assertEquals("New stickers", ConfigManager.getInstance().getNewAssets().get(0).title);
        assertEquals(asset("config/new_assets.json"), read(assets));

        // A reload keeps the list it has when the file went bad.
        write(featured, "[\"1\",");
        // A reload that hits a bad file keeps the list already held. A valid file replaces it.
        ConfigManager.getInstance().getTemplateFeatureUpdate();
        assertEquals(Collections.singletonList("1"), ConfigManager.getInstance().getTemplateFeature());
        write(featured, "[\"2\"]");
        ConfigManager.getInstance().getTemplateFeatureUpdate();
        assertEquals(Collections.singletonList("2"), ConfigManager.getInstance().getTemplateFeature());
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Files.write with no options creates or truncates, so each call replaces the whole file.
     */
    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
