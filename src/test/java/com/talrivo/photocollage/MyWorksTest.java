/*
 * Robolectric tests of the home screen's My works lists. Each test saves works through the
 * EditorSteps helpers and opens the Story or Feed tab. It then taps items and checks the intents
 * the home activity starts, the files left on disk and the list adapters. @Before empties the
 * works store, so the exact item counts asserted are the works each test saves itself. Started
 * activities are caught through shadowOf(main) instead of being launched, and a test starts the
 * editor or a preview itself only when it needs to inspect that screen.
 */
package com.talrivo.photocollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrivo.photocollage.activity.EditActivity;
import com.talrivo.photocollage.activity.MainActivity;
import com.talrivo.photocollage.activity.PreviewActivity;
import com.talrivo.photocollage.activity.PreviewFeedActivity;
import com.talrivo.photocollage.fragment.MyFeedFragment;
import com.talrivo.photocollage.fragment.MyStoryFragment;
import com.talrivo.photocollage.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.talrivo.photocollage.EditorSteps.click;
import static com.talrivo.photocollage.EditorSteps.closeAll;
import static com.talrivo.photocollage.EditorSteps.home;
import static com.talrivo.photocollage.EditorSteps.noWorks;
import static com.talrivo.photocollage.EditorSteps.open;
import static com.talrivo.photocollage.EditorSteps.photo;
import static com.talrivo.photocollage.EditorSteps.saveWork;
import static com.talrivo.photocollage.EditorSteps.start;
import static com.talrivo.photocollage.EditorSteps.tapAt;
import static com.talrivo.photocollage.EditorSteps.template;
import static com.talrivo.photocollage.TestServer.waitFor;
import static com.talrivo.photocollage.EditorSteps.worksRoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works on the home screen: listed with their covers, opened again, deleted, previewed. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    /**
     * Runs after every test so that screens opened by one test are closed before the next one
     * starts.
     */
    @After
    public void closeScreens() {
        closeAll();
    }

    @Before
    public void startWithoutWorks() {
        // Without this, works saved by an earlier test would appear in the list and change the
        // counts of 1, 2 and 0 asserted below.
        noWorks();
    }

    /** The home screen, on My works (bt_my_story) and its Story or Feed tab. */
    private static MainActivity myWorks(int tab) {
        MainActivity main = home();
        // My works is clicked before the tab. The same activity is returned so callers can read
        // its fragments and catch the intents it starts.
        click(main.findViewById(R.id.bt_my_story));
        click(main.findViewById(tab));
        return main;
    }

    /**
     * Index 0 is the Story fragment and index 1 the Feed fragment, as the tests cast them.
     * getView() is read, so the fragment must already have been shown by myWorks.
     */
    private static RecyclerView list(MainActivity main, int index, int id) {
        return ((androidx.fragment.app.Fragment) main.storyFragmentList.get(index)).getView().findViewById(id);
    }

    @Test
    public void aSavedStoryIsListedWithItsCoverAndOpensInTheEditor() throws Exception {
        File red = photo("red.png", 120, 80, Color.RED);
        // A 120x80 red photo is saved into template 0 of group TEMPLATE; saved is the resulting
        // work file, later expected as templatePath.
        File saved = saveWork(template(0, "TEMPLATE"), red);
        MainActivity main = myWorks(R.id.bt_story);
        RecyclerView grid = list(main, 0, R.id.content_recycle);
        assertEquals(1, grid.getAdapter().getItemCount());
        View item = grid.getChildAt(0);
        ImageView cover = item.findViewById(R.id.iv_template);
        // The cover is filled in after the list is drawn, so the test waits for a drawable before
        // tapping the item.
        waitFor("the cover in the list", () -> cover.getDrawable() != null);

        click(item);
        // Outside delete mode, a tap reopens the work: EditActivity with type 101 and templatePath
        // set to the saved work's absolute path.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101, opened.getIntExtra("type", 0));
        assertEquals(saved.getAbsolutePath(), opened.getStringExtra("templatePath"));
        // Starting the editor from that intent shows the work was read back: the first image slot
        // holds the red photo's path and has content.
        EditActivity editor = open(opened);
        assertEquals(red.getAbsolutePath(), editor.imageEditViews.get(0).getMediaElement().srcImage);
        assertTrue(editor.imageEditViews.get(0).isHasContent());

        click(main.findViewById(R.id.bt_preview));
        // Preview is started for a result, so it is read from the for-result queue, not from
        // getNextStartedActivity.
        ShadowActivity.IntentForResult preview = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
    }

    @Test
    public void deleteModeDeletesTheMarkedWorkAndItsCover() throws Exception {
        File saved = saveWork(template(0, "TEMPLATE"), photo("red.png", 120, 80, Color.RED));
        // The cover sits in a .cover directory next to the group's works root, named after the
        // work with work replaced by cover plus .jpg. For example, a work named work_0 maps to
        // cover_0.jpg.
        File cover = new File(worksRoot("TEMPLATE") + ".cover/" + saved.getName().replace("work", "cover") + ".jpg");
        // The cover may not yet be on disk when saveWork returns, so the test waits before it
        // asserts below that the file is gone.
        waitFor("the cover", cover::exists);
        MainActivity main = myWorks(R.id.bt_story);
        MyStoryFragment story = (MyStoryFragment) main.storyFragmentList.get(0);
        RecyclerView grid = list(main, 0, R.id.content_recycle);

        // Delete mode shows each item's iv_delete mark. From then on a tap marks the item instead
        // of opening it.
        click(main.findViewById(R.id.bt_delete));
        View item = grid.getChildAt(0);
        ImageView mark = item.findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The mark's current drawable state is kept so that, after the tap, a different state
        // object proves the selected look was applied.
        Drawable unmarked = mark.getDrawable().getCurrent();
        click(item);
        assertTrue(mark.isSelected());
        assertEquals("1 Story Selected", ((TextView) main.findViewById(R.id.txt_delete_selected)).getText().toString());
        assertNotSame("a marked work looks marked", unmarked, mark.getDrawable().getCurrent());
        TextView delete = story.getView().findViewById(R.id.delete_btn);
        assertEquals("Delete (1)", delete.getText().toString());
        // The delete button is in the Story fragment's view, not in the activity header, and its
        // label counts the marked works.
        click(delete);

        // One delete removes both the work file and its cover, empties the adapter and shows the
        // fragment's empty view.
        assertFalse(saved.exists());
        assertFalse(cover.exists());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, story.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aLostStoryIsDroppedAndAnotherStillOpens() throws Exception {
        File saved = saveWork(template(0, "TEMPLATE"), photo("red.png", 120, 80, Color.RED));
        // A second file named work_1 sits in the same directory but holds plain text, so the list
        // shows two entries and only one of them loads.
        File lost = new File(saved.getParentFile(), "work_1");
        FileUtil.writeStringToFile("not a story", lost.getPath());
        MainActivity main = myWorks(R.id.bt_story);
        MyStoryFragment story = (MyStoryFragment) main.storyFragmentList.get(0);
        RecyclerView grid = list(main, 0, R.id.content_recycle);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The lost entry's position is taken from story.results rather than assumed, because the
        // list order of the two files is not fixed by this test.
        click(grid.getChildAt(story.results.indexOf(lost.getName())));
        assertEquals("The story is lost", ShadowToast.getTextOfLatestToast());
        // After the toast the lost entry is removed, which leaves the saved story as the only
        // item, at position 0.
        assertEquals(1, grid.getAdapter().getItemCount());
        click(grid.getChildAt(0));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull("a tap after a lost story still opens a story", opened);
        assertEquals(saved.getAbsolutePath(), opened.getStringExtra("templatePath"));
    }

    @Test
    public void feedPreviewPagesThroughTheWorksAndEditsTheOneShown() throws Exception {
        // Two feed works are saved in group FEED, the older one from template 0 and the newer one
        // from template 1.
        File older = saveWork(template(0, "FEED"), photo("red.png", 120, 80, Color.RED));
        File newer = saveWork(template(1, "FEED"), photo("blue.png", 80, 80, Color.BLUE));
        MainActivity main = myWorks(R.id.bt_feed);
        MyFeedFragment feed = (MyFeedFragment) main.storyFragmentList.get(1);
        // The feed list is newest first, so the newer work is at index 0.
        assertEquals(newer.getName(), feed.feeds.get(0));
        assertEquals(older.getName(), feed.feeds.get(1));

        click(main.findViewById(R.id.bt_preview));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PreviewFeedActivity.class.getName(), started.intent.getComponent().getClassName());
        PreviewFeedActivity preview = start(PreviewFeedActivity.class, started.intent);
        TextView index = preview.findViewById(R.id.tv_works_index);
        // The preview opens on the first feed work and shows its position as 1/2.
        assertEquals("1/2", index.getText().toString());
        View page = preview.getWindow().getDecorView();
        // The tap at three quarters of the width and half the height lands in the right half,
        // which steps to the second work, the older one.
        tapAt(preview, page.getWidth() * 0.75f, page.getHeight() / 2f); // the right half: next
        assertEquals("2/2", index.getText().toString());
        click(preview.findViewById(R.id.bt_works_edit));
        assertTrue(preview.isFinishing());
        // Edit finishes the preview with RESULT_OK, handing the shown work back to the home
        // screen.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The result is delivered to the home activity by hand. In response it starts the editor
        // on the work that was shown, the older one, in group FEED.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(older.getAbsolutePath(), opened.getStringExtra("templatePath"));
        assertEquals("FEED", opened.getStringExtra("templateGroup"));
    }
}
