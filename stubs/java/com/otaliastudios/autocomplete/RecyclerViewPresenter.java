/*
 * Stand-in for the autocomplete library's list presenter, which no registry here serves: its view
 * is a RecyclerView showing the adapter that the subclass makes.
 */
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewPresenter<T> extends AutocompletePresenter<T> {

    public RecyclerViewPresenter(Context context) {
        super(context);
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();

    @Override
    protected View getView() {
        // No layout manager is set, so no rows show, unlike the library's list presenter.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(instantiateAdapter());
        return recyclerView;
    }
}
