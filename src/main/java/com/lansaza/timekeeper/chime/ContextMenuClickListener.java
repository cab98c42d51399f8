package com.lansaza.timekeeper.chime;

import android.view.MenuItem;

/**
 * Hands a voice's context-menu click to the voice list, also when the list is shown as a dialog.
 */
public class ContextMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final ChimeVoicesFragment fragment;

    public ContextMenuClickListener(ChimeVoicesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
