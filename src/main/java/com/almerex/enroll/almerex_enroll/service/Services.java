/*
 * Each call runs its network request synchronously, so callers such as RegisterPresenter invoke it
 * from a background task. All three methods follow one pattern: put the parameters into an
 * HttpParameter, POST to the configured endpoint plus a fixed path, and parse the JSON body with
 * Gson into the matching model.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.content.Context;

import com.google.gson.Gson;
import com.almerex.enroll.almerex_enroll.model.RegisterInfoModel;
import com.almerex.enroll.almerex_enroll.model.RegisterListModel;
import com.almerex.enroll.almerex_enroll.model.UpdateRegisterModel;

public class Services {

    public Context context;

    public Services(Context mContext){
        context = mContext;
    }

    /**
     * Sends email and qr_code and returns the parsed registration, or null when there is no usable
     * body or it fails to parse.
     */
    public RegisterInfoModel request_register(String email, String qr_code){


        HttpRequest httpRequest = new HttpRequest();
        HttpParameter httpParams = new HttpParameter();
        httpParams.setParam(Parameters.email, email);
        httpParams.setParam(Parameters.qr_code, qr_code);

        String response;
        response = httpRequest.Request(URLRequest.getEndpoint(context) + URLRequest.REGISTER_GETDATA, httpParams, HttpRequest.POST);

        RegisterInfoModel mInfo;
        // A null, empty or literal "null" body counts as failure; an empty body arises, for
        // example, when the endpoint is neither an http nor an https URL.
        if(response != null && !response.equals("null") && !response.equals("")){

            try {
                mInfo = new Gson().fromJson(response, RegisterInfoModel.class);
            }
            catch(Exception e){
                e.printStackTrace();
                mInfo  = null;
            }

        }else{
            mInfo  = null;
        }


        return mInfo;
    }

    /**
     * The keyword is the typed autocomplete text, and company_code comes from the caller,
     * RegisterPresenter passing the stored one.
     */
    public RegisterListModel request_register_list(String keyword, String company_code){


        HttpRequest httpRequest = new HttpRequest();
        HttpParameter httpParams = new HttpParameter();
        httpParams.setParam(Parameters.keyword, keyword);
        httpParams.setParam(Parameters.company_code, company_code);

        String response;
        response = httpRequest.Request(URLRequest.getEndpoint(context) + URLRequest.REGISTER_GETDATALIST, httpParams, HttpRequest.POST);

        RegisterListModel mInfo;
        if(response != null && !response.equals("null") && !response.equals("")){

            try {
                mInfo = new Gson().fromJson(response, RegisterListModel.class);
            }
            catch(Exception e){
                e.printStackTrace();
                mInfo  = null;
            }

        }else{
            mInfo  = null;
        }


        return mInfo;
    }

    /**
     * Posts only the register_id; on success the model carries the server's modified date.
     */
    public UpdateRegisterModel update_register(String register_id){


        HttpRequest httpRequest = new HttpRequest();
        HttpParameter httpParams = new HttpParameter();

        httpParams.setParam(Parameters.register_id, register_id);

        String response;
        response = httpRequest.Request(URLRequest.getEndpoint(context) + URLRequest.REGISTER_UPDATEREGISTER, httpParams, HttpRequest.POST);

        UpdateRegisterModel mInfo;
        if(response != null && !response.equals("null") && !response.equals("")){

            try {
                mInfo = new Gson().fromJson(response, UpdateRegisterModel.class);
            }
            catch(Exception e){
                e.printStackTrace();
                mInfo  = null;
            }

        }else{
            mInfo  = null;
        }


        return mInfo;
    }

}
