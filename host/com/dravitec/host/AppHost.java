/*
 * Runs the app without a device. main makes sure jishibao.server is set, starting a stub
 * ShopServer when it is not. It then runs the nested Device class as a single JUnit test under
 * Robolectric and exits with 0 or 1. Device.run builds the launcher activity, keeps draining the
 * main looper and follows every activity the current screen starts. Once nothing new has started
 * for five seconds, it prints the last screen's class and the visible texts of its view tree.
 */
package com.dravitec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravitec.jishibao.WelcomeActivity;
import com.dravitec.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host here (no device): under Robolectric it starts the launcher activity,
 * WelcomeActivity, against the shop server (the stub in stubs/, started here unless
 * -Djishibao.server names one), lets the app's own start-up run, starts each activity that the
 * app asks for as the system would, and prints the screen it reaches: the activity and its texts.
 */
public class AppHost {

    public static void main(String[] args) {
        ShopServer server = null;
        try {
            // An existing property is left alone, so a run can point the app at another server;
            // the property must be set before Device starts the app.
            if (System.getProperty("jishibao.server") == null) {
                // Port 0 lets the system pick a free port, read back through server.port().
                server = new ShopServer(0);
                System.setProperty("jishibao.server", "http://127.0.0.1:" + server.port() + "/");
            }
            // Failures are not thrown here; their stack traces are printed and only the exit code
            // reports them.
            Result result = new JUnitCore().run(Device.class);
            result.getFailures().forEach(f -> System.out.println(f.getTrace()));
            System.exit(result.wasSuccessful() ? 0 : 1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void run() throws InterruptedException {
            // setup() takes the activity through create, start and resume, so its start-up code
            // has run before the loop begins.
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            long quietSince = System.currentTimeMillis();
            // The loop ends only after five seconds of real time in which no activity was started;
            // each new screen restarts that count.
            while (System.currentTimeMillis() - quietSince < 5000) {
                shadowOf(Looper.getMainLooper()).idle();
                // Reading the next started intent removes it from the queue, so each intent is
                // followed once.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    // The intent goes to the new activity, so it sees the extras the app put in
                    // it, as with a real start.
                    screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
                    quietSince = System.currentTimeMillis();
                }
                // The real-time pause lets the HTTP client's background threads deliver answers,
                // which then run on the next idle().
                Thread.sleep(20);
            }
            System.out.println("Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView(), "  ");
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                // The intent must name an explicit component; its class is loaded by name.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(View view, String indent) {
            // An invisible or gone view is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // An empty text is shown as the hint in parentheses, e.g. an empty field with hint
                // phone prints as EditText: (phone).
                String text = tv.getText().length() > 0 ? tv.getText().toString() : "(" + tv.getHint() + ")";
                // With neither text nor hint the line would read (null), so it is left out.
                if (!text.equals("(null)")) {
                    System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children get the same indent, so the output is a flat list in layout order.
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }
}
