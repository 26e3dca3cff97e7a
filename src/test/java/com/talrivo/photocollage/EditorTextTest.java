/*
 * Robolectric tests of the editor's text tools: committing typed text, the font panel, colour
 * swatches and the colour selector with its recent colours, gradients and a locked texture, the
 * eyedropper, and the style tool. Each test opens the editor and usually adds a box through
 * `addText`, which taps `bt_text`, sets the keyboard panel's text and taps its done. Assertions
 * check both the on-screen `OKStickerView` or `StrokeTextView` and the last `TextElement` of the
 * saved work. After every test, `closeAll` runs and the server is stopped; only the texture test
 * starts the server.
 */
package com.talrivo.photocollage;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.StoreActivity;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.bean.template.entity.TextElement;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.NRUUtil;
import com.talrivo.photocollage.util.TypefaceCache;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.StrokeTextView;
import com.talrivo.photocollage.view.TextColorPickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.talrivo.photocollage.EditorJobs.*;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {

    @After
    public void close() throws Exception {
        // Closes the editors first; then the server is stopped, since `gradientAndLockedTexture`
        // starts it inside the test rather than once per class.
        closeAll();
        TestServer.stop();
    }

    /** bt_text adds a box, the keyboard panel's done commits the typed text and the box shrinks from the hint to it. */
    @Test
    public void typedTextIsCommittedAndTheBoxFitsIt() {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_text);
        OKStickerView box = edit.currentTextStickerView;
        // Read before any text is committed, while the box is still sized for the hint.
        int hintWidth = box.getLayoutParams().width;
        edit.keyboardInputPanel.editText.setText("Hi");
        tapIn(edit.keyboardInputPanel.editText, R.id.bt_done);
        assertTrue(edit.textTool.isShow);
        assertEquals("Hi", ((StrokeTextView) box.getContentView()).getText().toString());
        assertTrue("the box fits the short text", box.getLayoutParams().width < hintWidth);
        // The saved work holds two text elements, and its last one is the committed box.
        assertEquals(2, saved(edit).textElements.size());
        assertEquals("Hi", last(saved(edit)).text);
    }

    /** FontEditPanel: a free font applies; the locked one shows its lock and Done refuses it. */
    @Test
    public void fontPanelAppliesAFreeFontAndRefusesTheLockedOne() {
        EditActivity edit = open();
        addText(edit, "Hi");
        tapIn(edit.textTool.panelView, R.id.bt_font);
        RecyclerView fonts = edit.fontEditPanel.panelView.findViewById(R.id.font_list);
        // Font row 1 is a free font, `ptserifbold`.
        tapItem(fonts, 1);
        // `assertSame` needs the identical `Typeface` object, so the box must use the instance
        // held by `TypefaceCache`.
        assertSame(TypefaceCache.getInstance().getFont("ptserifbold"),
                ((StrokeTextView) edit.currentTextStickerView.getContentView()).getTypeface());
        assertEquals("ptserifbold", last(saved(edit)).fontName);
        // Row 2 is the locked font; tapping it only previews it, as the Done check below shows.
        tapItem(fonts, 2);
        assertEquals(View.VISIBLE, row(fonts, 2).findViewById(R.id.lock).getVisibility());
        assertEquals(View.GONE, row(fonts, 1).findViewById(R.id.lock).getVisibility());
        tapIn(edit.fontEditPanel.panelView, R.id.bt_done);
        assertTrue("Done keeps the panel open on a locked font", edit.fontEditPanel.isShow);
        tapIn(edit.fontEditPanel.panelView, R.id.bt_cancel);
        // After Cancel the saved font is back to `LSANS`, so Cancel drops the free font applied
        // earlier in the panel as well as the locked one.
        assertEquals("LSANS", last(saved(edit)).fontName);
    }

    /** MaterailEditPanel mode 0: a colour swatch, then ColorSelectPanel's hue bar; the pick joins the recent colours. */
    @Test
    public void colourFromTheSwatchesAndTheColourSelector() {
        EditActivity edit = open();
        addText(edit, "Hi");
        tapIn(edit.textTool.panelView, R.id.bt_color);
        RecyclerView grid = edit.materailEditPanel.panelView.findViewById(R.id.materail_list);
        tapItem(grid, 4);
        assertEquals(Color.parseColor("#E53935"), last(saved(edit)).textColor);
        // Grid row 0 opens `ColorSelectPanel` instead of applying a colour.
        tapItem(grid, 0);
        assertTrue(edit.colorSelectPanel.isShow);
        drag((SeekBar) edit.colorSelectPanel.panelView.findViewById(R.id.seek_hu), 240);
        // `mColor` is read straight from the panel, so the saved colour is compared with exactly
        // what the hue bar produced.
        int picked = edit.colorSelectPanel.mColor;
        assertEquals(picked, last(saved(edit)).textColor);
        tapIn(edit.colorSelectPanel.panelView, R.id.bt_pick_up);
        // The recent colours are a map keyed by colour, so the pick is looked up by its int value.
        assertTrue(NRUUtil.getInstance().getNruTextColor().containsKey(picked));

        // Back on red, the recent colour is picked and the brightness bar then moved: its hue stays.
        tapItem(grid, 4);
        tapItem(grid, 0);
        // Row 0 of the selector's recent list is the colour just picked with the hue bar.
        tapItem(edit.colorSelectPanel.panelView.findViewById(R.id.color_recycle), 0);
        View bright = edit.colorSelectPanel.brSeek;
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the bar's right edge is enough to move the brightness; no UP is
        // sent.
        bright.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bright.getWidth() - 1, bright.getHeight() / 2f, 0));
        float[] hsv = new float[3];
        Color.colorToHSV(last(saved(edit)).textColor, hsv);
        // The hue stays at 240 within one degree, so moving the brightness kept the recent
        // colour's hue.
        assertEquals(240, hsv[0], 1);
    }

    /**
     * MaterailEditPanel mode 0: a gradient from its group; a Texture (locked group), downloaded
     * from the content server stand-in on the tap, shows the lock and the Pro tip, and Done sends
     * to the store.
     */
    @Test
    public void gradientAndLockedTexture() throws Exception {
        // Started for this test only; the `@After` method stops it.
        TestServer.start();
        EditActivity edit = open();
        addText(edit, "Hi");
        tapIn(edit.textTool.panelView, R.id.bt_color);
        View panel = edit.materailEditPanel.panelView;
        RecyclerView groups = panel.findViewById(R.id.materail_group_list);
        RecyclerView grid = panel.findViewById(R.id.materail_list);
        tapItem(groups, 1);
        tapItem(grid, 0);
        TextElement text = last(saved(edit));
        // A `textType` of 1 marks a text filled from a material such as the gradient, not a plain
        // colour.
        assertEquals(1, text.textType);
        assertEquals("gradient_sunset", text.materail.name);
        assertEquals(View.GONE, row(groups, 1).findViewById(R.id.lock).getVisibility());
        assertEquals(View.VISIBLE, row(groups, 2).findViewById(R.id.lock).getVisibility());
        tapItem(groups, 2);
        tapItem(grid, 0);
        // The texture is fetched on the tap, so the test polls for its file before reading the
        // saved name.
        TestServer.waitFor("the texture from the server", () -> ResManager.getInstance().materailPath("texture_gold.png").exists());
        assertEquals("texture_gold.png", last(saved(edit)).materail.name);
        tapItem(grid, 0); // once local, a tap on it shows the Pro tip
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tip_pro).getVisibility());
        tapIn(panel, R.id.bt_done);
        assertTrue("Done keeps the panel open", edit.materailEditPanel.isShow);
        // Done on the locked texture launches `StoreActivity` and also keeps the panel open.
        assertEquals(StoreActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** ColorPickerPanel's eyedropper: lifting the finger on the background gives the text the background's colour. */
    @Test
    public void eyedropperTakesTheColourUnderTheFinger() {
        EditActivity edit = open();
        addText(edit, "Hi");
        tapIn(edit.textTool.panelView, R.id.bt_color);
        // Grid row 1 raises the eyedropper view, which is read by reflection just below.
        tapItem(edit.materailEditPanel.panelView.findViewById(R.id.materail_list), 1);
        TextColorPickerView picker = ReflectionHelpers.getField(edit, "touchPointView");
        assertNotNull("the eyedropper is up", picker);
        View canvas = edit.editView;
        // A point 3% in from the left and 97% down the canvas, in parent coordinates via
        // getX/getY: on a 1000×1000 canvas at (0, 0), that is (30, 970).
        float x = canvas.getX() + canvas.getWidth() * 0.03f, y = canvas.getY() + canvas.getHeight() * 0.97f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // ACTION_UP at the same point, 50 ms later, is the event that takes the colour.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets posted main-thread work run so the colour reaches the saved text before the assert.
        settle();
        assertEquals(edit.template.backgroundElement.backgroundColor, last(saved(edit)).textColor);
    }

    /** StyleTool: alignment, outline, shadow and spacing all reach the text element. */
    @Test
    public void styleAlignmentOutlineShadowAndSpacing() {
        EditActivity edit = open();
        addText(edit, "Hi");
        tapIn(edit.textTool.panelView, R.id.bt_style);
        // Both `styleTool` and its `panelView` are read through reflection.
        View style = ((View) ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "styleTool"), "panelView"));
        tapIn(style, R.id.bt_align);
        tapIn(style, R.id.bt_outline);
        drag((SeekBar) edit.outlineEditPanel.panelView.findViewById(R.id.seek_size), 20);
        tapItem(edit.outlineEditPanel.panelView.findViewById(R.id.color_recycle), 4);
        tapIn(edit.outlineEditPanel.panelView, R.id.bt_done);
        tapIn(style, R.id.bt_shadow);
        drag((SeekBar) edit.shadowEditPanel.panelView.findViewById(R.id.seek_fuzzy), 25);
        drag((SeekBar) edit.shadowEditPanel.panelView.findViewById(R.id.seek_opacity), 40);
        tapIn(edit.shadowEditPanel.panelView, R.id.bt_done);
        tapIn(style, R.id.bt_spacing);
        // Width taken before the letter-spacing drag, to show the box grows with it.
        int width = edit.currentTextStickerView.getLayoutParams().width;
        drag((SeekBar) edit.spacingEditPanel.panelView.findViewById(R.id.seek_word_space), 10);
        assertTrue("letter spacing widens the box", edit.currentTextStickerView.getLayoutParams().width > width);
        drag((SeekBar) edit.spacingEditPanel.panelView.findViewById(R.id.seek_line_space), 12);
        tapIn(edit.spacingEditPanel.panelView, R.id.bt_done);
        TextElement text = last(saved(edit));
        // One tap on `bt_align` leaves the text left-aligned.
        assertEquals("left", text.textAlignment);
        // The bar values 20, 25, 40, 10 and 12 are expected to save as 4, 5, 0.6, 0.5 and 6, so
        // each panel scales its bar before storing it.
        assertEquals(4f, text.outlineSize, 0.01f);
        assertEquals(Color.parseColor("#E53935"), text.outlineColor);
        assertEquals(5f, text.shadowSize, 0.01f);
        assertEquals(0.6f, text.shadowOpacity, 0.01f);
        assertEquals(0.5f, text.wordSpacing, 0.01f);
        assertEquals(6, text.lineSpacing);
    }

    /** Adds a text box with bt_text, types text into the keyboard panel and taps its done. */
    static OKStickerView addText(EditActivity edit, String text) {
        tap(edit.getWindow().getDecorView(), R.id.bt_text);
        OKStickerView box = edit.currentTextStickerView;
        // Fails here, with a clear message, if `bt_text` made no box, rather than later with a
        // `NullPointerException`.
        assertNotNull(box);
        edit.keyboardInputPanel.editText.setText(text);
        tapIn(edit.keyboardInputPanel.editText, R.id.bt_done);
        return box;
    }

    static TextElement last(Template work) {
        // Throws `IndexOutOfBoundsException` if the saved work has no text elements.
        return work.textElements.get(work.textElements.size() - 1);
    }
}
