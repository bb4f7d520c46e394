/*
 * Sends GET or POST requests asynchronously through one shared OkHttp client and reports each
 * result on the Android main thread. The caller's requestCode and tag are passed back, so one
 * listener can tell its requests apart. A network failure or an unreadable body goes to
 * httpTaskFail. Any body that can be read goes to httpTaskSuccess, whatever the HTTP status code.
 */
package com.obvivio.mobile.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpAsync
{
    private static final String TAG = "HttpAsync";

    public interface HttpAsyncListener
    {
        void httpTaskFail(int requestCode, Object tag);
        void httpTaskSuccess(int requestCode, Object tag, String response);
    }

    /**
     * Shared by every request, so all calls reuse its connection pool and dispatcher.
     */
    private static final OkHttpClient mClient = new OkHttpClient();

    private static void executeRequest(Request request, final int requestCode, final Object tag, final HttpAsyncListener listener)
    {
        mClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // OkHttp runs callbacks on a background thread; posting to the main looper lets
                // the listener touch the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.httpTaskFail(requestCode, tag);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                final Handler handler = new Handler(Looper.getMainLooper());

                try
                {
                    // Reads the whole body on the background thread, since string() blocks, and
                    // only then posts the result.
                    final String res = response.body().string();

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.httpTaskSuccess(requestCode, tag, res);
                        }
                    });
                }
                catch(IOException ex)
                {
                    // When the body cannot be read, the error is logged and reported as a failure.
                    Log.e(TAG, "Could not get response", ex);

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.httpTaskFail(requestCode, tag);
                        }
                    });
                }
            }
        });
    }

    public static void get(int requestCode, Object tag, String url, final HttpAsyncListener listener)
    {
        // An invalid URL makes the builder throw right here, on the caller's thread, before any
        // request is sent.
        Request request = new Request.Builder().url(url).build();

        executeRequest(request, requestCode, tag, listener);
    }

    public static void post(int requestCode, Object tag, RequestBody body, String url, final HttpAsyncListener listener)
    {
        Request request = new Request.Builder().url(url).post(body).build();

        executeRequest(request, requestCode, tag, listener);
    }
}
