/*
 * Holds the ordered touch points of a stroke, the form in which strokes are serialised.
 */
package com.talrivo.photocollage.doodle;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PathInfo {

    public List<PointF> pointFList;

    /**
     * Deep copy: each point becomes a new PointF, and a null or empty list gives an empty copy.
     */
    public PathInfo cropPathInfo() {
        PathInfo pathInfo = new PathInfo();
        pathInfo.pointFList = new ArrayList<>();
        if (pointFList != null && pointFList.size() > 0) {
            for (PointF pf : pointFList) {
                pathInfo.pointFList.add(new PointF(pf.x, pf.y));
            }
        }
        return pathInfo;
    }

}
