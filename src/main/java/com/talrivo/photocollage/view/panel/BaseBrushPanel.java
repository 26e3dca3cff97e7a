/*
 * Base for brush panels, adding a brush edit callback for subclasses.
 */
package com.talrivo.photocollage.view.panel;

import com.talrivo.photocollage.listener.BrushEditCallback;

public class BaseBrushPanel extends BasePanel {

    protected BrushEditCallback callback;
}
