/*
 * Wraps Volley so that callers get results as Android Messages. doPost and doGet each queue one
 * request on BaseApplication.mRequestQueue, and when it finishes they send a single Message to the
 * caller's Handler. msg.arg1 holds a status code, msg.arg2 the caller's requestCode on success,
 * and msg.obj the response JSONObject when one was parsed. The queue must exist before either
 * method is called.
 */
package com.renrifen.driving.personal.edition.http;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrifen.driving.personal.edition.base.BaseApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley网络请求
 */
public class VolleyService {

    private static final String TAG = "VolleyService";

    private static final String CHARSET = "UTF-8";
    private static HttpClient customerHttpClient;
    /**
     * These codes go in msg.arg1. In doPost, SUCCESS means the server's status field was 0; doGet
     * sets SUCCESS for any response that is delivered.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int ERROER = 3;// 请求错误
    public static final int JSONEXCEPTION = 4;// json异常错误


    // 以post请求方式请求数据
    public static void doPost(final String url, List<NameValuePair> params,
                              final Handler handler,final int requestCode) {
        // One Message is obtained for each call, already targeted at handler; each listener path
        // below fills it and sends it once.
        final Message msg = handler.obtainMessage();

        // Duplicate names collapse to one key with the last value kept, e.g. [a=1, a=2] posts a=2.
        final Map<String, String> map = new HashMap<>();
        Log.i(url, params.toString());
        for (NameValuePair nameValuePair : params){
            map.put(nameValuePair.getName(), nameValuePair.getValue());
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(url, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int flag ;
                    // "ret" takes precedence over "code". {"ret":0} and {"code":0} succeed, while
                    // {"ret":1,"code":0} fails because ret is read first.
                    if(jsonObject.has("ret")){

                        flag = jsonObject.getInt("ret");

                    }else {

                        // With neither key present, getInt throws JSONException, so the caller
                        // gets JSONEXCEPTION and msg.obj stays null; a reply that is not a JSON
                        // object ends the same way.
                        flag = jsonObject.getInt("code");

                    }
                    if (flag == 0) {

                        msg.arg1 = SUCCESS;
                        msg.arg2 = requestCode;
                        msg.obj = jsonObject;

                    } else {
                        // The JSON is kept so a caller can read the server's reply, but arg2 is
                        // not set and stays 0.
                        msg.arg1 = FAIL;
                        msg.obj = jsonObject;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.arg1 = JSONEXCEPTION;
                }

                handler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("onErrorResponse", error.getMessage(), error);
                // Timeouts, connection failures and HTTP error statuses arrive here, and msg.obj
                // is left null.
                msg.arg1 = ERROER;
                handler.sendMessage(msg);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body.
                return map;
            }
        };

        //设置请求的超时时间和重连次数：
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Queued after the retry policy is set: each attempt waits 10 s, the retry count is
        // Volley's default, and a backoff multiplier of 1.0 keeps every retry at 10 s.
        BaseApplication.mRequestQueue.add(stringRequest);
    }


    // 以get请求方式请求数据
    public static void doGet(final String url,final Handler handler,final int requestCode) {
        Log.i(url, "==========Get===========");
        final Message msg = handler.obtainMessage();

        JSONObjectRequest jsonObjectRequest = new JSONObjectRequest(Request.Method
                .GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(url, response.toString());
                // Any delivered JSONObject counts as SUCCESS; unlike doPost, no ret or code field
                // is checked.
                msg.arg1 = SUCCESS;
                msg.arg2 = requestCode;
                msg.obj = response;
                handler.sendMessage(msg);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Only arg1 is set, so msg.obj is null and arg2 stays 0.
                msg.arg1 = ERROER;
                handler.sendMessage(msg);
            }
        });

        //设置请求的超时时间和重连次数：
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Uses the same retry scheme as doPost, but with a 5 s timeout for each attempt.
        BaseApplication.mRequestQueue.add(jsonObjectRequest);
    }

}
