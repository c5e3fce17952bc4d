/*
 * Stand-in for the autocomplete library's policy interface, which no registry here serves: it
 * decides from the field's text when the popup opens and closes, and what the query is.
 */
package com.otaliastudios.autocomplete;

import android.text.Spannable;

public interface AutocompletePolicy {

    boolean shouldShowPopup(Spannable text, int cursorPos);

    boolean shouldDismissPopup(Spannable text, int cursorPos);

    CharSequence getQuery(Spannable text);

    void onDismiss(Spannable text);
}
