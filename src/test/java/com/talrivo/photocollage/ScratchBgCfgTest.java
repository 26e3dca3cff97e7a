package com.talrivo.photocollage;

import org.junit.Before;
import com.talrivo.photocollage.util.FileUtil;
import org.robolectric.RuntimeEnvironment;
import java.io.File;

public class ScratchBgCfgTest extends EditorBackgroundFilterTest {
    @Before
    public void cfg() throws Exception {
        String json = "[{\"category\":\"Album\",\"backgrounds\":[]},{\"category\":\"BgColor\",\"backgrounds\":[]},"
          + "{\"category\":\"Simple\",\"thumbnail\":\"bg_sky.png\",\"backgrounds\":[{\"fileName\":\"bg_sky.png\",\"thumbnail\":\"bg_sky.png\",\"group\":\"Simple\",\"free\":true},{\"fileName\":\"bg_sand.png\",\"group\":\"Simple\",\"free\":true}]},"
          + "{\"category\":\"Premium\",\"thumbnail\":\"bg_night.png\",\"isNew\":true,\"backgrounds\":[{\"fileName\":\"bg_night.png\",\"thumbnail\":\"bg_night.png\",\"group\":\"Premium\",\"free\":false}]}]";
        TestServer.newConfigManager();
        FileUtil.writeStringToFile(json, new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/backgrounds.json").getPath());
    }
}
