package com.talrivo.photocollage;

import com.talrivo.photocollage.activity.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTextTest {
    @Test
    public void opens() {
        EditActivity edit = EditorJobs.open();
        System.out.println("OPEN " + edit.isFinishing());
    }
}
