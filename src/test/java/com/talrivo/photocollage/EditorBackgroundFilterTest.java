/*
 * Robolectric tests that drive the open editor through its background and filter panels and check
 * the result in three places: the background's GPUImage bitmap, the work read back from the
 * autosave, and the picture the Done button writes to the album. Each test opens a fresh editor
 * with open(), taps through panels with tap, tapIn and tapItem, and lets settle() run the main
 * looper so each tap's posted work finishes before the next assertion. The photos are solid
 * colours, so one sampled pixel stands for the whole picture. Expected filter colours come from
 * reading the LUT asset with lut() and blending with mix().
 */
package com.talrivo.photocollage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.bean.Background;
import com.talrivo.photocollage.bean.BackgroundGroup;
import com.talrivo.photocollage.bean.template.entity.BackgroundElement;
import com.talrivo.photocollage.manager.ConfigManager;
import com.talrivo.photocollage.manager.ResManager;
import com.talrivo.photocollage.util.FileUtil;
import com.talrivo.photocollage.view.panel.FilterEditPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static com.talrivo.photocollage.EditorJobs.*;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static com.talrivo.photocollage.EditorSteps.photo;
import static com.talrivo.photocollage.EditorSteps.pick;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditorBackgroundFilterTest {

    /**
     * Runs after every test so the next one starts with no open activity and no running server.
     */
    @After
    public void close() throws Exception {
        closeAll();
        TestServer.stop();
    }

    /**
     * A single flat colour: any pixel of a photo made from it shows what the filter did to that
     * colour.
     */
    private static final int PHOTO = Color.rgb(200, 120, 40);

    /** BgTool, BgEditPanel's colours: the background turns blue in the work, in GPUImageView and in the saved picture. */
    @Test
    public void backgroundColour() throws Exception {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_background);
        tapIn(edit.bgTool.panelView, R.id.bt_replace);
        RecyclerView colours = edit.bgEditPanel.panelView.findViewById(R.id.color_list);
        assertEquals(View.VISIBLE, colours.getVisibility());
        tapItem(colours, 5);
        int blue = Color.parseColor("#1E88E5");
        BackgroundElement bg = saved(edit).backgroundElement;
        assertEquals(106, bg.backgroundType);
        assertEquals(blue, bg.backgroundColor);
        // Renders the filtered background at 20x20 and samples its centre pixel.
        assertEquals(blue, edit.background.getGPUImage().getBitmapWithFilterApplied(20, 20).getPixel(10, 10));
        tapIn(edit.bgEditPanel.panelView, R.id.bt_done);
        tap(edit.getWindow().getDecorView(), R.id.content_view);
        File album = new File(FileUtil.mImgDirPath);
        File[] earlier = album.listFiles();
        // Clears the album first, so the count check below sees only the picture this save writes.
        if (earlier != null) for (File f : earlier) f.delete();
        tap(edit.getWindow().getDecorView(), R.id.bt_done);
        Dialog tip = ShadowDialog.getLatestDialog();
        // The save only starts from the tip dialog's own save button, which is why the latest
        // dialog is fetched.
        tip.findViewById(R.id.save_btn).performClick();
        settle();
        File[] saved = album.listFiles();
        assertTrue("the picture was saved", saved != null && saved.length == 1);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The tolerance of 6 allows for the rounding the saved file's encoding adds to the pure
        // colour.
        assertColour(blue, picture.getPixel(2, picture.getHeight() - 3), 6);
    }

    /**
     * BackgroundAdapter: a listed image (group 2 on; 0 is the album, 1 the colours) downloads from
     * the content server stand-in and becomes the background; a Premium one shows its lock and the
     * Pro tip, and Done refuses it.
     */
    @Test
    public void backgroundImageFromTheList() throws Exception {
        List<BackgroundGroup> groups = ConfigManager.getInstance().getBgGroup();
        assertEquals("backgrounds.json starts with the album group", "Album", groups.get(0).category);
        assertEquals("backgrounds.json has the colour group second", "BgColor", groups.get(1).category);
        Background sky = groups.get(2).backgrounds.get(0);
        int premium = 3; // backgrounds.json: Premium, whose first image is locked
        assertFalse(groups.get(premium).backgrounds.get(0).free);
        // The server must be up before the panel opens, because tapping an image starts its
        // download.
        TestServer.start();
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_background);
        tapIn(edit.bgTool.panelView, R.id.bt_replace);
        RecyclerView images = edit.bgEditPanel.panelView.findViewById(R.id.bg_list);
        assertEquals("the panel opens on the first image group", groups.get(2).backgrounds.size(), images.getAdapter().getItemCount());
        RecyclerView strip = edit.bgEditPanel.panelView.findViewById(R.id.bg_group_list);
        tapItem(strip, 2);
        tapItem(images, 0);
        // Polls until the downloaded image has reached the background; until then the filtered
        // bitmap is null.
        TestServer.waitFor("the background from the server", () -> edit.background.getGPUImage().getBitmapWithFilterApplied() != null);
        BackgroundElement bg = saved(edit).backgroundElement;
        assertEquals(107, bg.backgroundType);
        assertEquals(sky.fileName, bg.backgroundPath);
        Bitmap downloaded = BitmapFactory.decodeFile(ResManager.getInstance().bgPath(sky.fileName).getPath());
        // Compares against the file on disk at bgPath, so the check holds whatever image the
        // server sends.
        assertEquals(downloaded.getPixel(5, 5), edit.background.getGPUImage().getBitmapWithFilterApplied().getPixel(5, 5));

        tapItem(strip, premium);
        assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.lock_flag).getVisibility());
        tapItem(images, 0);
        Background night = groups.get(premium).backgrounds.get(0);
        // The first tap only starts the download; the second tap below needs the file already on
        // disk.
        TestServer.waitFor("the Premium image", () -> ResManager.getInstance().bgPath(night.fileName).exists());
        tapItem(images, 0); // once local, a tap on it shows the Pro tip
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tip_pro).getVisibility());
        tapIn(edit.bgEditPanel.panelView, R.id.bt_done);
        // The panel staying up is how the refusal shows.
        assertTrue("Done keeps the panel open", edit.bgEditPanel.isShow);
    }

    /** toAlbum: a photo from the album becomes the background; the filter panel then puts Warm's LUT on it, and the slider blends it. */
    @Test
    public void albumPhotoAsBackgroundWithAFilterAndItsIntensity() throws Exception {
        EditActivity edit = open();
        tap(edit.getWindow().getDecorView(), R.id.bt_background);
        tapIn(edit.bgTool.panelView, R.id.bt_replace);
        // The work's background is a colour: the panel opens on the colours, and one tap on the
        // album (group 0) opens the picker.
        RecyclerView groups = edit.bgEditPanel.panelView.findViewById(R.id.bg_group_list);
        tapItem(groups, 0);
        File photo = photo("beach.png", 120, 160, PHOTO);
        pick(edit, photo);
        assertEquals(105, saved(edit).backgroundElement.backgroundType);
        assertEquals(photo.getAbsolutePath(), saved(edit).backgroundElement.backgroundPath);
        assertEquals(PHOTO, edit.background.getGPUImage().getBitmapWithFilterApplied().getPixel(5, 5));

        RecyclerView filters = filterList(edit);
        // Row 2 is the filter whose look-up image is lut_warm.png, as the saved filter checked
        // below confirms.
        tapItem(filters, 2);
        // With PHOTO = (200, 120, 40): r = 50, g = 30, b = 10, so lut reads pixel x = 10 % 8 * 64
        // + 50 = 178, y = 10 / 8 * 64 + 30 = 94.
        int warm = lut("filter/lut_warm.png", PHOTO);
        // If the LUT left this colour unchanged, the blend checks below would pass even with no
        // filter applied.
        assertNotEquals(PHOTO, warm);
        assertColour(mix(PHOTO, warm, 0.8f), edit.background.getGPUImage().getBitmapWithFilterApplied().getPixel(5, 5), 1);
        // Warm is a locked filter, which is why the later tap on the content view ends in the
        // upgrade toast instead of closing the panel.
        assertEquals(View.VISIBLE, row(filters, 2).findViewById(R.id.lock_flag).getVisibility());
        drag((SeekBar) edit.findViewById(R.id.seek_filter), 50);
        int half = edit.background.getGPUImage().getBitmapWithFilterApplied().getPixel(5, 5);
        assertColour(mix(PHOTO, warm, 0.5f), half, 1);
        assertEquals("lut_warm.png", saved(edit).backgroundElement.filter.lookUpImage);
        // Progress 50 is saved as an intensity of 0.5.
        assertEquals(0.5f, saved(edit).backgroundElement.filter.intensity, 0.001f);

        tap(edit.getWindow().getDecorView(), R.id.content_view);
        assertEquals("Upgrade Vip to use this Filter!", ShadowToast.getTextOfLatestToast());
    }

    /** A photo in a slot takes a filter from the panel that opens after the album; the slot's picture follows the LUT. */
    @Test
    public void filterOnAPhotoSlot() throws Exception {
        EditActivity edit = open();
        // A tap on an empty slot opens the album picker, and the filter panel comes up once the
        // photo is picked.
        edit.imageEditViews.get(0).performClick();
        settle();
        pick(edit, photo("face.png", 120, 160, PHOTO));
        tapItem(filterList(edit), 2);
        assertColour(mix(PHOTO, lut("filter/lut_warm.png", PHOTO), 0.8f),
                edit.imageEditViews.get(0).imageView.getGPUImage().getBitmapWithFilterApplied().getPixel(5, 5), 1);
        assertEquals("lut_warm.png", saved(edit).cutPieceElements.get(0).mediaElements.get(0).filter.lookUpImage);
    }

    /** The pixel at the middle of the view's picture. */
    static int centre(View view) {
        // Draws the view into a bitmap of its own size; the view must already be laid out, since
        // createBitmap rejects a zero width or height.
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The first group's list in the filter panel that is up. */
    static RecyclerView filterList(EditActivity edit) {
        // Reads the editor's private panel field by reflection; a null field or a hidden panel
        // fails the test here, not later with a confusing error.
        FilterEditPanel panel = ReflectionHelpers.getField(edit, "filterEditPanel");
        assertTrue("the filter panel is up", panel != null && panel.isShow);
        return panel.recyclerViews.get(0);
    }

    /** a blended toward b by ratio (Warm's intensity is 0.8 until the slider moves). */
    static int mix(int a, int b, float ratio) {
        // Blends each channel by linear interpolation and rounds; for example mix(rgb(200,120,40),
        // rgb(100,220,40), 0.8) gives red 200 - 100 * 0.8 = 120, green 120 + 100 * 0.8 = 200, blue
        // 40.
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * ratio),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * ratio),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * ratio));
    }
}
