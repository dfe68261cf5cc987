package com.hm750.www.heima.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hm750.www.heima.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Sends the requests of ApiRequests through one Volley queue and parses each reply into its model
 * with Gson. Every parsed reply reaches the listener on the main thread, whatever its ret; a network
 * failure or a reply that is not the model reaches the error listener.
 */
public class VolleyManager {

    private static VolleyManager instance;

    private static final Gson gson = new Gson();

    private RequestQueue requestQueue;

    private VolleyManager() {
    }

    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    // 第一次请求时才创建队列, BaseApplication.onCreate 已设置 appContext
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(BaseApplication.appContext);
        }
        return requestQueue;
    }

    public <T> void getJson(String tag, String url, Class<T> clazz, Response.Listener<T> listener,
                            Response.ErrorListener errorListener) {
        add(tag, new GsonRequest<>(Request.Method.GET, url, null, clazz, listener, errorListener));
    }

    public <T> void postJson(String tag, Map<String, String> params, String url, Class<T> clazz,
                             Response.Listener<T> listener, Response.ErrorListener errorListener) {
        add(tag, new GsonRequest<>(Request.Method.POST, url, params, clazz, listener, errorListener));
    }

    private void add(String tag, GsonRequest<?> request) {
        // Tags are shared by several screens and never used to cancel, so nothing is cancelled here.
        request.setTag(tag);
        // Lists are paged by POST on one url and refreshed by pulling down: always ask the server.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * Parses the reply (UTF-8 unless the server names another charset) on Volley's thread. POST
     * params go out as form fields.
     */
    private static class GsonRequest<T> extends Request<T> {

        private final Map<String, String> params;

        private final Class<T> clazz;

        private final Response.Listener<T> listener;

        GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz,
                    Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.clazz = clazz;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return params;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T model = gson.fromJson(json, clazz);
                if (model == null) {  // 空的返回
                    return Response.error(new ParseError(response));
                }
                return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonParseException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.onResponse(response);
        }
    }
}
