package com.mivevik.vda.adapter;

/**
 * Receives the downloads drawer's row actions. type 1 is a downloaded video (action 0 play,
 * 1 rename, 2 share, 3 delete), type 2 a download in progress (0 copy its link, 1 delete,
 * 2 restart).
 */
public interface OnItemActionListener {
    void onItemAction(int action, int position, int type);
}
