package com.mivevik.vda.adapter;

/**
 * Receives the web history popup's choice (0 delete, 1 share) for a child of a group.
 */
public interface HistoryActionListener {
    void onChildPopupClick(int groupPosition, int childPosition, int item);
}
