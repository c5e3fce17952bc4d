/*
 * Sends form parameters by POST and returns the response body as a string, or null on failure.
 * Request picks the transport from the URL scheme: HTTPS goes through HttpsURLConnection with a
 * TLS context built from the platform's default trust store, plain HTTP through the Apache
 * DefaultHttpClient. Both paths log the outgoing URL with its query string and the raw response
 * through WriteLog. isJSONformatted is a static helper for a quick shape check on a body.
 */
package com.almerex.enroll.almerex_enroll.service;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    public static String GET = "GET";
    public static String POST = "POST";
    public static String POSTFILE = "POSTFILE";
    String TAGREQUEST = "HttpRequest : Request";
    String TAGRESPONSE = "HttpRequest : Response";

    public String Request(String url, HttpParameter httpParam, String type){
        String response = null;
        if(type.equals(POST)){
            if(url.indexOf("https") == 0) {
                response = httpsQuery(url, httpParam);
            }
            else if(url.indexOf("http") == 0) {
                response = httpQuery(url, httpParam);
            }
            else {
                response = "";
            }
        }
        else if(type.equals(GET)){
            response = null;
        }

        return response;
    }

    private String httpQuery(String urlPost, HttpParameter httpParam) {

        String responseText;
        try
        {
            // A null parameter set is replaced by an empty one so the form body is still built.
            if(httpParam == null){
                httpParam = new HttpParameter();
            }
            HttpPost httppost = new HttpPost(urlPost);
            httppost.setEntity(new UrlEncodedFormEntity(httpParam.getParamSet(), "UTF-8"));

            String paramRequest = httpParam.getParamAsQuery();
            WriteLog.LogI(TAGREQUEST, urlPost + " : " + paramRequest);
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            responseText = EntityUtils.toString(response.getEntity());
            WriteLog.LogI(TAGRESPONSE, responseText);

        } catch (Exception e) {
            responseText = null;
        }
        return responseText;
    }

    @SuppressLint("TrulyRandom")
    private String httpsQuery(String urlPost, HttpParameter httpParam) {

        URL url;
        HttpsURLConnection httpsConn = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;

        String output = "";

        try {

            String paramStr;
            String lineString;

            SSLContext sc;
            final TrustManager[] LTrustManagers = buildTrustManager();
            sc = SSLContext.getInstance("TLS");
            sc.init(null, LTrustManagers, new SecureRandom());
            // This sets the default factory for every HttpsURLConnection in the process, not just
            // this one, and it is redone on each call.
            HttpsURLConnection .setDefaultSSLSocketFactory(sc.getSocketFactory());

            url = new URL(urlPost);
            httpsConn = (HttpsURLConnection) url.openConnection();
            // Read timeout is 100 seconds and connect timeout 15 seconds; hitting either lands in
            // the catch and returns null.
            httpsConn.setReadTimeout(100000);
            httpsConn.setConnectTimeout(15000);
            httpsConn.setRequestMethod("POST");
            httpsConn.setDoInput(true);
            httpsConn.setDoOutput(true);

            if (httpParam == null) {
                httpParam = new HttpParameter();
            }

            paramStr = httpParam.getParamAsQuery();
            WriteLog.LogI(TAGREQUEST, urlPost + " : " + paramStr);
            writer = new BufferedWriter(new OutputStreamWriter(httpsConn.getOutputStream(), "UTF-8"));
            writer.write(paramStr);
            writer.close();

            httpsConn.connect();

            int status = httpsConn.getResponseCode();

            WriteLog.LogE("STATUS", String.valueOf(status));

            // For error statuses getInputStream throws, so a 4xx or 5xx response ends as null
            // rather than as an error body.
            reader = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));

            // Lines are joined with no separator, so line breaks in the body are dropped.
            while ((lineString = reader.readLine()) != null) {
                output += lineString;
            }

            WriteLog.LogI(TAGRESPONSE, output);

            reader.close();
            httpsConn.disconnect();

        } catch (Exception e) {
            WriteLog.LogE("HttpsRequest", e.getMessage());
            output = null;
            e.printStackTrace();
        } finally {

            if (httpsConn != null) {
                httpsConn.disconnect();
            }

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return output;
    }

    // Trust managers backed by the platform's default trust store
    private TrustManager[] buildTrustManager() throws GeneralSecurityException {

        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        return trustManagerFactory.getTrustManagers();

    }

    /**
     * Requires a non-empty string bracketed by braces or by square brackets: "{}" and "[1]" pass,
     * "[1" and " {}" fail. The contents between the brackets are not parsed.
     */
    public static boolean isJSONformatted(String str) {
        return (!TextUtils.isEmpty(str) && (str.startsWith("{") && str.endsWith("}") ||str.startsWith("[") && str.endsWith("]")));
    }
}
