/*
 * Runs a caller-supplied OnTaskExecute on an AsyncTask: onTaskStart on the UI thread before the
 * work, onTaskProcess on a background thread, and onTaskComplete with its result back on the UI
 * thread. An optional progress dialog brackets the work, and connect checks connectivity first,
 * showing an offline alert instead of running.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.almerex.enroll.almerex_enroll.R;

public class ServiceListener extends AsyncTask<String, Void, Object> {

    /**
     * Created only in onPreExecute when isDialog is true, so setMessage and the dismiss work only
     * after that.
     */
    private ProgressDialog dialog;
    private Context context;
    private OnTaskExecute mOnTaskExecute;
    public boolean checkInternet = true;
    boolean isDialog = true;

    public ServiceListener(Context context) {

        this.context = context;
    }

    public void checkInternet(boolean isCheck) {
        checkInternet = isCheck;
    }

    public void setDialog(boolean isDialog) {
        this.isDialog = isDialog;
    }

    public void setMessage(String msg) {
        dialog.setMessage(msg);
    }

    @Override
    protected void onPreExecute() {
        if (isDialog) {

            dialog = new ProgressDialog(context);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.show();
        }

        if (mOnTaskExecute != null) {
            mOnTaskExecute.onTaskStart();
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        // With no listener the task does nothing and completes with null.
        return mOnTaskExecute != null ? mOnTaskExecute.onTaskProcess() : null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (isDialog) {
            dialog.dismiss();
        }
        if(mOnTaskExecute != null){
            mOnTaskExecute.onTaskComplete(result);
        }
    }

    public void connect(String url) {
        // When offline the task is not executed, so no callback runs; checkInternet is then
        // cleared, so a later connect on this same instance skips the check and executes.
        if (checkInternet && !CheckOnline.check(context)) {
            new DialogCreate(context).Alert(context.getString(R.string.internet_offline), APPConfig.TITLE_ALERT_NO_NETWORK);

            checkInternet = false;
        }else {
            // A null url runs the task with no parameters; otherwise the url is only passed
            // through to doInBackground, which ignores it.
            if(url == null)
               execute();
            else
                execute(url);
        }
    }

    public void setTaskListener(OnTaskExecute listener){
        mOnTaskExecute = listener;
    }

    public interface OnTaskExecute{
        void onTaskStart();
        Object onTaskProcess();
        void onTaskComplete(Object result);
    }

    public void showAlert(String msg) {
        new DialogCreate(context).Alert(msg);
    }

    public void showAlert(String msg, DialogInterface.OnClickListener onClick) {

        if (onClick != null)
            new DialogCreate(context).Alert(msg, "OK", onClick);
        else
            new DialogCreate(context).Alert(msg);
    }

    public void showAlertTimeOut(DialogInterface.OnClickListener onClick) {
        if (onClick != null)
            new DialogCreate(context).Alert("Time out.", "OK", onClick);
        else
            new DialogCreate(context).Alert("Time out.");
    }
}
