/*
 * Row-list abstraction: receives an adapter, exposes its view and toggles visibility.
 */
package com.solrafen.norranex.ui.view.MultilineEntry;

import android.view.View;

public interface SubViewImpl {
    void setAdapter(ItemAdapter adapter);

    View getView();

    void setVisibility(int visibility);
}
