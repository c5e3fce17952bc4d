package com.almerex.enroll.almerex_enroll.service;

import android.text.Spannable;

import com.otaliastudios.autocomplete.AutocompletePolicy;

/**
 * Autocomplete policy that treats the whole field as the query and only shows suggestions once
 * three characters are typed.
 */
public class AutoEditTextPolicy implements AutocompletePolicy {

    @Override public boolean shouldShowPopup(Spannable text, int cursorPos) {
        return text.length() >= 3; // start suggesting from three characters
    }

    /**
     * Exactly the inverse of shouldShowPopup, so the popup never stays open on fewer than three
     * characters.
     */
    @Override public boolean shouldDismissPopup(Spannable text, int cursorPos) {
        return text.length() < 3; // stop suggesting below three characters
    }

    @Override public CharSequence getQuery(Spannable text) {
        return text; // the whole text is the query
    }

    @Override public void onDismiss(Spannable text) {

    }
}
