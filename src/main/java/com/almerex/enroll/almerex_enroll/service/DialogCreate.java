/*
 * Wraps Android dialogs for one context: a single progress dialog, kept in a field and reused by
 * every DialogShow call until DialogDismiss hides it, and a set of alert builders that each build
 * and show a fresh non-cancelable alert. Callers pass the button listeners; a null listener leaves
 * a button that just closes the alert.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.almerex.enroll.almerex_enroll.R;

public class DialogCreate {

    Context context;
    /**
     * Created once in the constructor, so each show call reconfigures and reshows this same dialog
     * rather than stacking new ones.
     */
    ProgressDialog dialog;

    public DialogCreate(Context con)
    {
        context = con;
        dialog = new ProgressDialog(context);
    }

    public void DialogShow()
    {
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.show();
    }

    public void DialogShow(String title, String desc)
    {
        dialog.setTitle(title);
        dialog.setMessage(desc);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Only the message changes, so the title and cancelable setting stay as earlier calls left
     * them.
     */
    public void DialogShow(String desc)
    {
        dialog.setMessage(desc);
        dialog.show();
    }

    /**
     * Checks isShowing first, so calling this when no dialog is up does nothing.
     */
    public void DialogDismiss()
    {
        if(dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Non-cancelable, so back or an outside tap won't close it; only the OK button does.
     */
    public void Alert(CharSequence mess, CharSequence title)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setMessage(mess);
        alert.setNegativeButton("OK", null);
        alert.show();
    }

    public void Alert(CharSequence mess)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage(mess);
        alert.setNegativeButton("OK", null);
        alert.show();
    }

    /**
     * Titled with the app name resource; the button label and its handler come from the caller.
     */
    public void Alert(CharSequence mess, CharSequence sBT, DialogInterface.OnClickListener listerner)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.app_name);
        alert.setCancelable(false);
        alert.setMessage(mess);
        alert.setNegativeButton(sBT, listerner);
        alert.show();
    }

    public void AlertWithoutTitle(CharSequence mess, CharSequence sBT, DialogInterface.OnClickListener listerner)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage(mess);
        alert.setNegativeButton(sBT, listerner);
        alert.show();
    }

    public void AlertLogout(CharSequence mess, CharSequence sBT, DialogInterface.OnClickListener listerner)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage(mess);
        alert.setNegativeButton(sBT, listerner);

        alert.show();
    }

    /**
     * Left maps to the negative button and right to the positive one, so they sit where the
     * platform places those roles.
     */
    public void alert2Button(
            String aDialogTitle
            , String aDialogMessage
            , String aLeftButton
            , String aRightButton
            , DialogInterface.OnClickListener aLeftButtonOnClickListener
            , DialogInterface.OnClickListener aRightButtonOnClickListener
    )
    {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

        alertDialog2.setTitle(aDialogTitle);
        alertDialog2.setMessage(aDialogMessage);
        alertDialog2.setNegativeButton(aLeftButton, aLeftButtonOnClickListener);
        alertDialog2.setPositiveButton(aRightButton, aRightButtonOnClickListener);
        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }

    /**
     * Same shape as the three-argument Alert but with a fixed "Update App" title.
     */
    public void Alert2(CharSequence mess, CharSequence sBT, DialogInterface.OnClickListener listerner)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Update App");
        alert.setCancelable(false);
        alert.setMessage(mess);
        alert.setNegativeButton(sBT, listerner);
        alert.show();
    }

    public void alert2Button2(
            String aDialogTitle
            , String aDialogMessage
            , String aLeftButton
            , String aRightButton
            , DialogInterface.OnClickListener aLeftButtonOnClickListener
            , DialogInterface.OnClickListener aRightButtonOnClickListener
    )
    {
        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(context);

        alertDialog2.setTitle(aDialogTitle);
        alertDialog2.setMessage(aDialogMessage);
        alertDialog2.setNegativeButton(aLeftButton, aLeftButtonOnClickListener);
        alertDialog2.setPositiveButton(aRightButton, aRightButtonOnClickListener);
        alertDialog2.setCancelable(false);
        alertDialog2.show();
    }

    /**
     * The gravity is set after show because the message view exists only once the dialog has been
     * shown.
     */
    public void Alert_Center(CharSequence mess)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setCancelable(false);
        alert.setMessage(mess);
        alert.setNegativeButton("Yes", null);
        AlertDialog dialog = alert.show();
        // Relies on the platform message view id; setGravity assumes it is found.
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

}
