package com.almerex.enroll.almerex_enroll.service;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Form fields of one request, kept in the order they are set.
 */
public class HttpParameter {

    private List<NameValuePair> params = new ArrayList<>();

    public void setParam(String name, String value) {
        // Setting a name twice keeps both pairs; nothing is replaced.
        params.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getParamSet() {
        return params;
    }

    /**
     * The UTF-8 form-encoded body, "name=value&name=value".
     */
    public String getParamAsQuery() {
        // Spaces become "+" and reserved characters become percent escapes, e.g. "a b&c" gives
        // "a+b%26c".
        return URLEncodedUtils.format(params, "UTF-8");
    }
}
