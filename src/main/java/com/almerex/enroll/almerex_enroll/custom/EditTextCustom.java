package com.almerex.enroll.almerex_enroll.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The lookup field of the main screen, inflated from activity_main.
 */
public class EditTextCustom extends EditText {

    /**
     * Layout inflation calls this (Context, AttributeSet) constructor, so it must stay.
     */
    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
