/*
 * Checks the main tab screen, ipv6Utility, and its Generate, My v6 and Reference tabs under
 * Robolectric. setUp restarts the app through SameProcess and keeps the ipv6Utility.PREFS_NAME
 * preferences. A test can therefore seed saved values before a screen starts and read back what it
 * saved on stop. Settings are read and set through ipv6Utility's static fields, which all screens
 * share. Building the activity a second time proves those values come back from the preferences.
 * Dialogs and toasts are read through Robolectric's shadows, always taking the latest one shown.
 */
package com.tallato.ipv6lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The tab screen's start and settings and the Generate, My v6 and Reference tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabScreenTest {

    /**
     * Recreated before each test; prefs is the same file the tab screen reads on start and writes
     * on stop.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built, so statics point at this test's Application.
        app = SameProcess.start();
        prefs = app.getSharedPreferences(ipv6Utility.PREFS_NAME, 0);
    }

    @Test
    public void startReadsTheSavedSettingsBuildsSixTabsAndStopSavesThem() {
        // Seeds the preferences before start: a ping count and a history string of space-separated
        // entries, expected to load into histArray.
        prefs.edit().putInt("PingCountPersistent", 7).putString("histPersistentString", "a.test b.test c.test").commit();
        // setup drives create through resume, so the saved settings are loaded by the next line.
        ActivityController<ipv6Utility> screen = Robolectric.buildActivity(ipv6Utility.class).setup();
        assertEquals(7, ipv6Utility.PingCount);

        TabHost host = screen.get().getTabHost();
        ShadowTabHost shadowHost = shadowOf(host);
        List<String> tabs = new ArrayList<>();
        // The shadow only exposes the current tab's spec, so each of the six tabs is selected in
        // turn and recorded as label:activity class.
        for (int i = 0; i < 6; i++) {
            host.setCurrentTab(i);
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowHost.getCurrentTabSpec());
            tabs.add(spec.getIndicatorLabel() + ":" + spec.getContentAsIntent().getComponent().getShortClassName());
        }
        assertEquals("[Generate:com.tallato.ipv6lib.addressgenerator, Tools:com.tallato.ipv6lib.tools, "
                + "Connect:com.tallato.ipv6lib.connect, My v6:com.tallato.ipv6lib.myv6interfaces, "
                + "Reference:com.tallato.ipv6lib.typesOfv6, News:com.tallato.ipv6lib.v6news]", tabs.toString());

        // Changes the statics after start; pause and stop must write them back. The new history
        // item must go ahead of the three loaded ones.
        ipv6Utility.PingCount = 2;
        ipv6Utility.addHistoryItem("host.test");
        screen.pause().stop();
        assertEquals(2, prefs.getInt("PingCountPersistent", -1));
        // A second screen reads the preferences again, proving the values round-trip.
        Robolectric.buildActivity(ipv6Utility.class).setup();
        assertEquals(2, ipv6Utility.PingCount);
        assertEquals(List.of("host.test", "a.test", "b.test", "c.test"), List.of(ipv6Utility.histArray));
    }

    /**
     * Types into the latest dialog's edit box and presses OK, the path each typed setting takes;
     * returns what it typed.
     */
    private static String lastDialogInput(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DialogEditText)).setText(value);
        dialog.findViewById(R.id.DialogOKButton).performClick();
        return value;
    }

    @Test
    public void settingsMenuChangesWhatTheToolsUseAndStopKeepsIt() {
        // The tab screen is kept so that stopping it later saves what the tools screen's menu
        // changes.
        ActivityController<ipv6Utility> tabScreen = Robolectric.buildActivity(ipv6Utility.class).setup();
        tools screen = Robolectric.buildActivity(tools.class).setup().get();
        screen.findViewById(R.id.settingsbutton).performClick();
        // Fills a MenuBuilder by hand to check the options menu holds the PingCount item;
        // clickMenuItem below then runs the screen's handlers.
        android.view.Menu menu = new com.android.internal.view.menu.MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.PingCount));

        shadowOf(screen).clickMenuItem(R.id.PingCount);
        lastDialogInput("2");
        assertEquals(2, ipv6Utility.PingCount);
        shadowOf(screen).clickMenuItem(R.id.DNSserver);
        lastDialogInput("127.0.0.9");
        assertEquals("127.0.0.9", ipv6Utility.DNSserver);
        shadowOf(screen).clickMenuItem(R.id.TraceHops);
        lastDialogInput("5");
        assertEquals(5, ipv6Utility.TraceHops);

        // An empty entry is not a number, so PingSize must stay 56 and a toast must say so.
        shadowOf(screen).clickMenuItem(R.id.PingSize);
        lastDialogInput("");
        assertEquals(56, ipv6Utility.PingSize);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("is not a number"));

        // Item 4 of the query type choice must map to MX, checked through the array so index and
        // name agree.
        shadowOf(screen).clickMenuItem(R.id.QueryType);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("MX", ipv6Utility.SupportedQueryTypeArray[ipv6Utility.SupportedQueryTypeIndex]);
        // Item 0 of the IPv6 preference choice must set the JVM property
        // java.net.preferIPv6Addresses to true.
        shadowOf(screen).clickMenuItem(R.id.preferIPv6Addresses);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("true", System.getProperty("java.net.preferIPv6Addresses"));

        // Stopping saves the settings. PingCount is then zeroed, so the next start must restore 2
        // from preferences rather than keep the static.
        tabScreen.pause().stop();
        ipv6Utility.PingCount = 0;
        Robolectric.buildActivity(ipv6Utility.class).setup();
        assertEquals(2, ipv6Utility.PingCount);
        assertEquals(5, ipv6Utility.TraceHops);
        assertEquals("127.0.0.9", ipv6Utility.DNSserver);
        assertEquals(4, ipv6Utility.SupportedQueryTypeIndex);

        // Restore Defaults must set PingCount to 3, clear the DNS server and set the IPv6
        // preference property back to false.
        shadowOf(screen).clickMenuItem(R.id.RestoreDefaults);
        assertEquals(3, ipv6Utility.PingCount);
        assertEquals("", ipv6Utility.DNSserver);
        assertEquals("false", System.getProperty("java.net.preferIPv6Addresses"));
    }

    @Test
    public void generateAddsNewRangesOnTopAndSendsThem() {
        // The generator reads ANDROID_ID, so a fixed value is stored before the screen starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        addressgenerator screen = Robolectric.buildActivity(addressgenerator.class).setup().get();
        TextView text = screen.findViewById(R.id.textspace);
        // Pressed twice; the second result must go on top, so the whole text ends with the first
        // result.
        screen.findViewById(R.id.genbutton).performClick();
        String first = text.getText().toString();
        screen.findViewById(R.id.genbutton).performClick();
        String both = text.getText().toString();

        assertTrue(both.endsWith(first));
        // Each result holds one "Unique IPv6 Range" line. Exactly two must be found, both starting
        // with fd and different from each other.
        Matcher ranges = Pattern.compile("Unique IPv6 Range\t\t:\t\t(\\S+)").matcher(both);
        List<String> found = new ArrayList<>();
        while (ranges.find()) found.add(ranges.group(1));
        assertEquals(2, found.size());
        assertTrue(found.get(0).startsWith("fd") && found.get(1).startsWith("fd"));
        assertNotEquals(found.get(0), found.get(1));

        screen.findViewById(R.id.sendbutton).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(both, mail.getStringExtra(Intent.EXTRA_TEXT));

        // A long press must clear the text.
        text.performLongClick();
        assertEquals("", text.getText().toString());

        // With ANDROID_ID null, the press must show a toast that the ID is missing and still print
        // an fd range.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        screen.findViewById(R.id.genbutton).performClick();
        assertTrue(ShadowToast.showedToast("The device ID is not available"));
        assertTrue(text.getText().toString(), text.getText().toString().contains("Unique IPv6 Range\t\t:\t\tfd"));
    }

    @Test
    public void myV6ListsInterfacesAndTheAddressesOfOpenSockets() throws Exception {
        // Port 0 takes any free port. The socket listens on ::1 before the screen starts, so that
        // address is among the buttons the screen adds to foundIPs.
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName("::1"))) {
            myv6interfaces screen = Robolectric.buildActivity(myv6interfaces.class).setup().get();
            String info = ((TextView) screen.findViewById(R.id.infospace)).getText().toString();
            // The loopback interface lo with its IPv4 address must be listed in the tab-and-dash
            // layout.
            assertTrue(info, info.contains("Interface\t\t\t-\tlo\n"));
            assertTrue(info, info.contains("\tAddress\t\t-\t127.0.0.1\n\tType\t\t\t-\tIPv4 Loopback"));

            LinearLayout found = screen.findViewById(R.id.foundIPs);
            TextView loopback = null;
            // Java prints ::1 in the uncompressed 0:0:0:0:0:0:0:1 form, so the button is found by
            // that text.
            for (int i = 0; i < found.getChildCount(); i++) {
                if (((TextView) found.getChildAt(i)).getText().toString().equals("0:0:0:0:0:0:0:1")) loopback = (TextView) found.getChildAt(i);
            }
            assertNotNull(loopback);
            loopback.performClick();
            String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            // Its dialog must name IPv6 Loopback and end with the last two groups in binary, byte
            // by byte, the final bit 1.
            assertTrue(about, about.contains("IPv6 Loopback") && about.endsWith("00000000 00000000 : 00000000 00000001"));

            // Refresh must rebuild the list, not append to it, so the button count stays the same.
            int buttons = found.getChildCount();
            screen.findViewById(R.id.refreshIFbutton).performClick();
            assertEquals(buttons, found.getChildCount());
        }
    }

    @Test
    public void referenceShowsAButtonPerTypeWithItsDescription() {
        // One button per typesOfv6Addresses entry. Each entry is "title|description", so button 1
        // must show "About: " plus the title as the dialog title and the description as its
        // message.
        typesOfv6 screen = Robolectric.buildActivity(typesOfv6.class).setup().get();
        String[] types = app.getResources().getStringArray(R.array.typesOfv6Addresses);
        LinearLayout buttons = screen.findViewById(R.id.v6typesButts);
        assertEquals(types.length, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About: " + types[1].split("\\|")[0], shadowOf(about).getTitle().toString());
        assertEquals(types[1].split("\\|")[1], shadowOf(about).getMessage().toString());
    }
}
