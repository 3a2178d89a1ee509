package com.ixrivo.djp.streetstormble.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixrivo.djp.streetstormble.Activity_Download_Dfu;
import com.ixrivo.djp.streetstormble.Activity_Download_Real;
import com.ixrivo.djp.streetstormble.Activity_Intro;
import com.ixrivo.djp.streetstormble.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way Android does (its launcher activity, Activity_Intro),
 * with the server stand-in running and the app pointed at it, lets 2 s pass and prints what each
 * screen reached shows: the intro, then the tabs. Not a test: run it with mvn -q test-compile exec:java.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) throws Exception {
        ServerStandIn server = new ServerStandIn(Paths.get("stubs/server"));
        System.setProperty("server.url", server.url());
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        HostSetup.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity intro = Robolectric.buildActivity(Activity_Intro.class, launch).setup().get();
        show("Intro", intro);
        // The main looper's clock jumps 2 s and every task due by then runs at once, where Android
        // would wait the time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("after 2 s the intro is " + (intro.isFinishing() ? "finished" : "still open"));
        // Robolectric only records the intent passed to startActivity and, unlike Android, starts
        // nothing, so MainActivity is built from it here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        TabHost tabs = main.getTabHost();
        for (int tab = 0; tab < tabs.getTabWidget().getTabCount(); tab++) {
            tabs.setCurrentTab(tab);
            shadowOf(Looper.getMainLooper()).idle();
            show("Tab " + tabs.getCurrentTabTag() + " (" + main.getCurrentActivity().getClass().getSimpleName() + ")", main);
            Intent next = shadowOf((Activity) main).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> screen = next.getComponent().getClassName().endsWith("Real")
                        ? Activity_Download_Real.class : Activity_Download_Dfu.class;
                // The download screen is likewise only recorded, so it is built here too.
                show("  which opens " + screen.getSimpleName(), Robolectric.buildActivity(screen, next).setup().get());
            }
        }
    }

    static void show(String screen, Activity activity) {
        System.out.println(screen + ":");
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
