/*
 * Launches the app's own entry activities in a simulated device and records what each one shows.
 * start() asks the package manager for launcher activities and passes each to show(), which builds
 * the activity, lets queued main-thread work run, prints visible texts through printTexts() and
 * writes a PNG through save(). When an entry activity is a TabActivity, start() also selects its
 * tabs one index after another. For each tab it shows the activity from the tab's content intent
 * and saves the tab's indicator icon as its own image.
 */
package com.tallato.ipv6MorePro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app in its host, here Robolectric: every MAIN/LAUNCHER activity of the manifest and,
 * for the tab screen, each tab's activity from the intent it handed to its tab. Prints each
 * screen's visible texts and writes its screenshot to target/screens/.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage keeps the query to this app's package, so launcher activities from other
        // packages on the simulated device are left out.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            Activity activity = show(info.activityInfo.name, new Intent().setClassName(info.activityInfo.packageName, info.activityInfo.name));
            if (activity instanceof TabActivity) {
                TabHost tabHost = ((TabActivity) activity).getTabHost();
                ShadowTabHost shadowTabHost = shadowOf(tabHost);
                // The loop has no upper bound and relies on getCurrentTabSpec throwing once the
                // index passes the last tab. With three tabs, i = 3 throws and ends the walk.
                for (int i = 0; ; i++) {
                    tabHost.setCurrentTab(i);
                    TabHost.TabSpec spec;
                    try {
                        spec = shadowTabHost.getCurrentTabSpec();
                    } catch (IndexOutOfBoundsException noMoreTabs) {
                        break;
                    }
                    ShadowTabHost.ShadowTabSpec shadowSpec = Shadow.extract(spec);
                    // The same name is the printed heading and, after save() rewrites it, the file
                    // name: "tab Connect" becomes tab_Connect.png.
                    String name = "tab " + shadowSpec.getIndicatorLabel();
                    show(name, shadowSpec.getContentAsIntent());
                    Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                    // A drawable paints only inside its bounds, so they are set to match the 48 by
                    // 48 bitmap before drawing.
                    shadowSpec.getIndicatorIcon().setBounds(0, 0, 48, 48);
                    shadowSpec.getIndicatorIcon().draw(new Canvas(icon));
                    save(icon, name + " icon");
                }
            }
        }
    }

    private static Activity show(String name, Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Thirty rounds of idling plus a 100 ms sleep give about three seconds. Idling runs tasks
        // already queued on the main looper, and the sleep lets other threads post their results.
        for (int i = 0; i < 30; i++) { // let the screen's background work finish
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("=== " + name + " (" + activity.getTitle() + ")");
        printTexts(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView().getRootView();
        // Bitmap.createBitmap rejects a zero width or height, so this depends on setup() having
        // laid out the root view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, name);
        return activity;
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // Each run of characters other than letters and digits becomes one underscore, so "tab
        // Connect icon" gives tab_Connect_icon.png.
        File png = new File("target/screens", name.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png);
    }

    private static void printTexts(View view) {
        // isShown() is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
