/*
 * Robolectric tests that drive EditActivity as a user would and check how template0's text and
 * sticker behave as layers. Each test opens a fresh editor, selects an OKStickerView by touch and
 * works its tool panel or the long-press GradationView. It then checks the view's size, position,
 * rotation and alpha, its child index in levelEditView, and the element lists in editor.template
 * that must stay in step with the views. The layer-list test starts GradationActivity from the
 * Intent the editor sent and feeds that activity's result Intent back through receiveResult.
 * Touches are sent to the window in screen coordinates, and the main looper is idled after each
 * gesture so posted work runs before the assertions.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.GradationActivity;
import com.talrivo.photocollage.bean.template.entity.StickerElement;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.util.DensityUtil;
import com.talrivo.photocollage.view.GradationView;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.StickerImageView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.tool.BaseTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.talrivo.photocollage.EditorSteps.center;
import static com.talrivo.photocollage.EditorSteps.click;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static com.talrivo.photocollage.EditorSteps.idle;
import static com.talrivo.photocollage.EditorSteps.open;
import static com.talrivo.photocollage.EditorSteps.start;
import static com.talrivo.photocollage.EditorSteps.tap;
import static com.talrivo.photocollage.EditorSteps.template;
import static com.talrivo.photocollage.EditorSteps.touch;
import static com.talrivo.photocollage.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Texts and stickers as layers: nudge, opacity, duplicate, delete, layer order, the layer list. */
@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest {

    /**
     * Runs after every test, pass or fail, so screens opened by one test cannot receive events
     * meant for the next.
     */
    @After
    public void closeScreens() {
        closeAll();
    }

    /** template0's sticker, tapped: it is selected and the sticker tools come up. */
    private static OKStickerView tapSticker(EditActivity editor) {
        // Only the first sticker view is used. If the tap does not select it or the sticker tools
        // do not show, the assertions below fail the test here rather than at a later step.
        OKStickerView sticker = editor.stickerEditViews.get(0);
        tap(editor, sticker);
        assertTrue(sticker.isShowBorderAndIcon());
        assertTrue(editor.stickerTool.isShow);
        return sticker;
    }

    /**
     * Searches only the sticker tool's panelView, so an id returns that panel's button and not a
     * view elsewhere in the editor.
     */
    private static View tool(EditActivity editor, int id) {
        return editor.stickerTool.panelView.findViewById(id);
    }

    /** Drags a finger across a view from one fraction of its width to another, at its middle. */
    private static void drag(Activity activity, View view, float fromX, float toX) {
        // getLocationOnScreen gives the view's top-left in screen coordinates, which touch() sends
        // to the window. For a 500 px wide view dragged from 0.9 to 0.3, x0 is left+450 and x1 is
        // left+150.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        float y = at[1] + view.getHeight() / 2f;
        float x0 = at[0] + view.getWidth() * fromX, x1 = at[0] + view.getWidth() * toX;
        touch(activity, MotionEvent.ACTION_DOWN, x0, y);
        // Ten evenly spaced MOVE events make the gesture read as a drag. In the 450 to 150 example
        // each step moves 30 px left, and the tenth lands exactly on x1.
        for (int i = 1; i <= 10; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y);
        }
        touch(activity, MotionEvent.ACTION_UP, x1, y);
        // Lets the main looper run for half a second, so whatever the gesture scheduled has
        // finished before the caller reads any values.
        idle(500);
    }

    private static void drawScreen(Activity activity) {
        // Runs one full draw pass of the window into a throwaway ARGB bitmap the size of the decor
        // view. Views that set up state in their draw code then do so. createBitmap rejects a zero
        // size, so this only works once the window has been laid out.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(100);
    }

    /**
     * Trace: the nudge panel changes size, rotation and position one after another, and bt_cancel
     * then restores all three to their values from before the panel opened.
     */
    @Test
    public void nudgeSizeWithTheRulerThenRotationAndPositionAndCancelPutsItBack() {
        EditActivity editor = open(template(0, "TEMPLATE"));
        OKStickerView sticker = tapSticker(editor);
        // The starting x and width are recorded so the cancel assertions can compare against them.
        float x = sticker.getX();
        int width = sticker.getLayoutParams().width;
        click(tool(editor, R.id.bt_nudge));
        idle(500);
        drawScreen(editor); // the ruler places its ticks when it is drawn

        View ruler = editor.findViewById(R.id.size_scroll);
        // Dragging the ruler leftward, from 0.9 to 0.3 of its width, must raise the size above the
        // sticker's starting percentage.
        drag(editor, ruler, 0.9f, 0.3f);
        // tv_size shows a whole number followed by "%". Removing the sign leaves a string parseInt
        // accepts; any other text fails the test with a NumberFormatException.
        int percent = Integer.parseInt(((android.widget.TextView) editor.findViewById(R.id.tv_size))
                .getText().toString().replace("%", ""));
        // The starting percentage is worked out the same way the label is, width / MAX_SIZE * 100,
        // rounded.
        assertTrue("ruler moved to " + percent, percent > Math.round(width / EditActivity.MAX_SIZE * 100));
        // The new width must equal MAX_SIZE * percent / 100, give or take 1 px. For example, if
        // MAX_SIZE were 1000, a label of 45% would need a width of 450.
        assertEquals((int) (EditActivity.MAX_SIZE * percent / 100f), sticker.getLayoutParams().width, 1);
        // x is read again after resizing, because the nudge check below is made relative to where
        // the resize left the sticker.
        float resizedX = sticker.getX();

        // One press of each button is checked: bt_inc_rotation adds 1 degree and bt_right adds 5
        // px to x.
        click(editor.findViewById(R.id.bt_inc_rotation));
        click(editor.findViewById(R.id.bt_right));
        assertEquals(1f, sticker.getRotation(), 0f);
        assertEquals(resizedX + 5, sticker.getX(), 0.01f);

        // Cancel must undo all three changes at once: rotation back to 0, the original x, and the
        // original width within 1 px.
        click(editor.findViewById(R.id.bt_cancel));
        assertEquals(0f, sticker.getRotation(), 0f);
        assertEquals(x, sticker.getX(), 0.01f);
        assertEquals(width, sticker.getLayoutParams().width, 1);
    }

    @Test
    public void opacityDuplicateAndDeleteOfASticker() {
        EditActivity editor = open(template(0, "TEMPLATE"));
        // Near the right edge: the copy steps 25dp to the left.
        float copyX = editor.stickerEditViews.get(0).getX() - DensityUtil.dp2px(25);
        // Both the view list and the template's element list are passed, so the shared steps can
        // check that duplicate and delete change the two lists together.
        opacityDuplicateAndDelete(editor, editor.stickerEditViews, editor.template.stickerElements, copyX);
    }

    @Test
    public void opacityDuplicateAndDeleteOfAText() {
        EditActivity editor = open(template(0, "TEMPLATE"));
        // As wide as the canvas less a margin: stepping left stops at the edge.
        opacityDuplicateAndDelete(editor, editor.okStickerViews, editor.template.textElements, 0);
    }

    /** The opacity slider, duplicate and delete of the text or sticker tools on the only one there is. */
    private static void opacityDuplicateAndDelete(EditActivity editor, List<OKStickerView> views, List<?> elements,
                                                  float copyX) {
        // Both callers pass a list that holds exactly one view, and that view is the one tapped.
        OKStickerView view = views.get(0);
        tap(editor, view);
        assertTrue(view.isShowBorderAndIcon());
        // The view's mode picks which tool panel is expected: textTool for a text, stickerTool
        // otherwise.
        boolean text = view.mode == OKStickerView.TEXT;
        BaseTool tools = text ? editor.textTool : editor.stickerTool;
        assertTrue(tools.isShow);

        click(tools.panelView.findViewById(R.id.bt_opacity));
        idle(500);
        // The seek bar is looked up in the whole activity because the opacity control is not
        // inside tools.panelView.
        SeekBar seek = editor.findViewById(R.id.seek_opacity);
        drag(editor, seek, 0.02f, 0.5f); // the bar runs from opaque (left) to clear
        // The alpha must land clearly between its ends, and it must mirror the bar: a progress of
        // 128 means an alpha of 127, with 1 of slack.
        int alpha = alpha(view);
        assertTrue("alpha " + alpha, alpha < 200 && alpha > 60);
        assertEquals(255 - seek.getProgress(), alpha, 1);

        // Duplicate adds one view and one element. The copy keeps the original's alpha, sits at
        // copyX, and takes over the selection from the original.
        click(tools.panelView.findViewById(R.id.bt_duplicate));
        assertEquals(2, views.size());
        assertEquals(2, elements.size());
        OKStickerView copy = views.get(1);
        assertEquals(alpha, alpha(copy), 1);
        assertEquals(copyX, copy.getX(), 1);
        assertTrue(copy.isShowBorderAndIcon());
        assertFalse(view.isShowBorderAndIcon());
        // Five layers (one text, one sticker and three slots) plus the copy give six children in
        // levelEditView.
        assertEquals(6, editor.levelEditView.getChildCount());
        // The copy's element is kept by reference so that, after the delete, the test can check
        // that this element is gone.
        Object copied = elements.get(1);

        // Delete removes the selected view, which is the copy. The original stays first in the
        // list and levelEditView goes back to five children.
        click(tools.panelView.findViewById(R.id.bt_delete));
        assertEquals(1, views.size());
        assertSame(view, views.get(0));
        assertFalse(elements.contains(copied));
        assertEquals(5, editor.levelEditView.getChildCount());
    }

    /** 0..255 as the tools set it: a sticker's own alpha, a text view's alpha. */
    private static int alpha(OKStickerView view) {
        // A StickerImageView stores its own 0..255 alpha. Any other content uses View alpha (0..1)
        // scaled up, so 0.5f becomes Math.round(127.5), which is 128.
        View content = view.getContentView();
        return content instanceof StickerImageView ? ((StickerImageView) content).getStickerAlpha()
                : Math.round(content.getAlpha() * 255);
    }

    /**
     * Trace: each long press shows the GradationView, and each button moves the text within
     * levelEditView's five children. The element's level follows the child index: back gives 0,
     * frontward gives 1, front gives 4 (the top), and backward from there gives 3.
     */
    @Test
    public void aLongPressOnATextGivesTheLayerButtons() {
        EditActivity editor = open(template(0, "TEMPLATE"));
        OKStickerView text = editor.okStickerViews.get(0);
        TextElement element = ((StrokeTextView) text.getContentView()).getTextElement();
        GradationView layers = null;
        ViewGroup main = editor.findViewById(R.id.rl_main);
        // Only the direct children of rl_main are searched. If more than one GradationView is
        // present, the last one found is used.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof GradationView) layers = (GradationView) main.getChildAt(i);
        }
        assertNotNull(layers);

        // The same screen point is used for every long press in this test.
        float[] c = center(text);
        touch(editor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // Holding for 1.1 s with no movement turns the press into a long press rather than a tap.
        idle(1100);
        touch(editor, MotionEvent.ACTION_UP, c[0], c[1]);
        assertEquals(View.VISIBLE, layers.getVisibility());
        click(layers.findViewById(R.id.bt_back));
        assertEquals(0, editor.levelEditView.indexOfChild(text));
        assertEquals(0, element.level);

        touch(editor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(1100);
        touch(editor, MotionEvent.ACTION_UP, c[0], c[1]);
        click(layers.findViewById(R.id.bt_frontward));
        assertEquals(1, editor.levelEditView.indexOfChild(text));
        assertEquals(1, element.level);

        touch(editor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(1100);
        touch(editor, MotionEvent.ACTION_UP, c[0], c[1]);
        click(layers.findViewById(R.id.bt_front));
        assertEquals(4, editor.levelEditView.indexOfChild(text));

        touch(editor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(1100);
        touch(editor, MotionEvent.ACTION_UP, c[0], c[1]);
        click(layers.findViewById(R.id.bt_backward));
        assertEquals(3, editor.levelEditView.indexOfChild(text));
        assertEquals(3, element.level);

        touch(editor, MotionEvent.ACTION_DOWN, c[0], c[1]);
        idle(1100);
        touch(editor, MotionEvent.ACTION_UP, c[0], c[1]);
        // Locking sets lock on the TextElement. The tap that follows must then leave the text
        // unselected.
        click(layers.findViewById(R.id.btn_lock));
        assertTrue(element.lock);
        // A locked text no longer answers taps.
        tap(editor, text);
        assertFalse(text.isShowBorderAndIcon());
    }

    @Test
    public void theLayerListReordersAndDeletesAndHandsItBack() throws Exception {
        // Trace: the editor starts GradationActivity for result, the test reorders and deletes
        // rows there, and the returned Intent is applied back to the editor.
        EditActivity editor = open(template(0, "TEMPLATE"));
        OKStickerView text = editor.okStickerViews.get(0);
        OKStickerView sticker = editor.stickerEditViews.get(0);
        click(editor.findViewById(R.id.bt_gradation));
        // A one-element array lets the lambda store the result, since a lambda may only capture
        // effectively final locals.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Waits until the shadow has recorded an activity started for result; the start does not
        // happen in the same step as the click.
        waitFor("the layer list", () -> (started[0] = shadowOf(editor).getNextStartedActivityForResult()) != null);
        assertEquals(106, started[0].requestCode);
        assertEquals(GradationActivity.class.getName(), started[0].intent.getComponent().getClassName());

        // GradationActivity is started with the editor's own Intent, so it reads the same extras
        // it would in the app.
        GradationActivity list = start(GradationActivity.class, started[0].intent);
        idle(300);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Top layer first: the sticker, the text, then the three slots.
        assertEquals(5, list.datas.size());
        assertTrue(list.datas.get(0) instanceof StickerElement);
        assertTrue(list.datas.get(1) instanceof TextElement);

        // Hold the sticker's row and drag it below the text's.
        View stickerRow = rows.getChildAt(0);
        float[] c = center(stickerRow);
        // 1.3 row heights is enough to carry the sticker's row past the text's row below it.
        float down = stickerRow.getHeight() * 1.3f;
        touch(list, MotionEvent.ACTION_DOWN, c[0], c[1]);
        // The 700 ms hold before moving starts a drag of the row rather than a scroll of the list.
        idle(700);
        for (int i = 1; i <= 10; i++) {
            touch(list, MotionEvent.ACTION_MOVE, c[0], c[1] + down * i / 10);
        }
        touch(list, MotionEvent.ACTION_UP, c[0], c[1] + down);
        idle(500);
        assertTrue(list.datas.get(0) instanceof TextElement);

        // Delete the bottom slot's row (the last one), confirming in DeleteLayerDialog.
        View lastRow = rows.getChildAt(4);
        click(lastRow.findViewById(R.id.btn_delete));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok));
        // Confirming the dialog removes the row from datas and also records one entry in deletes,
        // which travels back in the result.
        assertEquals(4, list.datas.size());
        assertEquals(1, list.deletes.size());

        click(list.findViewById(R.id.bt_cbb));
        assertTrue(list.isFinishing());
        // The result is delivered by hand under the original request's Intent, as the system would
        // do when GradationActivity finishes.
        shadowOf(editor).receiveResult(started[0].intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle(300);

        // One slot was deleted, so two slots and two elements remain. The list ran top first
        // (text, sticker, slot, slot), while child indexes run from the bottom: text at 3, sticker
        // at 2.
        assertEquals(2, editor.dynamicViews.size());
        assertEquals(2, editor.template.cutPieceElements.size());
        assertEquals(4, editor.levelEditView.getChildCount());
        assertSame(text, editor.levelEditView.getChildAt(3));
        assertSame(sticker, editor.levelEditView.getChildAt(2));
    }
}
