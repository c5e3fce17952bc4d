package com.almerex.enroll.almerex_enroll.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The name and email labels of the ticket screen, inflated from activity_print_ticket.
 */
public class TextViewDtacCustom extends TextView {

    /**
     * Inflating from a layout needs this (Context, AttributeSet) constructor; without it inflation
     * fails.
     */
    public TextViewDtacCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
