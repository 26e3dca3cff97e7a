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

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.talrivo.photocollage.EditorJobs.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorStickerTest {

    @After
    public void close() {
        closeAll();
    }

    /** The content server stand-in serves the OpenCV library the outline asks for. */
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @AfterClass
    public static void noServer() throws Exception {
        TestServer.stop();
    }

    /** The panel's stickers count as local once downloaded: these were, earlier. */
    @Before
    public void stickersDownloadedBefore() {
        for (String name : new String[]{"circle.png", "square.png", "diamond.png"}) {
            downloaded(ResManager.getInstance().stickerPath(name), "sticker/" + name);
        }
    }

    /** bt_sticker, a bundled sticker from the panel, Done: a new sticker; replace swaps its picture. */
    @Test
    public void addAndReplaceASticker() {
        EditActivity edit = open();
        int before = edit.template.stickerElements.size();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        RecyclerView grid = edit.stickerEditPanel.panelView.findViewById(R.id.sticker_list);
        tapItem(grid, 1);
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        assertTrue(edit.stickerTool.isShow);
        StickerElement sticker = last(saved(edit));
        assertEquals(before + 1, saved(edit).stickerElements.size());
        assertEquals("square.png", sticker.stickerName);
        assertEquals("Basic", sticker.stickerGroup);
        tapIn(edit.stickerTool.panelView, R.id.bt_replace);
        tapItem(grid, 0);
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        assertEquals("circle.png", last(saved(edit)).stickerName);
        assertEquals(before + 1, saved(edit).stickerElements.size());
    }

    /** A Premium sticker shows the lock and the Pro tip, and Done refuses it for the unpaid user. */
    @Test
    public void lockedStickerShowsTheLockAndIsRefused() {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        tapItem(edit.stickerEditPanel.panelView.findViewById(R.id.sticker_group_list), 1);
        RecyclerView grid = edit.stickerEditPanel.panelView.findViewById(R.id.sticker_list);
        tapItem(grid, 0);
        RecyclerView groups = edit.stickerEditPanel.panelView.findViewById(R.id.sticker_group_list);
        assertEquals(View.VISIBLE, row(groups, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, row(groups, 0).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tip_pro).getVisibility());
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        assertTrue("Done keeps the panel open", edit.stickerEditPanel.isShow);
    }

    /** MaterailEditPanel mode 1 colours the sticker; the shadow panel gives it a shadow. */
    @Test
    public void colourAndShadowOfASticker() {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        tapItem(edit.stickerEditPanel.panelView.findViewById(R.id.sticker_list), 0);
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        tapIn(edit.stickerTool.panelView, R.id.bt_color);
        tapItem(edit.materailEditPanel.panelView.findViewById(R.id.materail_list), 5);
        tapIn(edit.materailEditPanel.panelView, R.id.bt_done);
        assertEquals(Color.parseColor("#1E88E5"), last(saved(edit)).stickerColor);
        assertEquals(200, last(saved(edit)).type);
        tapIn(edit.stickerTool.panelView, R.id.bt_shadow);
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
        withoutOpencv();
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_sticker);
        tapItem(edit.stickerEditPanel.panelView.findViewById(R.id.sticker_list), 0);
        tapIn(edit.stickerEditPanel.panelView, R.id.bt_done);
        View sticker = edit.stickerEditViews.get(edit.stickerEditViews.size() - 1).getContentView();
        int blue = Color.parseColor("#1E88E5");
        assertEquals(0, count(sticker, blue));
        tapIn(edit.stickerTool.panelView, R.id.bt_outline);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OpencvDownloadDialog);
        assertEquals(0f, last(saved(edit)).outlineSize, 0f);
        assertEquals(0, count(sticker, blue));
        TextView start = dialog.findViewById(R.id.bt_cancel);
        waitFor("the OpenCV download", 30, () -> start.getText().toString().startsWith("Start"));
        start.performClick();
        settle();
        assertTrue(ConfigManager.getInstance().opencvLoad);
        assertTrue("the outline panel opened by itself", edit.outlineEditPanel.isShow);
        drag((SeekBar) edit.outlineEditPanel.panelView.findViewById(R.id.seek_size), 10);
        tapItem(edit.outlineEditPanel.panelView.findViewById(R.id.color_recycle), 5);
        tapIn(edit.outlineEditPanel.panelView, R.id.bt_done);
        assertEquals(5f, last(saved(edit)).outlineSize, 0.01f);
        assertEquals(blue, last(saved(edit)).outlineColor);
        assertTrue("the outline is drawn", count(sticker, blue) > 20);
    }

    /** Pixels of this colour in the view's picture. */
    static int count(View view, int colour) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        int n = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                if ((picture.getPixel(x, y) | 0xFF000000) == colour && Color.alpha(picture.getPixel(x, y)) > 200) n++;
            }
        }
        return n;
    }

    static StickerElement last(Template work) {
        return work.stickerElements.get(work.stickerElements.size() - 1);
    }
}
