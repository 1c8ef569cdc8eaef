/*
 * Runs the News tab end to end against a news server started as a separate Java process on port
 * 8089. The test waits for the port to accept connections, builds the v6news screen, then checks
 * the full list, the IPv6 filter, and the article dialog's open and share buttons. It then checks
 * two failure cases: a stopped server and a server that answers with HTML. SameProcess.start must
 * run first, and every step waits through SameProcess.waitFor, because the list loads in the
 * background.
 */
package com.tallato.ipv6lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The News tab against the news stand-in, which the test starts and stops. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Asks the adapter to build row i and reads its newstitle text, so titles are checked as the
     * rows render them.
     */
    private static String title(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.newstitle)).getText().toString();
    }

    @Test
    public void newsListsArticlesFiltersIpv6AndOpensOrSharesOne() throws Exception {
        // Must come before any screen is built, so the app's static contexts and preferences
        // belong to this test's Application.
        SameProcess.start();
        // Runs the server source file with this JVM's own java binary, passing 8089, the port
        // polled below; inheritIO sends its output to the test log.
        Process stand_in = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/news/NewsServer.java", "8089")
                .inheritIO().start();
        try {
            // A refused connection only means the process is still starting, so the test keeps
            // trying for up to 30 s.
            SameProcess.waitFor(() -> {
                try (Socket s = new Socket("127.0.0.1", 8089)) {
                    return true;
                } catch (Exception notYet) {
                    return false;
                }
            }, 30000);
            v6news screen = Robolectric.buildActivity(v6news.class).setup().get();
            ListView list = screen.findViewById(android.R.id.list);
            // Six rows is the count the test expects for the full list once the background fetch
            // is done.
            SameProcess.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6, 30000);
            assertEquals("IPv6 passes half of all traffic at a large exchange", title(list, 0));

            screen.findViewById(R.id.ipv6newsbutton).performClick();
            SameProcess.waitFor(() -> list.getAdapter().getCount() == 3, 30000);
            assertEquals("Home routers learn IPv6 prefix delegation", title(list, 1));

            // Tapping row 1 opens a dialog with the article text; its positive button must start a
            // VIEW intent for that article's URL.
            list.performItemClick(null, 1, 1);
            AlertDialog article = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Firmware updates bring DHCPv6 prefix delegation to more home routers.", shadowOf(article).getMessage().toString());
            article.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // With a zero timeout the main looper still idles once, so work posted by the click
            // runs before the started activity is read.
            SameProcess.waitFor(() -> true, 0);
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://localhost:8089/articles/prefix-delegation", browser.getDataString());

            // Same row again; the neutral button must start a SEND intent with the URL in
            // EXTRA_TEXT.
            list.performItemClick(null, 1, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            SameProcess.waitFor(() -> true, 0);
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("http://localhost:8089/articles/prefix-delegation", share.getStringExtra(Intent.EXTRA_TEXT));

            // Waiting for the process to exit frees the port, so the next fetch must fail with the
            // network toast and leave the 3 filtered rows.
            stand_in.destroy();
            stand_in.waitFor();
            screen.findViewById(R.id.allnewsbutton).performClick();
            SameProcess.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error. Is Network OK?"), 30000);
            assertEquals(3, list.getAdapter().getCount());

            // Takes port 8089 again with a 200 reply whose body is HTML, so the fetch succeeds but
            // yields no articles.
            HttpServer notJson = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
            notJson.createContext("/", exchange -> {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("<html>moved</html>".getBytes());
                exchange.close();
            });
            notJson.start();
            try {
                screen.findViewById(R.id.allnewsbutton).performClick();
                SameProcess.waitFor(() -> ShadowToast.showedToast("The news service sent no articles"), 30000);
            } finally {
                notJson.stop(0);
            }
        } finally {
            // Runs even when an assertion fails, so the server process does not outlive the test.
            stand_in.destroy();
        }
    }
}
