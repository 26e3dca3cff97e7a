/*
 * Robolectric tests of photos in template slots: picking into an empty slot, adding a slot on a
 * blank canvas, replacing and deleting through curpieceTool's panel, and touch gestures on a slot.
 * The picker never runs. EditorSteps.pick answers the editor's pending picker request with a PNG
 * of one colour that the test writes first. withPhotoInFirstSlot is the common setup: open
 * template0, tap slot 0, pick, then tap beside the canvas. Gestures are built as MotionEvents in
 * screen coordinates, and after each test closeAll ends the screens that were started.
 */
package com.talrivo.photocollage;

import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.dialog.MediaDeleteDialog;
import com.talrivo.photocollage.view.DynamicView;
import com.talrivo.photocollage.view.ImageEditView1;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.talrivo.photocollage.EditorSteps.blank;
import static com.talrivo.photocollage.EditorSteps.center;
import static com.talrivo.photocollage.EditorSteps.click;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static com.talrivo.photocollage.EditorSteps.idle;
import static com.talrivo.photocollage.EditorSteps.open;
import static com.talrivo.photocollage.EditorSteps.photo;
import static com.talrivo.photocollage.EditorSteps.pick;
import static com.talrivo.photocollage.EditorSteps.tap;
import static com.talrivo.photocollage.EditorSteps.tapAt;
import static com.talrivo.photocollage.EditorSteps.template;
import static com.talrivo.photocollage.EditorSteps.touch;
import static com.talrivo.photocollage.EditorSteps.touch2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Photos in the slots: pick into an empty slot, add a slot, replace, delete, pan, zoom, rotate. */
@RunWith(RobolectricTestRunner.class)
public class EditorPhotoTest {

    /**
     * Runs after every test so its screens are gone before the next test starts.
     */
    @After
    public void closeScreens() {
        closeAll();
    }

    /** Opens template0 and fills its first slot through a tap and the picker. */
    private static EditActivity withPhotoInFirstSlot(File photo) {
        EditActivity editor = open(template(0, "TEMPLATE"));
        // Tapping an empty slot starts the picker request. pick() checks that request and then
        // answers it.
        tap(editor, editor.dynamicViews.get(0));
        pick(editor, photo);
        // The filter panel opens over the picked photo; a tap beside the canvas closes it.
        tapAt(editor, 2, editor.findViewById(R.id.content_view).getHeight() / 2f);
        return editor;
    }

    @Test
    public void tappingAnEmptySlotPutsThePickedPhotoInIt() throws Exception {
        // A 120x80 red photo. Only its path and the slot state are checked here.
        File red = photo("red.png", 120, 80, Color.RED);
        EditActivity editor = withPhotoInFirstSlot(red);
        ImageEditView1 slot = editor.imageEditViews.get(0);
        assertTrue(slot.isHasContent());
        assertEquals(red.getAbsolutePath(), slot.getMediaElement().srcImage);
        // After a pick, the slot tools are showing and only the tapped slot holds the photo; slot
        // 1 stays empty.
        assertTrue(editor.curpieceTool.isShow);
        assertFalse(editor.imageEditViews.get(1).isHasContent());
    }

    @Test
    public void mediaButtonAddsThePhotoInANewSlot() throws Exception {
        File blue = photo("blue.png", 90, 160, Color.BLUE);
        // A blank canvas starts with no slots, so bt_media must create both the view and its
        // cutPieceElement.
        EditActivity editor = open(blank("TEMPLATE"));
        assertEquals(0, editor.dynamicViews.size());
        click(editor.findViewById(R.id.bt_media));
        pick(editor, blue);
        assertEquals(1, editor.dynamicViews.size());
        assertEquals(1, editor.template.cutPieceElements.size());
        assertEquals(blue.getAbsolutePath(), editor.imageEditViews.get(0).getMediaElement().srcImage);
        // Centred on the canvas.
        DynamicView slot = editor.dynamicViews.get(0);
        // The new slot is centred horizontally, within 1 px. For example, a canvas 1080 wide and a
        // slot 540 wide give an x of 270.
        assertEquals((editor.editViewW - slot.getWidth()) / 2, slot.getX(), 1);
    }

