/*
 * Sends form, multipart and plain GET requests through one shared OkHttpClient and hands the
 * results back to the caller's Handler as Messages. Every request except those from doPostBdPhone
 * carries token and certnum headers read from SharedPreferencesUtil. Responses arrive on OkHttp's
 * background thread and are first parsed into Data to check the server code. When the code is not
 * one of the handled failures, the JSON is parsed again into the caller's result class and sent as
 * msg.obj, with msg.what set to the caller's value. An AUTHENTICATION_FAIL code clears stored
 * preferences and opens LoginActivity on the main thread, while md5 stands apart as a digest
 * helper.
 */
package com.welvaza.agent.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.welvaza.agent.activity.LoginActivity;
import com.welvaza.agent.bean.Data;
import com.welvaza.agent.utils.SharedPreferencesUtil;
import com.welvaza.agent.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {
    /**
     * Lazily created by getInstance under the class lock; the static request methods do not go
     * through it.
     */
    public static OkHttpUtil instance;
    /**
     * One client is shared by all requests, so its connection pool and timeouts apply everywhere:
     * 10 seconds to connect or write, and 20 seconds to read.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();


    public static OkHttpUtil getInstance() {
        synchronized (OkHttpUtil.class) {
            if (instance == null) {
                instance = new OkHttpUtil();
            }
        }
        return instance;
    }



    /**
     * Posts params as a URL-encoded form. The params map must not be null, and handler must not be
     * null on any path that sends a message. If result is null, the body is not read and the
     * handler receives a message with what set to whats and no obj.
     */
    public static <T> void doPost(final Context context, final String url, Map<String, String> params, final Class<T> result,
                                  final Handler handler, final int whats) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one form field, and the map's iteration order sets the field
        // order.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        RequestBody body = builder.build();
        // Both header values are read while the request is built, so a token stored after this
        // call does not affect this request.
        Request request = new Request.Builder().url(url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getToken())
                .addHeader("certnum",SharedPreferencesUtil.getInstance().getCerNum())
                .post(body)
                .build();
        // The enqueue call returns at once, and both callbacks run on an OkHttp worker thread, not
        // on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure the handler gets the fixed what value 10 with no obj, so a
                // caller that also passes 10 as whats cannot tell the two cases apart.
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("---------------",url);
                // isSuccessful covers status codes 200 to 299. The URL has already been logged for
                // every response that reaches this point.
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    if (result != null) {
                        String json = response.body().string();
                        Log.e("---------------",json);
                        Gson gson = new Gson();
                        Data data = gson.fromJson(json, Data.class);
                        // The body is parsed twice: once as Data only to read its code, then as
                        // the result type. Each of the four recognised codes ends the call with a
                        // toast and no message, so the handler is never told.
                        if(data.getCode().equals("AUTHENTICATION_FAIL")){
                           // Logout touches the UI: run it on the main thread
                           new Handler(Looper.getMainLooper()).post(() -> {
                           // The logout casts context to Activity, so callers must pass an
                           // Activity here; a null context skips the logout entirely.
                           if (context!= null){
                               SharedPreferencesUtil.getInstance().clear();
                               ToastUtil.show(context, ToastUtil.WARDING_TOAST, "此号已在其他设备登录");
                               context.startActivity(new Intent(context, LoginActivity.class));
                               ((Activity)context).finish();
                           }
                           });
                           return;
                        }else if (data.getCode().equals("PENDING_DENIED")){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "您的公司信息未完善");
                            return;
                        }else if (data.getCode().equals("EXCEPTION") ){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "系统繁忙");
                            return;
                        }else if (data.getCode().equals("ACCESS_DENIED") ){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "token不合法");
                            return;
                        }

                        // Reached only for codes not listed above. Here the same JSON is mapped
                        // onto the caller's result class.
                        msg.obj = gson.fromJson(json, result);
                    }
                    msg.what = whats;
                    handler.sendMessage(msg);
                }else {
                    // A status outside the 2xx range shows a toast and sends no message, so the
                    // handler is not notified.
                    ToastUtil.show(context, ToastUtil.ERROR_TOAST, "服务器太忙了,稍等一会马上回来");
                }

            }
        });

    }

    /**
     * Uses the same headers and code checks as doPost, but onFailure is empty. A null handler also
     * makes the success path skip reading the body, so in both cases nothing reaches the caller.
     */
    public static <T> void doGet(final Context context, final String url, final Class<T> result, final Handler handler, final int whats) {
        Request request = new Request.Builder()
                .addHeader("token", SharedPreferencesUtil.getInstance().getToken())
                .addHeader("certnum",SharedPreferencesUtil.getInstance().getCerNum())
                .url(url).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("---------------",url);

                if (response.isSuccessful()) {
                    // Unlike doPost, result is not checked here, so whenever a handler is present
                    // the body is always read and parsed.
                    if (handler != null) {
                        Message msg = new Message();
                        Gson gson = new Gson();
                        String json = response.body().string();
                        Log.e("---------------",json+"");


                        Data data = gson.fromJson(json, Data.class);
                        if(data.getCode().equals("AUTHENTICATION_FAIL")){
                            // Logout touches the UI: run it on the main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                            if (context!= null){
                                SharedPreferencesUtil.getInstance().clear();
                                ToastUtil.show(context, ToastUtil.WARDING_TOAST, "此号已在其他设备登录");
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((Activity)context).finish();
                            }
                            });
                            return;
                        }else if (data.getCode().equals("PENDING_DENIED")){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "您的公司信息未完善");
                            return;
                        }else if (data.getCode().equals("EXCEPTION") ){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "系统繁忙");
                            return;
                        }else if (data.getCode().equals("ACCESS_DENIED") ){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "token不合法");
                            return;
                        }

                        msg.obj = gson.fromJson(json, result);
                        msg.what = whats;
                        handler.sendMessage(msg);
                    }
                }else {
                    ToastUtil.show(context, ToastUtil.ERROR_TOAST, "服务器太忙了,稍等一会马上回来");
                }

            }
        });

    }


    public static <T> void doPost_File(final Context context, final String url, Map<String, String> params, File file, String fileKey,
                                       final Class<T> result, final Handler handler, final int whats) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart(fileKey, file.getName(), fileBody);
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // String.valueOf turns a null key or value into the text "null" instead of
                // failing.
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder()
                .addHeader("token",SharedPreferencesUtil.getInstance().getToken())
                .addHeader("certnum",SharedPreferencesUtil.getInstance().getCerNum())
                .url(url)
                .post(builder.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Response handling matches doPost, except that the URL is not logged.
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    if (result != null) {
                        String json = response.body().string();
                        Log.e("---------------",json);
                        Gson gson = new Gson();
                        Data data = gson.fromJson(json, Data.class);
                        if(data.getCode().equals("AUTHENTICATION_FAIL")){
                            // Logout touches the UI: run it on the main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                            if (context!= null){
                                SharedPreferencesUtil.getInstance().clear();
                                ToastUtil.show(context, ToastUtil.WARDING_TOAST, "此号已在其他设备登录");
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((Activity)context).finish();
                            }
                            });
                            return;
                        }else if (data.getCode().equals("PENDING_DENIED")){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "您的公司信息未完善");
                            return;
                        }else if (data.getCode().equals("EXCEPTION") ){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "系统繁忙");
                            return;
                        }else if (data.getCode().equals("ACCESS_DENIED") ){
                            ToastUtil.show(context, ToastUtil.WARDING_TOAST, "token不合法");
                            return;
                        }

                        msg.obj = gson.fromJson(json, result);
                    }
                    msg.what = whats;
                    handler.sendMessage(msg);
                }else {
                    ToastUtil.show(context, ToastUtil.ERROR_TOAST, "服务器太忙了,稍等一会马上回来");

                }
            }
        });

    }

    /**
     * 计算字符串的 MD5 摘要
     *
     * @return 小写十六进制字符串，输入为空时返回空串
     */
    public static String md5(String str) {
        MessageDigest digest = null;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so the digest of non-ASCII text
            // depends on that charset.
            byte[] result = digest.digest(str.getBytes());
            StringBuffer sb = new StringBuffer();
            for (byte b : result) {
                // 此处一定要与& 0xff进行与运算操作
                int number = b & 0xff;
                // Worked example: byte -1 masks to 255 and becomes "ff", while byte 10 becomes
                // "a", which the next check pads to "0a". Each byte therefore adds exactly two
                // characters, giving a 32-character digest.
                String hex = Integer.toHexString(number);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the error is printed and the caller gets the same empty
            // string as for empty input.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Posts a form without the token or certnum headers. Of the server codes, it reacts only to
     * AUTHENTICATION_FAIL; any other code, including those doPost stops on, is parsed into result
     * and delivered. A non-2xx response is ignored, with no toast and no message.
     */
    public static <T> void doPostBdPhone(final Context context, final String url, Map<String, String> params, final Class<T> result,
                                         final Handler handler, final int whats) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder().url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("---------------",url);
                if (response.isSuccessful()) {
                    Message msg = new Message();
                    if (result != null) {
                        String json = response.body().string();
                        Log.e("---------------",json);
                        Gson gson = new Gson();
                        Data data = gson.fromJson(json, Data.class);
                        // This is the only code checked here: it performs the same main-thread
                        // logout as the other methods and again requires an Activity context.
                        if(data.getCode().equals("AUTHENTICATION_FAIL")){
                            // Logout touches the UI: run it on the main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                            if (context!= null){
                                SharedPreferencesUtil.getInstance().clear();
                                ToastUtil.show(context, ToastUtil.WARDING_TOAST, "此号已在其他设备登录");
                                context.startActivity(new Intent(context, LoginActivity.class));
                                ((Activity)context).finish();
                            }
                            });
                            return;
                        }
                        msg.obj = gson.fromJson(json, result);
                    }
                    msg.what = whats;
                    handler.sendMessage(msg);
                }
            }
        });

    }

}
