package com.talrivo.photocollage.activity;

import com.talrivo.photocollage.util.FileUtil;

/**
 * PreviewActivity over the saved feed works. The "selectPos" it hands back indexes
 * MyFeedFragment's list, which is sorted the same way.
 */
public class PreviewFeedActivity extends PreviewActivity {

    @Override
    protected String getWorkDir() {
        return FileUtil.mStoryFeedPath;
    }
}
