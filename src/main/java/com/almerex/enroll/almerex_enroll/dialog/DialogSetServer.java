/*
 * Shows a dialog, which the user cannot cancel, for picking the Demo or Production server and
 * saves the pick. The constructor reads the stored flag from SharedPref, adds one radio button per
 * entry of items_server and checks the stored one. A change listener keeps select_server equal to
 * the checked button's tag. Tapping OK writes select_server back through SetIsProduction, hands it
 * to the listener set with setDialogDismissListener, empties the radio group and dismisses.
 */
package com.almerex.enroll.almerex_enroll.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.almerex.enroll.almerex_enroll.R;
import com.almerex.enroll.almerex_enroll.helper.SharedPref;

public class DialogSetServer extends Dialog implements View.OnClickListener {

    private Context mContext;
    private RadioGroup rgServer;
    private Button btOK;
    private SharedPref pref;
    /**
     * An entry's index is both its button tag and the value stored and reported: 1 ("Production")
     * maps to IsProduction() true and 0 ("Demo") to false.
     */
    private final String[] items_server = new String[]{"Demo", "Production"};
    private int default_server = 1;
    private int select_server = 0;
    private OnDialogDismissListener mOnDismissListener;

    public DialogSetServer(Context context) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_setserver);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        // Back presses and outside taps don't close the dialog, so OK is the user's only way out
        // and the choice is always saved.
        setCancelable(false);

        pref = new SharedPref(mContext);

        rgServer = findViewById(R.id.rgServer);
        btOK = findViewById(R.id.btOK);
        btOK.setOnClickListener(this);

        rgServer.removeAllViewsInLayout();
        // For example, a stored true gives 1, so the "Production" button starts checked and
        // select_server starts at 1.
        default_server = pref.IsProduction() ? 1 : 0;
        select_server = default_server;
        for (int i = 0; i < items_server.length; i++) {
            RadioButton rb = new RadioButton(mContext);
            rb.setText(items_server[i]);
            rb.setTextColor(Color.BLACK);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            rb.setGravity(Gravity.CENTER_VERTICAL);
            rb.setTag(i);
            rgServer.addView(rb);
            if (i == default_server) {
                rgServer.check(rb.getId());
            }
        }

        // The listener is attached after the loop, so the initial check never passes through it;
        // select_server was already set from default_server.
        rgServer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton rb = radioGroup.findViewById(checkedId);
                select_server = (int) rb.getTag();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btOK)) {
            if (select_server == 1) {
                pref.SetIsProduction(true);
            } else {
                pref.SetIsProduction(false);
            }
            // The listener is called without a null check, so setDialogDismissListener must be
            // called before the user can tap OK.
            mOnDismissListener.onDismiss(select_server);
            rgServer.removeAllViewsInLayout();
            rgServer.removeAllViews();
            for (int i = 0; i < rgServer.getChildCount(); i++) {
                rgServer.removeViewAt(i);
            }
            rgServer = null;
            dismiss();
        }
    }

    public interface OnDialogDismissListener {
        void onDismiss(int server);
    }

    public void setDialogDismissListener(OnDialogDismissListener listener) {
        this.mOnDismissListener = listener;
    }
}
