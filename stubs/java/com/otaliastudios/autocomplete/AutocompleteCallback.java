/*
 * Stand-in for the autocomplete library's callback interface, which no registry here serves.
 */
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {

    /**
     * Called when a popup item is picked; returning true closes the popup.
     */
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