    @Test
    public void replaceThenDeleteASlotWithTheSlotTools() throws Exception {
        File red = photo("red.png", 120, 80, Color.RED);
        File green = photo("green.png", 80, 120, Color.GREEN);
        EditActivity editor = withPhotoInFirstSlot(red);
        ImageEditView1 slot = editor.imageEditViews.get(0);

        // Replace keeps the same ImageEditView1 and changes only its media source to the new file.
        click(editor.curpieceTool.panelView.findViewById(R.id.bt_replace));
        pick(editor, green);
        assertEquals(green.getAbsolutePath(), slot.getMediaElement().srcImage);
        // Picking again opens the filter panel again, so it is closed the same way as in the
        // setup.
        tapAt(editor, 2, editor.findViewById(R.id.content_view).getHeight() / 2f);

        // The first delete only explains itself (MediaDeleteDialog); the next one deletes.
        click(editor.curpieceTool.panelView.findViewById(R.id.bt_delete));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof MediaDeleteDialog && notice.isShowing());
        click(notice.findViewById(R.id.bt_ok));
        assertFalse(notice.isShowing());
        // Confirming the notice deletes nothing: all three slots are still there.
        assertEquals(3, editor.dynamicViews.size());
        click(editor.curpieceTool.panelView.findViewById(R.id.bt_delete));
        // The second delete removes the slot view, its element and one of levelEditView's five
        // children, leaving two slots and four layers.
        assertEquals(2, editor.dynamicViews.size());
        assertEquals(2, editor.imageEditViews.size());
        assertEquals(2, editor.template.cutPieceElements.size());
        assertFalse(editor.imageEditViews.contains(slot));
        assertEquals(4, editor.levelEditView.getChildCount());
    }

    @Test
    public void aPhotoPansAndZoomsInItsSlotAndTheSlotTurnsWithTwoFingers() throws Exception {
        // Wider than the slot, so the centre crop leaves room to pan sideways.
        EditActivity editor = withPhotoInFirstSlot(photo("wide.png", 400, 100, Color.RED));
        // The idle lets layout and image loading finish before the slot's centre and offset are
        // read.
        ImageEditView1 slot = editor.imageEditViews.get(0);
        idle(300);
        float[] c = center(slot);
        // imagePos[2] is read before the drag so the change can be measured against it.
        float before = slot.getMediaElement().imagePos[2];

        // One finger moves 40 px left in four 10 px steps, and imagePos[2] must drop by the same
        // 40, within 1.
        touch(editor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        for (int i = 1; i <= 4; i++) {
            touch(editor, MotionEvent.ACTION_MOVE, c[0] - 10 * i, c[1]);
        }
        touch(editor, MotionEvent.ACTION_UP, c[0] - 40, c[1]);
        assertEquals(before - 40, slot.getMediaElement().imagePos[2], 1);

        // The pointer index goes in the action's index bits, so these actions stand for the second
        // finger, index 1, going down and up.
        int pointer1Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointer1Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // A pinch: the fingers start 20 px apart and end 40 px apart, and that ratio of 2 becomes
        // the slot's imageScale.
        touch(editor, MotionEvent.ACTION_DOWN, c[0] - 10, c[1]);
        touch2(editor, pointer1Down, c[0] - 10, c[1], c[0] + 10, c[1]);
        touch2(editor, MotionEvent.ACTION_MOVE, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch2(editor, pointer1Up, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch(editor, MotionEvent.ACTION_UP, c[0] - 20, c[1]);
        assertEquals(2f, slot.imageScale, 0.01f);

        // Done on the slot tools lets go of the slot; two fingers on it then turn the whole slot.
        click(editor.curpieceTool.panelView.findViewById(R.id.bt_done));
        // The same slot's DynamicView is re-centred here; this second gesture goes to the whole
        // slot, not to the photo inside it.
        DynamicView piece = editor.dynamicViews.get(0);
        c = center(piece);
        touch(editor, MotionEvent.ACTION_DOWN, c[0] - 20, c[1]);
        touch2(editor, pointer1Down, c[0] - 20, c[1], c[0] + 20, c[1]);
        touch2(editor, MotionEvent.ACTION_MOVE, c[0] - 20, c[1] - 20, c[0] + 20, c[1] + 20);
        touch2(editor, pointer1Up, c[0] - 20, c[1] - 20, c[0] + 20, c[1] + 20);
        touch(editor, MotionEvent.ACTION_UP, c[0] - 20, c[1] - 20);
        // The fingers' line turns a quarter of a half-turn clockwise (atan2 from 180 to -135).
        assertEquals(45f, (piece.getRotation() + 360) % 360, 1f);
        assertEquals(piece.getRotation(), piece.getElements().rotation, 0f);
        assertNotEquals(0f, slot.getMediaElement().videoPos[0], 0f);
    }
}
