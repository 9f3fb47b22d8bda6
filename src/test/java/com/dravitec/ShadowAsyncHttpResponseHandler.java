/*
 * Robolectric shadow for the library's response handler. When installed, it replaces sendMessage
 * and sendSuccessMessage. sendMessage records the handler in SENT, then calls the library's own
 * method through the @Direct reflector. sendSuccessMessage forwards to the original or, while
 * failing is set, reports HTTP 500 instead. reset, called after each test from ShopTestBase,
 * empties SENT and ends failing.
 */
package com.dravitec;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * android-async-http 1.4.4 posts each answer to the main looper through a handler that holds the
 * app's response handler by a weak reference only, so a garbage collection before the looper runs
 * drops the answer. Tests run the main looper in steps, which widens that window; this keeps every
 * response handler that has sent a message reachable until the test ends. A test can also make
 * the server's answers arrive as a server error, as when the server fails.
 */
@Implements(value = AsyncHttpResponseHandler.class, isInAndroidSdk = false)
public class ShadowAsyncHttpResponseHandler {

    /**
     * A concurrent set, because handlers send from the client's worker threads; holding them here
     * keeps them strongly reachable.
     */
    private static final Set<Object> SENT = ConcurrentHashMap.newKeySet();
    /**
     * Written by the test thread and read on worker threads, hence volatile.
     */
    private static volatile boolean failing;

    @RealObject
    private AsyncHttpResponseHandler real;

    @Implementation
    protected void sendMessage(Message msg) {
        SENT.add(real);
        // Runs the library's own sendMessage; calling it directly would re-enter this shadow.
        reflector(HandlerReflector.class, real).sendMessage(msg);
    }

    @Implementation
    protected void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
        if (failing) {
            // The success is swapped for a failure with status 500 and no body, so the app's
            // failure path runs.
            real.sendFailureMessage(500, headers, null, new HttpResponseException(500, "Internal Server Error"));
        } else {
            reflector(HandlerReflector.class, real).sendSuccessMessage(statusCode, headers, responseBody);
        }
    }

    /** From now until the test ends, every answer arrives as a server error (HTTP 500, no body). */
    public static void failAnswers() {
        failing = true;
    }

    /**
     * Package-private; called after each test so that neither held handlers nor failing mode carry
     * over.
     */
    static void reset() {
        SENT.clear();
        failing = false;
    }

    @ForType(AsyncHttpResponseHandler.class)
    interface HandlerReflector {
        @Direct
        void sendMessage(Message msg);

        @Direct
        void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody);
    }
}
