/*
 * Robolectric tests that drive the editor's sticker tools by tapping views: adding and replacing a
 * sticker, a locked Premium group, colour and shadow, the outline after the OpenCV download, and a
 * filter. Most tests start from `withSticker` or `download`. `download` taps a list row and waits
 * until the newest sticker view carries that sticker's name and its file exists on disk.
 * Assertions check both what is drawn, read through `count` or `centre` on the sticker's content
 * view, and the saved work's last `StickerElement`. One `TestServer` runs for the whole class and
 * serves every download, and `closeAll` runs after each test.
 */
package com.talrivo.photocollage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.dialog.OpencvDownloadDialog;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.ImageUtil;
import com.talrivo.photocollage.view.panel.FilterEditPanel;
import com.talrivo.photocollage.view.StickerImageView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.talrivo.photocollage.EditorBackgroundFilterTest.centre;
import static com.talrivo.photocollage.EditorBackgroundFilterTest.filterList;
import static com.talrivo.photocollage.EditorJobs.*;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorStickerTest {

    @After
    public void close() {
        // Runs after every test method, while the server keeps running across tests because it is
        // started and stopped once per class.
        closeAll();
    }

    /** The content server stand-in serves the stickers the panel downloads and the OpenCV library the outline asks for. */
    @BeforeClass
    public static void server() {
        // Started once, before the first test, so the panel's sticker downloads and the OpenCV
        // fetch have something to answer them.
        TestServer.start();
    }

    @AfterClass
    public static void noServer() throws Exception {
        TestServer.stop();
    }

    /** bt_sticker, a bundled sticker from the panel, Done: a new sticker; replace swaps its picture. */
    @Test
    public void addAndReplaceASticker() throws Exception {
        EditActivity edit = open();
        // The count is taken before the add so the later asserts prove exactly one element was
        // added, whatever the template already holds.
        int before = edit.template.stickerElements.size();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        // Row 1 of the first group's list; `download` returns only after the sticker file exists
        // and sits on the newest sticker view.
        download(edit, 1, "square.png");
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        assertTrue(edit.stickerTool.isShow);
        // `last(Template)` reads the saved work, not the view, so this checks what Done actually
        // committed.
        StickerElement sticker = last(saved(edit));
        assertEquals(before + 1, saved(edit).stickerElements.size());
        assertEquals("square.png", sticker.stickerName);
        assertEquals("Basic", sticker.stickerGroup);
        // Replace reuses the sticker panel; the count staying at before + 1 afterwards shows the
        // picture was swapped on the same element, not added as a second sticker.
        tapIn(edit.stickerTool.panelView, R.id.bt_replace);
        download(edit, 0, "circle.png");
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        assertEquals("circle.png", last(saved(edit)).stickerName);
        assertEquals(before + 1, saved(edit).stickerElements.size());
    }

    /** A Premium sticker shows the lock and the Pro tip, and Done refuses it for the unpaid user. */
    @Test
    public void lockedStickerShowsTheLockAndIsRefused() throws Exception {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        // Group row 1 is the locked one, as the lock visibility asserted on row 1 versus row 0
        // below shows.
        tapItem(edit.stickerEditPanel.panelView.findViewById(R.id.sticker_group_list), 1);
        download(edit, 0, "diamond.png");
        tapItem(edit.stickerEditPanel.panelView.findViewById(R.id.sticker_list), 0); // once local, a tap shows the Pro tip
        RecyclerView groups = edit.stickerEditPanel.panelView.findViewById(R.id.sticker_group_list);
        assertEquals(View.VISIBLE, row(groups, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, row(groups, 0).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tip_pro).getVisibility());
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        // The panel still showing after Done is how a refused pick shows up here.
        assertTrue("Done keeps the panel open", edit.stickerEditPanel.isShow);
    }

    /** MaterailEditPanel mode 1 colours the sticker; the shadow panel gives it a shadow. */
    @Test
    public void colourAndShadowOfASticker() throws Exception {
        EditActivity edit = withSticker(0, "circle.png");
        tapIn(edit.stickerTool.panelView, R.id.bt_color);
        // Swatch row 5 of the material grid; the saved colour and a type of 200 are what the two
        // asserts below expect for it.
        tapItem(edit.materailEditPanel.panelView.findViewById(R.id.materail_list), 5);
        tapIn(edit.materailEditPanel.panelView, R.id.bt_done);
        assertEquals(Color.parseColor("#1E88E5"), last(saved(edit)).stickerColor);
        assertEquals(200, last(saved(edit)).type);
        tapIn(edit.stickerTool.panelView, R.id.bt_shadow);
        // Moving the fuzzy bar to 20 is expected to save a shadow size of 5, so the saved value is
        // not the raw bar position.
        drag((SeekBar) edit.shadowEditPanel.panelView.findViewById(R.id.seek_fuzzy), 20);
        tapIn(edit.shadowEditPanel.panelView, R.id.bt_done);
        assertEquals(5f, last(saved(edit)).shadowSize, 0.01f);
    }

    /**
     * Outline: without OpenCV the sticker stays as it is while the library downloads (from the
     * content server stand-in); once loaded, the outline panel draws an outline round its shape.
     */
    @Test
    public void outlineWithOpencv() throws Exception {
        // Called before the editor opens so the outline tap meets the case where OpenCV is not yet
        // loaded.
        withoutOpencv();
        EditActivity edit = withSticker(0, "circle.png");
        // The content view of the newest sticker is the one whose pixels are counted before and
        // after the outline.
        View sticker = edit.stickerEditViews.get(edit.stickerEditViews.size() - 1).getContentView();
        int blue = Color.parseColor("#1E88E5");
        // A baseline of zero blue pixels, so any blue found later comes from the outline.
        assertEquals(0, count(sticker, blue));
        tapIn(edit.stickerTool.panelView, R.id.bt_outline);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OpencvDownloadDialog);
        // While the download dialog is up, the saved outline stays at zero and nothing is drawn.
        assertEquals(0f, last(saved(edit)).outlineSize, 0f);
        assertEquals(0, count(sticker, blue));
        TextView start = dialog.findViewById(R.id.bt_cancel);
        // Polls until the dialog's button text begins with "Start", which is the sign here that
        // the library finished downloading; the id is `bt_cancel` but its text changes.
        TestServer.waitFor("the OpenCV download", () -> start.getText().toString().startsWith("Start"));
        start.performClick();
        // Lets queued work run so the load, and the outline panel opening on its own, happen
        // before the asserts.
        settle();
        assertTrue(ConfigManager.getInstance().opencvLoad);
        assertTrue("the outline panel opened by itself", edit.outlineEditPanel.isShow);
        drag((SeekBar) edit.outlineEditPanel.panelView.findViewById(R.id.seek_size), 10);
        tapItem(edit.outlineEditPanel.panelView.findViewById(R.id.color_recycle), 5);
        tapIn(edit.outlineEditPanel.panelView, R.id.bt_done);
        assertEquals(5f, last(saved(edit)).outlineSize, 0.01f);
        assertEquals(blue, last(saved(edit)).outlineColor);
        // More than 20 matching pixels rather than an exact count, so the check holds whatever the
        // outline's exact shape.
        assertTrue("the outline is drawn", count(sticker, blue) > 20);
    }

    /**
     * StickerTool's filter (mode 2): the panel lists the groups but the last; Warm, bundled and
     * never downloaded, turns the sticker's pixels as its LUT maps them.
     */
    @Test
    public void filterOnASticker() throws Exception {
        EditActivity edit = withSticker(1, "square.png");
        View sticker = edit.stickerEditViews.get(edit.stickerEditViews.size() - 1).getContentView();
        Bitmap square = ImageUtil.getAssetsImage("sticker/square.png");
        // OR-ing with 0xFF000000 forces full alpha, so only RGB is compared; for example
        // 0x801E88E5 becomes 0xFF1E88E5.
        int colour = square.getPixel(square.getWidth() / 2, square.getHeight() / 2) | 0xFF000000;
        assertColour(colour, centre(sticker), 2);
        tapIn(edit.stickerTool.panelView, R.id.bt_filter);
        FilterEditPanel panel = ReflectionHelpers.getField(edit, "filterEditPanel");
        // The filter panel builds one list per filter group except the last, so it holds one list
        // fewer than `getFilterGroup()`.
        assertEquals(ConfigManager.getInstance().getFilterGroup().size() - 1, panel.recyclerViews.size());
        tapItem(filterList(edit), 2);
        // `lut` gives the colour the Warm LUT maps the sticker's centre colour to; the next line
        // ensures the filter visibly changes it.
        int warm = lut("filter/lut_warm.png", colour);
        assertNotEquals(colour, warm);
        // Filtering finishes off the main thread, so the test waits for the red channel to land
        // within 2 of the expected value before the full colour check.
        TestServer.waitFor("the filtered sticker", () -> Math.abs(Color.red(centre(sticker)) - Color.red(warm)) <= 2);
        assertColour(warm, centre(sticker), 2);
        assertEquals("lut_warm.png", last(saved(edit)).filter.lookUpImage);
        // Warm comes from the bundled assets, so no file is ever written to its download path.
        assertFalse(ResManager.getInstance().filterPath("lut_warm.png").exists());
    }

    /** The editor with a new sticker from the panel's first group (bt_sticker, a sticker, Done). */
    static EditActivity withSticker(int position, String name) throws Exception {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        download(edit, position, name);
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        return edit;
    }

    /** Taps a sticker the app lacks: it downloads from the server's stand-in onto the sticker edited. */
    static void download(EditActivity edit, int position, String name) throws Exception {
        tapItem(edit.stickerEditPanel.panelView.findViewById(R.id.sticker_list), position);
        // The condition reads the newest sticker view, so it passes only once the downloaded
        // sticker has been applied to it.
        TestServer.waitFor("the sticker " + name + " from the server", () -> name.equals(last(edit).stickerName));
        assertTrue(ResManager.getInstance().stickerPath(name).exists());
    }

    /** The newest sticker in the editor. */
    static StickerElement last(EditActivity edit) {
        // Throws if the editor holds no sticker views, or if the newest content view is not a
        // `StickerImageView`.
        return ((StickerImageView) edit.stickerEditViews.get(edit.stickerEditViews.size() - 1).getContentView()).stickerElement;
    }

    /** Pixels of this colour in the view's picture. */
    static int count(View view, int colour) {
        // The view must already be laid out: `createBitmap` throws `IllegalArgumentException` on a
        // zero width or height.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int n = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                // Alpha above 200 skips faint edge pixels, and the OR drops alpha before the RGB
                // comparison with `colour`.
                if ((picture.getPixel(x, y) | 0xFF000000) == colour && Color.alpha(picture.getPixel(x, y)) > 200) n++;
            }
        }
        return n;
    }

    /**
     * Overload of `last` for a saved `Template`; it throws `IndexOutOfBoundsException` when the
     * work has no stickers.
     */
    static StickerElement last(Template work) {
        return work.stickerElements.get(work.stickerElements.size() - 1);
    }
}
