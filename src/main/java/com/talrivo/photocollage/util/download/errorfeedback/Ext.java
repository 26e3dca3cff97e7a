/*
 * Plain data holder for `caller` and `failCodec` strings plus `decoder` and `encoder` lists, which
 * start empty.
 */
package com.talrivo.photocollage.util.download.errorfeedback;

import java.util.ArrayList;
import java.util.List;

public class Ext {
    public String caller;
    public String failCodec;

    public List<String> decoder = new ArrayList<>();
    public List<String> encoder = new ArrayList<>();
}
