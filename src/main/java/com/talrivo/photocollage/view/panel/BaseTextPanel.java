/*
 * Base for text panels, adding a text edit callback for subclasses.
 */
package com.talrivo.photocollage.view.panel;

import com.talrivo.photocollage.listener.TextEditCallback;

public class BaseTextPanel extends BasePanel {

    protected TextEditCallback callback;
}
