/*
 * Mutable holder for a short error-type text and a list of video resolution strings.
 */
package com.talrivo.photocollage.errorfeedback;

import java.util.ArrayList;
import java.util.List;

public class Ext {

    public String errorType = ""; // 用于记录错误类型的简单描述
    public List<String> videoRes = new ArrayList<>();  /* 视频的分辨率信息 */

}
