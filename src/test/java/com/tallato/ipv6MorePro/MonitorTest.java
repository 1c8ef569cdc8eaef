/*
 * Exercises the monitor end to end under Robolectric: the probing service on each network branch,
 * the grid colours it produces, notifications, the alarm and broadcast triggers, target editing,
 * the log screen and the monitor's menu. Helpers build target JSON, replace the shared list and
 * set Wi-Fi and mobile state with the SSID "home". They run TargetProbingSvc either on the intent
 * the app started, or on one carrying a MyResultReceiver that records each status as
 * "code/spinner". Loopback sockets and a local HTTP server give probes something to reach or to
 * fail on.
 */
package com.tallato.ipv6MorePro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tallato.ipv6lib.EditTarget;
import com.tallato.ipv6lib.MyResultReceiver;
import com.tallato.ipv6lib.SameProcess;
import com.tallato.ipv6lib.Target;
import com.tallato.ipv6lib.TargetList;
import com.tallato.ipv6lib.ipv6App;
import com.tallato.ipv6lib.storageUtils;
import com.tallato.ipv6lib.timeUtils;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The monitor: its screen, the probing service, its schedule, targets, logs and menu. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = SameProcess.start();
        // A static flag would otherwise carry over from an earlier test's screen, so it is cleared
        // before each test.
        HealthGridPopulatorPro.inActivity = false;
    }

    /**
     * Builds one target's JSON: enabled, not yet up, fc 0 and ft 2, so the target reaches its
     * threshold on the second failure in a row. ssids is pasted into the array as is, so each SSID
     * must carry its own JSON quotes.
     */
    static String target(String name, String uri, int type, String ssids) {
        return "{\"fname\":\"" + name + "\",\"uri\":\"" + uri + "\",\"enable\":true,\"result\":false,\"tstamp\":0,"
                + "\"type\":" + type + ",\"fc\":0,\"ft\":2,\"SSIDLIST\":[" + ssids + "]}";
    }

    static void targets(String... targets) throws Exception {
        // networks is always empty; called with no arguments, the list has no targets.
        ipv6App.TL = new TargetList(new JSONObject("{\"targets\":[" + String.join(",", targets) + "],\"networks\":[]}"));
    }

    /**
     * Sets Wi-Fi and mobile state independently. The Wi-Fi connection info always reports the SSID
     * "home", even when Wi-Fi is down.
     */
    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                mobile ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the service on the intent that the app handed to startService, as Android would. */
    private Intent runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TargetProbingSvc.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent runs directly on the test thread, so the pass is complete when it
        // returns; idle then delivers what it posted to the main looper.
        Robolectric.buildService(TargetProbingSvc.class, intent).create().get().onHandleIntent(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return intent;
    }

    /**
     * Walks down the background's wrappers to the first drawable that has a colour filter, and
     * returns null when none has one.
     */
    private static android.graphics.ColorFilter filter(View button) {
        android.graphics.drawable.Drawable d = button.getBackground();
        while (d.getColorFilter() == null) { // the filter sits on the drawable that the button's background wraps
            if (d instanceof android.graphics.drawable.DrawableWrapper) d = ((android.graphics.drawable.DrawableWrapper) d).getDrawable();
            else if (d instanceof android.graphics.drawable.LayerDrawable) d = ((android.graphics.drawable.LayerDrawable) d).getDrawable(0);
            else return null;
        }
        return d.getColorFilter();
    }

    private static int colour(GridView grid, int position) {
        // Builds a fresh cell view for the position and reads the colour of its PorterDuff filter.
        return ((PorterDuffColorFilter) filter(grid.getAdapter().getView(position, null, grid))).getColor();
    }

    @Test
    public void probingTurnsGoodTargetsGreenAndABadOneAmberThenRed() throws Exception {
        // Two loopback listeners: the first stays open to accept connections, the second is closed
        // at once so its port refuses them.
        try (ServerSocket open = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
             ServerSocket closing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int closed = closing.getLocalPort();
            closing.close();
            // Port 0 picks a free port. Each request gets a 200 with no body, since -1 means no
            // response body.
            HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            web.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            web.start();
            // All four are type 3, which the active-target test shows is active on any Wi-Fi
            // network.
            targets(target("open", "TCP://127.0.0.1:" + open.getLocalPort(), 3, ""),
                    target("web", "HTTP://127.0.0.1:" + web.getAddress().getPort() + "/", 3, ""),
                    target("self", "REACH://localhost", 3, ""),
                    target("closed", "TCP://127.0.0.1:" + closed, 3, ""));
            network(true, false);

            HealthGridPopulatorPro screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup().get();
            TextView status = screen.findViewById(R.id.statusText);
            // Building the screen started a probing run, and that run is marked as foreground.
            Intent started = runStartedService();
            assertTrue(started.getBooleanExtra("FOREGROUND", false));
            assertEquals("Finished probing the targets for \"home\"", status.getText().toString());

            GridView grid = screen.findViewById(R.id.gridView);
            int green = app.getResources().getColor(R.color.targetGoodColor);
            assertEquals(green, colour(grid, 0));
            assertEquals(green, colour(grid, 1));
            assertEquals(green, colour(grid, 2));
            // The closed port has failed once, fc 1 of ft 2, which shows as the warning colour.
            assertEquals(app.getResources().getColor(R.color.targetWarnColor), colour(grid, 3));

            // A second run raises fc to 2, equal to ft, which shows as the bad colour.
            screen.callHostProbingSvc();
            runStartedService();
            assertEquals(app.getResources().getColor(R.color.targetBadColor), colour(grid, 3));
            assertEquals(2, ipv6App.TL.getTargetList().get(3).getFc());

            ipv6App.TL.getTargetList().get(3).setEnable(false);
            // A view first built for target 0 is reused for the disabled target 3 and must lose
            // target 0's colour.
            View recycled = grid.getAdapter().getView(0, null, grid);
            grid.getAdapter().getView(3, recycled, grid);
            assertNull(filter(recycled)); // a disabled target keeps no colour from the button's last target
            web.stop(0);
        }
    }

    @Test
    public void activeTargetsFollowTheNetworkTypeAndTheChosenSsids() throws Exception {
        // The last target is disabled and has no SSIDLIST. Keys take the form type|uri.
        targets(target("chosen", "REACH://a", 0, "\"home\""), target("mobile", "REACH://b", 1, ""),
                target("any wifi", "REACH://c", 2, ""), target("any", "REACH://d", 3, ""),
                target("mobile and chosen", "REACH://e", 4, "\"office\""),
                "{\"fname\":\"off\",\"uri\":\"REACH://f\",\"enable\":false,\"result\":false,\"tstamp\":0,\"type\":3,\"fc\":0,\"ft\":2}");
        // On "home", types 0, 2 and 3 are active; on "office", types 2, 3 and 4; on mobile, types
        // 1, 3 and 4. The SSID matches whether or not it comes with the quotes that Android's
        // WifiInfo puts around it, and the disabled target never appears.
        assertEquals(new TreeSet<>(List.of("0|REACH://a", "2|REACH://c", "3|REACH://d")),
                new TreeSet<>(ipv6App.TL.getActiveTargetMap("\"home\"").keySet()));
        assertEquals(new TreeSet<>(List.of("2|REACH://c", "3|REACH://d", "4|REACH://e")),
                new TreeSet<>(ipv6App.TL.getActiveTargetMap("office").keySet()));
        assertEquals(new TreeSet<>(List.of("1|REACH://b", "3|REACH://d", "4|REACH://e")),
                new TreeSet<>(ipv6App.TL.getActiveTargetMap().keySet()));
    }

    @Test
    public void aProbeResultReachesTheTargetThroughAnEqualCopy() throws Exception {
        targets(target("self", "REACH://localhost", 3, ""));
        // A separate Target built from the same JSON has the same key, so updateTargetList copies
        // its result and fc into the listed target.
        Target copy = new Target(new JSONObject(target("self", "REACH://localhost", 3, "")));
        copy.setResult(true);
        copy.setFc(3);
        HashMap<String, Target> probed = new HashMap<>();
        probed.put(copy.getKey(), copy);
        ipv6App.TL.updateTargetList(probed);
        assertTrue(ipv6App.TL.getTargetList().get(0).getResult());
        assertEquals(3, ipv6App.TL.getTargetList().get(0).getFc());
    }

    private final List<String> statuses = new ArrayList<>();

    private void runService(boolean foreground) {
        MyResultReceiver receiver = new MyResultReceiver(new Handler());
        // Records each status as "code/spinner", for example "60/1" while probing on mobile.
        receiver.setReceiver((code, data) -> statuses.add(data.getString("status") + "/" + data.getInt("spinner")));
        Intent intent = new Intent(app, TargetProbingSvc.class).putExtra("receiverTag", receiver).putExtra("FOREGROUND", foreground);
        // Cleared for each run, so every assertion sees only that run's statuses.
        statuses.clear();
        Robolectric.buildService(TargetProbingSvc.class, intent).create().get().onHandleIntent(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void eachBranchOfARunReportsItsStatusCode() throws Exception {
        // A type-1 target is active only on mobile. Wi-Fi therefore reports "1", with nothing to
        // probe, while mobile reports "60/1" and then "10/0".
        targets(target("mobile", "REACH://localhost", 1, ""));
        network(true, false);
        runService(true);
        assertEquals("[1/0]", statuses.toString());
        network(false, true);
        runService(true);
        assertEquals("[60/1, 10/0]", statuses.toString());
        // A type-2 target on mobile leaves nothing to probe, so the run reports "11".
        targets(target("wifi only", "REACH://localhost", 2, ""));
        runService(true);
        assertEquals("[11/0]", statuses.toString());
        network(false, false);
        runService(true);
        assertEquals("[2/0]", statuses.toString());
        // A connection change stamped just now outranks any network state, giving "7".
        storageUtils.saveLong("connChangeTimestamp", timeUtils.currTime());
        runService(true);
        assertEquals("[7/0]", statuses.toString());
        // A missing list gives "4", ahead of the network checks.
        ipv6App.TL = null;
        runService(true);
        assertEquals("[4/0]", statuses.toString());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The earlier enabled runs left an alarm scheduled; after a disabled run, which reports
        // "100", none remains.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        storageUtils.saveBoolean("ProbingEnabled", false);
        runService(true);
        assertEquals("[100/0]", statuses.toString());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aBackgroundRunNotifiesTargetsThatReachTheirThreshold() throws Exception {
        // The socket is closed when the try ends, leaving a port that refuses connections.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = s.getLocalPort();
        }
        // Both targets use the same closed port; the /x suffix gives the second target a different
        // URI and therefore a different key.
        targets(target("first", "TCP://127.0.0.1:" + closed, 3, ""), target("second", "TCP://127.0.0.1:" + closed + "/x", 3, ""));
        // first reaches its threshold at fc 2, second at fc 3.
        ipv6App.TL.getTargetList().get(1).setFt(3);
        network(true, false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // In these two foreground runs first reaches fc 2, its ft, but no notification is posted.
        runService(true);
        runService(true);
        assertEquals(0, shadowOf(notifications).size()); // the screen is showing them
        // The third run is in the background. second reaches fc 3, its ft, while first is at 3,
        // past its ft of 2, so only second is named.
        runService(false);
        assertEquals("second is down", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        notifications.cancelAll();
        // On the fourth run both targets are past their thresholds, so nothing new is notified.
        runService(false);
        assertEquals(0, shadowOf(notifications).size());
        // Setting fc one below each threshold makes both targets reach it on the next run, which
        // produces the plural text with 2.
        ipv6App.TL.getTargetList().get(0).setFc(1);
        ipv6App.TL.getTargetList().get(1).setFc(2);
        runService(false);
        assertEquals("2 targets are down", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void theAlarmAndTheBootAndConnectivityBroadcastsDriveTheService() throws Exception {
        targets(target("self", "REACH://localhost", 3, ""));
        network(true, false);
        runService(false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // The next run is due about 900 seconds ahead; the 10-second window allows for the time
        // the test itself takes.
        long seconds = (next.triggerAtTime - System.currentTimeMillis()) / 1000;
        assertTrue(String.valueOf(seconds), seconds > 890 && seconds <= 900);
        // Firing the alarm's PendingIntent must start the service again.
        next.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(TargetProbingSvc.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Boot must start the service and write "probing started" to today's log.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(TargetProbingSvc.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        String log = storageUtils.readFromFile(String.format(app.getString(R.string.logfile), timeUtils.mdy()), 4096);
        assertTrue(log, log.contains("; probing started"));

        // The connectivity broadcast records a change, so a run right after it reports "7".
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runService(false);
        assertEquals("[7/0]", statuses.toString());
    }

    @Test
    public void targetsAreAddedEditedAndDeletedAndSurviveANewStart() throws Exception {
        // Starts from an empty list.
        targets();
        HealthGridPopulatorPro screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);

        screen.findViewById(R.id.addbutton2).performClick();
        EditTarget add = Robolectric.buildActivity(EditTarget.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.fnameinput)).setText("router \"A\"");
        ((EditText) add.findViewById(R.id.HostOrIPinput)).setText("192.0.2.1");
        ((Spinner) add.findViewById(R.id.protocolSpinner1)).setSelection(0);
        // Lets the spinner's posted selection callback run before the port is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) add.findViewById(R.id.portinput)).setText("22");
        add.findViewById(R.id.saveTargetButton).performClick();
        assertTrue(add.isFinishing());
        // createRainbows refills the grid from the list, as the count that follows shows.
        screen.createRainbows();
        assertEquals(1, grid.getAdapter().getCount());
        // Protocol row 0 builds a TCP URI from the host and the port.
        assertEquals("TCP://192.0.2.1:22", ipv6App.TL.getTargetList().get(0).getUri());

        // Tapping a cell opens the editor on that target with its fields filled in.
        grid.getAdapter().getView(0, null, grid).performClick();
        EditTarget edit = Robolectric.buildActivity(EditTarget.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("22", ((EditText) edit.findViewById(R.id.portinput)).getText().toString());
        ((EditText) edit.findViewById(R.id.portinput)).setText("2222");
        ((EditText) edit.findViewById(R.id.ftinput)).setText("5");
        edit.findViewById(R.id.saveTargetButton).performClick();
        Target edited = ipv6App.TL.getTargetList().get(0);
        assertEquals("TCP://192.0.2.1:2222", edited.getUri());
        assertEquals(5, edited.getFt());

        screen.findViewById(R.id.addbutton2).performClick();
        EditTarget second = Robolectric.buildActivity(EditTarget.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) second.findViewById(R.id.fnameinput)).setText("gone");
        ((EditText) second.findViewById(R.id.HostOrIPinput)).setText("gone.test");
        ((Spinner) second.findViewById(R.id.protocolSpinner1)).setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        second.findViewById(R.id.saveTargetButton).performClick();
        // Protocol row 3 builds a REACH URI from the host alone; no port was typed.
        assertEquals("REACH://gone.test", ipv6App.TL.getTargetList().get(1).getUri());

        screen.createRainbows();
        grid.getAdapter().getView(1, null, grid).performClick();
        EditTarget delete = Robolectric.buildActivity(EditTarget.class, shadowOf(app).getNextStartedActivity()).setup().get();
        delete.findViewById(R.id.deleteTargetButton).performClick();
        // Confirms the delete dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        SameProcess.start(); // a new start reads the saved list
        assertEquals(1, ipv6App.TL.getCount());
        // The quotes in the name survive saving and reloading.
        assertEquals("router \"A\"", ipv6App.TL.getTargetList().get(0).getFname());
        assertEquals("TCP://192.0.2.1:2222", ipv6App.TL.getTargetList().get(0).getUri());
    }

    @Test
    public void editingKeepsSsidsThatWifiDoesNotListAndBracketsIpv6Hosts() throws Exception {
        // The host is a bracketed IPv6 literal, and the only SSID, office, is not among Wi-Fi's
        // configured networks.
        targets(target("office", "TCP://[2001:db8::1]:22", 0, "\"office\""));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        for (String ssid : new String[] {"\"home\"", "a1b2c3"}) { // a hex SSID is stored without quotes
            WifiConfiguration network = new WifiConfiguration();
            network.SSID = ssid;
            wifi.addNetwork(network);
        }
        HealthGridPopulatorPro screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        EditTarget edit = Robolectric.buildActivity(EditTarget.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The editor shows the host without its brackets.
        assertEquals("2001:db8::1", ((EditText) edit.findViewById(R.id.HostOrIPinput)).getText().toString());
        edit.findViewById(R.id.multi_spinner).performClick();
        android.widget.ListAdapter ssids = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The dialog lists the configured SSIDs without quotes, together with the saved office, in
        // this order.
        assertEquals("[a1b2c3, home, office]", List.of(ssids.getItem(0), ssids.getItem(1), ssids.getItem(2)).toString());
        // OK closes the dialog without changing the ticks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        edit.findViewById(R.id.saveTargetButton).performClick();
        Target saved = ipv6App.TL.getTargetList().get(0);
        // Saving puts the brackets back and keeps office as the only SSID.
        assertEquals("TCP://[2001:db8::1]:22", saved.getUri());
        assertEquals(List.of("office"), saved.getSsids());
    }

    @Test
    public void aStopAndStartLeavesOneGridRefreshChain() throws Exception {
        targets();
        ActivityController<HealthGridPopulatorPro> screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup();
        // A one-element array, so that the anonymous observer can increment it.
        int[] refills = {0};
        ((GridView) screen.get().findViewById(R.id.gridView)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            public void onChanged() { refills[0]++; }
        });
        Duration tick = Duration.ofMillis(storageUtils.retrieveInt("gridrefreshintervalms"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(tick);
        // The number of refills in one tick on a freshly started screen.
        int perTick = refills[0];
        // A full stop and start must not leave a second refresh chain running, which would double
        // the refills per tick.
        screen.pause().stop().start().resume();
        refills[0] = 0;
        shadowOf(android.os.Looper.getMainLooper()).idleFor(tick);
        assertEquals(perTick, refills[0]);
    }

    @Test
    public void theLogListOpensADaysLogThatCanBeRefreshedAndSent() throws Exception {
        targets(target("self", "REACH://localhost", 3, ""));
        network(true, false);
        runService(false);
        HealthGridPopulatorPro screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup().get();
        screen.findViewById(R.id.logbutton1).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Today's log file is first in the list.
        assertEquals("log_" + timeUtils.mdy(), list.getListView().getAdapter().getItem(0));
        shadowOf(list).clickOnItem(0);

        showLog log = Robolectric.buildActivity(showLog.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView text = log.findViewById(R.id.logspace);
        // The log loads asynchronously, so the test waits until text appears.
        SameProcess.waitFor(() -> text.getText().length() > 0, 20000);
        assertTrue(text.getText().toString(), text.getText().toString().contains("UP self (REACH://localhost)"));

        runService(false);
        log.findViewById(R.id.refreshlogbuttontop).performClick();
        // After a second run and a refresh the log holds two UP lines, so splitting on "UP self"
        // gives 3 pieces.
        SameProcess.waitFor(() -> text.getText().toString().split("UP self").length == 3, 20000);

        log.findViewById(R.id.sendbutton).performClick();
        Intent mail = shadowOf(log).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The e-mail body must be the text shown on screen.
        assertEquals(text.getText().toString(), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theMonitorMenuSavesNotificationChoicesAndIntervals() throws Exception {
        targets();
        HealthGridPopulatorPro screen = Robolectric.buildActivity(HealthGridPopulatorPro.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.Notification);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lays out the list, which ticks the saved choices
        // Row 2 turns vibrate off and leaves sound on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(storageUtils.retrieveBoolean("notifyvibrateenabled"));
        assertTrue(storageUtils.retrieveBoolean("notifysoundenabled"));

        shadowOf(screen).clickMenuItem(R.id.Intervals);
        AlertDialog intervals = ShadowAlertDialog.getLatestAlertDialog();
        EditText background = intervals.findViewById(R.id.bginput);
        // The field shows seconds: the stored 900000 ms appears as 900.
        assertEquals("900", background.getText().toString());
        background.setText("600");
        intervals.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 600 seconds is saved as 600000 ms.
        assertEquals(600000, storageUtils.retrieveInt("backgroundprobingintervalms"));
        assertEquals("Values saved", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.Intervals);
        intervals = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) intervals.findViewById(R.id.bginput)).setText("300");
        ((EditText) intervals.findViewById(R.id.fginput)).setText("");
        // A blank foreground entry rejects the whole form, including the valid 300.
        intervals.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(600000, storageUtils.retrieveInt("backgroundprobingintervalms")); // nothing of a blank entry is saved
        assertEquals("Each value must be a whole number. Nothing was saved.", ShadowToast.getTextOfLatestToast());

        shadowOf(screen).clickMenuItem(R.id.Intervals);
        // The negative button brings the background interval back to 900000 ms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(900000, storageUtils.retrieveInt("backgroundprobingintervalms"));
    }
}
