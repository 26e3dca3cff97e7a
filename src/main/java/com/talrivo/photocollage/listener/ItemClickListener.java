/*
 * Listener that receives a clicked position together with its ItemType.
 */
package com.talrivo.photocollage.listener;

import com.talrivo.photocollage.bean.ItemType;

public interface ItemClickListener {

    void itemClick(int position, ItemType type);
}
