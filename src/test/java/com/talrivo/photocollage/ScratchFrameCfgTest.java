package com.talrivo.photocollage;

import org.junit.Before;
import com.talrivo.photocollage.util.FileUtil;
import org.robolectric.RuntimeEnvironment;
import java.io.File;

public class ScratchFrameCfgTest extends EditorFrameDoodleTest {
    @Before
    public void cfg() throws Exception {
        String json = "[{\"category\":\"none\",\"isNew\":false,\"frames\":[]},{\"category\":\"Basic\",\"thumbnail\":\"frame_circle.png\",\"isNew\":false,\"frames\":["
          + "{\"frameName\":\"frame_circle.png\",\"frameGroup\":\"Basic\",\"decoration\":\"\",\"thumbnail\":\"frame_circle.png\",\"isVip\":false,\"constraints\":{\"width\":{\"percentage\":0.6,\"constant\":0},\"height\":{\"percentage\":0.3375,\"constant\":0}},\"mediaElements\":[{\"maskName\":\"mask_circle.png\",\"constraints\":{\"left\":{\"percentage\":0,\"constant\":0},\"top\":{\"percentage\":0,\"constant\":0},\"width\":{\"percentage\":1,\"constant\":0},\"height\":{\"percentage\":1,\"constant\":0}}}]},"
          + "{\"frameName\":\"frame_ins.png\",\"frameGroup\":\"Basic\",\"decoration\":\"deco_border.png\",\"thumbnail\":\"frame_circle.png\",\"isVip\":false,\"isInstagram\":true,\"constraints\":{\"width\":{\"percentage\":0.6,\"constant\":0},\"height\":{\"percentage\":0.3375,\"constant\":0}},\"mediaElements\":[{\"constraints\":{\"left\":{\"percentage\":0,\"constant\":0},\"top\":{\"percentage\":0,\"constant\":0},\"width\":{\"percentage\":1,\"constant\":0},\"height\":{\"percentage\":1,\"constant\":0}}}]}"
          + "]}]";
        TestServer.newConfigManager();
        FileUtil.writeStringToFile(json, new File(RuntimeEnvironment.getApplication().getFilesDir(), "config/frames.json").getPath());
    }
}
