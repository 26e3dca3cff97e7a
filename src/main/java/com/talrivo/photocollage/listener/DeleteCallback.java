/*
 * Callback that reports a finished delete and a click on the item at a given position.
 */
package com.talrivo.photocollage.listener;

public interface DeleteCallback {

    void onDeleteComplete();


    void onItemClick(int position);
}
