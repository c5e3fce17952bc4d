/*
 * Stand-in for the autocomplete library's entry point, which no registry here serves: it watches
 * an EditText and, as its policy says, shows a popup under it with the presenter's view, hands
 * the presenter the query, and closes the popup again.
 */
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.PopupWindow;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Autocomplete implements TextWatcher {

    private final EditText source;
    private final AutocompletePresenter presenter;
    private final AutocompleteCallback callback;
    private final AutocompletePolicy policy;
    private final PopupWindow popup;
    /** Set while the callback handles a pick, so its own edits of the text start no query. */
    private boolean picking;

    private Autocomplete(Builder builder) {
        source = builder.source;
        presenter = builder.presenter;
        callback = builder.callback;
        policy = builder.policy;
        presenter.autocomplete = this;

        AutocompletePresenter.PopupDimensions dimensions = presenter.getPopupDimensions();
        popup = new PopupWindow(presenter.getView(), dimensions.width, dimensions.height);
        popup.setElevation(builder.elevation);
        popup.setBackgroundDrawable(builder.background);
        source.addTextChangedListener(this);
    }

    public static Builder on(EditText source) {
        return new Builder(source);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (picking) return;
        int cursor = source.getSelectionEnd();
        if (policy.shouldShowPopup(s, cursor)) {
            if (!popup.isShowing()) {
                popup.showAsDropDown(source);
                if (callback != null) callback.onPopupVisibilityChanged(true);
            }
            presenter.onQuery(policy.getQuery(s));
        } else if (popup.isShowing() && policy.shouldDismissPopup(s, cursor)) {
            dismissPopup();
        }
    }

    void onItemClicked(Object item) {
        if (callback == null) return;
        picking = true;
        try {
            if (callback.onPopupItemClicked(source.getText(), item)) {
                dismissPopup();
            }
        } finally {
            picking = false;
        }
    }

    private void dismissPopup() {
        if (!popup.isShowing()) return;
        popup.dismiss();
        policy.onDismiss(source.getText());
        if (callback != null) callback.onPopupVisibilityChanged(false);
    }

    public static final class Builder {
        private final EditText source;
        private float elevation;
        private Drawable background;
        private AutocompletePresenter presenter;
        private AutocompleteCallback callback;
        private AutocompletePolicy policy;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder with(AutocompletePresenter presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder with(AutocompleteCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder with(AutocompletePolicy policy) {
            this.policy = policy;
            return this;
        }

        /**
         * Nothing is checked here, so a missing presenter fails with a NullPointerException in the
         * constructor and a missing policy fails at the first text change, unlike the library,
         * whose build throws for a missing presenter and falls back to a simple policy when none
         * is given.
         */
        public Autocomplete build() {
            return new Autocomplete(this);
        }
    }
}
