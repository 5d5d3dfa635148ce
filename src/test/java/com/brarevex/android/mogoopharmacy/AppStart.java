/*
 * The single test method starts a SyncServer on a port the system picks and points the app's
 * current URL at it. It then builds the activity named by the launcher Intent. For 15 seconds it
 * idles the main looper and builds each screen that any screen starts. It prints the view tree of
 * the first screen and of the one current when time runs out. Printing walks visible views, lists
 * adapter rows and prints non-empty text.
 */
package com.brarevex.android.mogoopharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syncserver.SyncServer;

/**
 * Starts the app as its users do, on Robolectric: the sync server stand-in on a free 127.0.0.1
 * port, currentUrl pointed at it, LoaderActivity from the manifest's launcher intent. It follows
 * the screens the app opens for a while and prints each. Not a test: run it with
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        SyncServer server = SyncServer.start(0);
        MogooServApp app = (MogooServApp) RuntimeEnvironment.getApplication();
        // Must precede the launch so the first requests already go to the local server.
        app.getDataHelper().setCurrentUrl(server.baseUrl());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher component is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        print(activity);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-thread work queued so far, including posts from background tasks that
            // have finished.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents naming a component are followed; an implicit one such as a dial Intent
            // is skipped. The new screen replaces the one held, which is left as it is.
            if (next != null && next.getComponent() != null) {
                screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, next).setup().get();
            }
            // Gives background threads time to make progress between idles.
            Thread.sleep(50);
        }
        print(activity);
        server.stop();
    }

    private static void print(Activity activity) {
        // Idles first so pending UI updates are on screen before reading.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tested before ViewGroup because a ListView is one. Rows come straight from the adapter,
        // so every row prints even if it was never laid out.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  row " + i + ":");
                print(row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
    }
}
