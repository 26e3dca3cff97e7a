/*
 * Robolectric tests of how EditActivity saves a work. FileUtil's folders outlive each test in the
 * same JVM, so startWithoutWorks clears the works and the draft before every test, and
 * closeScreens ends the started screens after it. One test saves through EditorSteps.saveWork (a
 * photo in the first slot, then bt_back), checks the cover JPEG and the saved JSON, and reopens
 * the work to compare elements. The other tests check that leaving with nothing added writes no
 * work, and that the tmp.json draft is written on opening and again only after the timer, driven
 * by idling the main looper.
 */
package com.talrivo.photocollage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.template.entity.Template;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.util.JacksonUtils;
import com.talrivo.photocollage.util.SharePreferenceUtil;
import com.talrivo.photocollage.view.OKStickerView;
import com.talrivo.photocollage.view.StrokeTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.talrivo.photocollage.EditorSteps.click;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static com.talrivo.photocollage.EditorSteps.idle;
import static com.talrivo.photocollage.EditorSteps.noWorks;
import static com.talrivo.photocollage.EditorSteps.open;
import static com.talrivo.photocollage.EditorSteps.photo;
import static com.talrivo.photocollage.EditorSteps.saveWork;
import static com.talrivo.photocollage.EditorSteps.tap;
import static com.talrivo.photocollage.EditorSteps.template;
import static com.talrivo.photocollage.TestServer.waitFor;
import static com.talrivo.photocollage.EditorSteps.work;
import static com.talrivo.photocollage.EditorSteps.works;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Saving the work: back saves the project JSON and its cover; the autosave draft; reopening. */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    @After
    public void closeScreens() {
        closeAll();
    }

    @Before
    public void startWithoutWorks() {
        // Deletes the story, feed and temp folders, so work counts and draft checks start from
        // zero.
        noWorks();
    }

    @Test
    public void backSavesTheWorkAndItsCoverAndReopeningShowsTheSameElements() throws Exception {
        File red = photo("red.png", 120, 80, Color.RED);
        EditActivity first = open(template(0, "TEMPLATE"));
        // Each row holds slot i's x and y and its centre point in canvas coordinates, taken from
        // this first editor before anything changes.
        float[][] placed = new float[3][];
        for (int i = 0; i < 3; i++) {
            View slot = first.dynamicViews.get(i);
            placed[i] = new float[]{slot.getX(), slot.getY(), slot.getX() + slot.getWidth() / 2f, slot.getY() + slot.getHeight() / 2f};
        }

        // saveWork opens a second editor on the same template and returns the newest work file.
        File saved = saveWork(template(0, "TEMPLATE"), red);
        // The cover is found from the work's name: a work named work_123 has its cover at
        // .cover/cover_123.jpg under the story folder.
        String stamp = saved.getName().replace("work_", "");
        File cover = new File(FileUtil.mStoryPath + ".cover/cover_" + stamp + ".jpg");
        // Waits until the cover file exists and has content before decoding it.
        waitFor("the cover", () -> cover.length() > 0);
        Bitmap picture = BitmapFactory.decodeFile(cover.getPath());
        assertNotNull(picture);
        // The cover is the canvas as drawn: the red photo fills the first slot.
        int middle = picture.getPixel((int) placed[0][2], (int) placed[0][3]);
        // Loose limits on each channel allow for JPEG compression, while a pixel from an empty
        // slot or the background would still fail.
        assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
        Template json = JacksonUtils.readValue(FileUtil.readFile(saved.getPath()), Template.class);
        assertEquals(3, json.cutPieceElements.size());
        assertEquals(red.getAbsolutePath(), json.cutPieceElements.get(0).mediaElements.get(0).srcImage);

        // Reopening goes through the type 101 Intent, which reads the saved JSON back in.
        EditActivity reopened = open(work(saved, "TEMPLATE"));
        assertEquals(reopened.editViewW, picture.getWidth());
        assertEquals(3, reopened.dynamicViews.size());
        // Every slot must come back at the position it had in the first editor, within 1 px.
        for (int i = 0; i < 3; i++) {
            assertEquals(placed[i][0], reopened.dynamicViews.get(i).getX(), 1);
            assertEquals(placed[i][1], reopened.dynamicViews.get(i).getY(), 1);
        }
        assertTrue(reopened.imageEditViews.get(0).isHasContent());
        assertEquals(red.getAbsolutePath(), reopened.imageEditViews.get(0).getMediaElement().srcImage);
        assertFalse(reopened.imageEditViews.get(1).isHasContent());
        OKStickerView text = reopened.okStickerViews.get(0);
        assertEquals("My Story", ((StrokeTextView) text.getContentView()).getText().toString());
        assertEquals(1, reopened.stickerEditViews.size());
        assertEquals("circle.png", reopened.template.stickerElements.get(0).stickerName);
        // One text, one sticker and three slots give five layers.
        assertEquals(5, reopened.levelEditView.getChildCount());
    }

    @Test
    public void backWithNothingAddedLeavesWithoutAWork() {
        EditActivity editor = open(template(0, "TEMPLATE"));
        click(editor.findViewById(R.id.bt_back));
        assertTrue(editor.isFinishing());
        // The idle lets anything the editor scheduled on leaving finish before the folder and the
        // preference are checked.
        idle(1000);
        assertEquals(0, works("TEMPLATE").length);
        assertFalse(SharePreferenceUtil.read("saveTemplate"));
    }

    @Test
    public void theDraftIsWrittenAtOnceAndAgainEveryTwoMinutes() throws Exception {
        File draft = new File(FileUtil.mTempPath + "tmp.json");
        EditActivity editor = open(template(0, "TEMPLATE"));
        // Opening an editor sets saveTemplate, and leaving with nothing added must leave it false.
        assertTrue(SharePreferenceUtil.read("saveTemplate"));
        waitFor("the first draft", draft::exists);
        Template first = JacksonUtils.readValue(FileUtil.readFile(draft.getPath()), Template.class);
        assertEquals("TEMPLATE", first.templateGroup);
        // Nothing has been picked yet, so the first slot's media has no source in the first draft.
        assertEquals(null, first.cutPieceElements.get(0).mediaElements.get(0).srcImage);

        // A duplicated sticker (no activity result, which would save at once) waits for the next round.
        tap(editor, editor.stickerEditViews.get(0));
        click(editor.stickerTool.panelView.findViewById(R.id.bt_duplicate));
        // After one minute the draft still holds one sticker. Only after the second minute must
        // the copy appear, so no draft is written in between.
        idle(60_000);
        assertEquals(1, JacksonUtils.readValue(FileUtil.readFile(draft.getPath()), Template.class).stickerElements.size());
        idle(60_000);
        waitFor("the next draft", () -> JacksonUtils.readValue(FileUtil.readFile(draft.getPath()), Template.class)
                .stickerElements.size() == 2);
    }
}
