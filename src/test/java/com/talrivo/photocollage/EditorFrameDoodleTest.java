/*
 * Robolectric tests for two editing tools: the frame panel on a filled photo slot, and the doodle
 * brush whose drawing becomes a sticker. The frame tests start from framePanel(), which starts the
 * server, opens the editor, fills slot 0 with a solid-colour photo kept in the photo field, and
 * opens the frame panel. Results are read back from the autosaved work with saved() and looked up
 * by frame name with piece(). The doodle test sets pen, colour, size and opacity, draws with
 * stroke(), which sends real touch events, and then checks the sticker picture written to disk
 * pixel by pixel.
 */
package com.talrivo.photocollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.template.entity.CutPieceElements;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.doodle.DoodleView1;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.view.panel.BrushPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static com.talrivo.photocollage.EditorJobs.*;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static com.talrivo.photocollage.EditorSteps.photo;
import static com.talrivo.photocollage.EditorSteps.pick;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorFrameDoodleTest {

    /**
     * Runs after every test so the next one starts with no open activity and no running server.
     */
    @After
    public void close() throws Exception {
        closeAll();
        TestServer.stop();
    }

    /**
     * FrameEditPanel on a photo slot: a frame from the list (group 1; group 0 is the none entry),
     * Cancel back to the slot as it was, then the none-frame.
     */
    @Test
    public void framesForAPhotoSlot() throws Exception {
        EditActivity edit = framePanel();
        List<CutPieceElements> listed = ConfigManager.getInstance().getFrameGroup().get(1).frames;
        // Scans the listed frames for frame_circle.png; if none is listed, the scan runs past the
        // end and fails with an index error.
        int circle = 0;
        while (!"frame_circle.png".equals(listed.get(circle).frameName)) circle++;
        tapItem(edit.frameEditPanel.panelView.findViewById(R.id.frame_list), circle);
        // Picking the frame downloads its mask, so the test waits for that file before reading the
        // saved work.
        TestServer.waitFor("the mask from the server", () -> ResManager.getInstance().templatePath("mask_circle.png").exists());
        CutPieceElements framed = piece(saved(edit), "frame_circle.png");
        assertEquals("mask_circle.png", framed.mediaElements.get(0).maskName);
        assertEquals(photo.getAbsolutePath(), framed.mediaElements.get(0).srcImage);
        tapIn(edit.frameEditPanel.panelView, R.id.bt_cancel);
        // After Cancel, no piece carries the circle frame and the piece count is back to three.
        assertNull(piece(saved(edit), "frame_circle.png"));
        assertEquals(3, saved(edit).cutPieceElements.size());

        edit.currentImageEditView.performClick();
        tapIn(edit.curpieceTool.panelView, R.id.bt_frame);
        RecyclerView groups = edit.frameEditPanel.panelView.findViewById(R.id.frame_group_list);
        tapItem(groups, 1); // the slot has no frame: "none" is the group shown as chosen
        tapItem(groups, 0);
        // Choosing group 0 puts the none-frame on the slot, which the saved work then shows as its
        // frame name.
        assertNotNull(piece(saved(edit), ConfigManager.getInstance().getNoneFrame().frameName));
    }

    /** An Instagram-only frame shows btn_follow_unlock and Done waits; tapping it records hasFollow and lets the frame on. */
    @Test
    public void instagramOnlyFrameAsksToFollow() throws Exception {
        EditActivity edit = framePanel();
        List<CutPieceElements> listed = ConfigManager.getInstance().getFrameGroup().get(1).frames;
        int instagram = -1;
        // Keeps the last flagged index, so with several such frames the test uses the final one in
        // the list.
        for (int i = 0; i < listed.size(); i++) if (listed.get(i).isInstagram) instagram = i;
        assertTrue("the bundled frames list an Instagram-only frame", instagram >= 0);
        tapItem(edit.frameEditPanel.panelView.findViewById(R.id.frame_list), instagram);
        View follow = edit.findViewById(R.id.btn_follow_unlock);
        assertEquals(View.VISIBLE, follow.getVisibility());
        tapIn(edit.frameEditPanel.panelView, R.id.bt_done);
        // Done leaves the panel up while the follow is outstanding.
        assertTrue("Done waits for the follow", edit.frameEditPanel.isShow);
        tap(edit.getWindow().getDecorView(), R.id.btn_follow_unlock);
        // The unlock is recorded under the preference key hasFollow, which is what lets the next
        // Done go through.
        assertTrue(SharePreferenceUtil.read("hasFollow"));
        assertEquals(View.GONE, follow.getVisibility());
        tapIn(edit.frameEditPanel.panelView, R.id.bt_done);
        assertFalse(edit.frameEditPanel.isShow);
        assertNotNull(piece(saved(edit), listed.get(instagram).frameName));
    }

    /**
     * Set by framePanel() and read by framesForAPhotoSlot to check the slot's source image, so it
     * is valid only after framePanel() has run.
     */
    private File photo;

    /** The editor with a photo in slot 0 and its frame panel open; a frame's mask and decoration download from the content server stand-in. */
    private EditActivity framePanel() throws Exception {
        // Started before the editor opens so that frame masks and decorations can download once a
        // frame is picked.
        TestServer.start();
        EditActivity edit = open();
        edit.imageEditViews.get(0).performClick();
        settle();
        photo = photo("face.png", 120, 160, Color.rgb(200, 120, 40));
        pick(edit, photo);
        // The bt_frame button sits in the filled slot's tool, which must be showing before it can
        // be tapped.
        tap(edit.getWindow().getDecorView(), R.id.content_view);
        assertTrue("the filled slot shows its tool", edit.curpieceTool.isShow);
        tapIn(edit.curpieceTool.panelView, R.id.bt_frame);
        assertTrue(edit.frameEditPanel.isShow);
        return edit;
    }

    /** The work's photo piece with this frame, or null. */
    static CutPieceElements piece(Template work, String frameName) {
        for (CutPieceElements piece : work.cutPieceElements) {
            // Calls equals on the argument, so a piece whose frameName is null is skipped; the
            // first piece that matches is returned.
            if (frameName.equals(piece.frameName)) return piece;
        }
        return null;
    }

    /** BrushTool: pens, colour, size, opacity, strokes, undo/redo and the eraser; done makes the drawing a HanderBrush sticker. */
    @Test
    public void doodleBecomesASticker() throws Exception {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_doodle);
        // Both the brush tool and its panel view are private, hence two reflective reads.
        View tool = ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "brushTool"), "panelView");
        DoodleView1 doodle = edit.doodleView;
        assertEquals(View.VISIBLE, doodle.getVisibility());

        tapIn(tool, R.id.bt_brush);
        View pens = ((BrushPanel) ReflectionHelpers.getField(edit, "brushPanel")).panelView;
        tapIn(pens, R.id.bt_nite_pen);
        // The pen buttons switch the private useBlurMask flag, which is on only for bt_nite_pen.
        assertTrue(ReflectionHelpers.<Boolean>getField(doodle, "useBlurMask"));
        tapIn(pens, R.id.bt_pen);
        assertFalse(ReflectionHelpers.<Boolean>getField(doodle, "useBlurMask"));
        tapIn(pens, R.id.bt_save);

        tapIn(tool, R.id.bt_color);
        tapItem(edit.materailEditPanel.panelView.findViewById(R.id.materail_list), 4);
        tapIn(edit.materailEditPanel.panelView, R.id.bt_done);
        assertEquals(Color.parseColor("#E53935"), doodle.getColor());
        tapIn(tool, R.id.bt_size);
        View size = ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "brushSizeEditPanel"), "panelView");
        drag((SeekBar) size.findViewById(R.id.seek_size), 20);
        tapIn(size, R.id.bt_done);
        // The size panel maps progress 20 to a brush size of 30, and opacity progress 55 to alpha
        // 200 below.
        assertEquals(30, doodle.getSize());
        tapIn(tool, R.id.bt_opacity);
        View opacity = ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "brushOpacityEditPanel"), "panelView");
        drag((SeekBar) opacity.findViewById(R.id.seek_opacity), 55);
        tapIn(opacity, R.id.bt_done);
        assertEquals(200, doodle.getCurrentAlpha());

        stroke(doodle, 40, 45, 60, 65, 80, 85);
        stroke(doodle, 100, 20, 110, 30);
        // Each stroke adds one action; undo removes the last one and redo puts it back.
        assertEquals(2, doodle.getBaseActions().size());
        tapIn(tool, R.id.bt_undo);
        assertEquals(1, doodle.getBaseActions().size());
        tapIn(tool, R.id.bt_redo);
        assertEquals(2, doodle.getBaseActions().size());
        tapIn(tool, R.id.bt_undo);
        assertEquals(1, doodle.getBaseActions().size());
        tapIn(tool, R.id.bt_eraser);
        assertEquals(DoodleView1.ActionType.Earser, doodle.getType());
        // This eraser stroke runs from (57, 68) to (63, 62) and passes through (60, 65), a point
        // on the first stroke's line that is checked as cleared at the end.
        stroke(doodle, 57, 68, 63, 62);

        // Counted before Done so the new sticker can be found at this index in the saved list.
        int stickers = edit.template.stickerElements.size();
        tapIn(tool, R.id.bt_done);
        assertEquals(View.GONE, doodle.getVisibility());
        assertTrue(edit.stickerTool.isShow);
        Template work = saved(edit);
        assertEquals(stickers + 1, work.stickerElements.size());
        StickerElement brush = work.stickerElements.get(stickers);
        assertEquals("HanderBrush", brush.stickerGroup);
        assertEquals("the first stroke's square", 1f, brush.radio, 0.01f);
        File png = ResManager.getInstance().stickerPath(brush.stickerName);
        // The sticker picture is written off the main thread, so the test polls until the file
        // exists.
        TestServer.waitFor("the brush picture", png::exists);
        Bitmap drawn = BitmapFactory.decodeFile(png.getPath());
        // Sampled at (42, 47), near the first stroke's start at (40, 45) and inside the brush's
        // width of 30.
        int ink = drawn.getPixel(42, 47);
        assertColour(Color.parseColor("#E53935"), ink, 2);
        assertEquals(200, Color.alpha(ink), 2);
        assertEquals("the eraser cleared the middle", 0, Color.alpha(drawn.getPixel(60, 65)));
    }

    /** One finger stroke through the points, as the system delivers it to the view. */
    static void stroke(View view, float... xy) {
        // All events share one downTime, and event times increase by the array index, so
        // ACTION_MOVE events come in order.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        // ACTION_UP repeats the last point; with (40, 45, 60, 65, 80, 85) the events are down at
        // (40, 45), moves to (60, 65) and (80, 85), and up at (80, 85).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        settle();
    }
}
