package com.tallato.ipv6lib;

import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Connect tab: TCP, UDP, HTTP and HTTPS checks against servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private connect screen;

    @Before
    public void setUp() throws Exception {
        SameProcess.start();
        Robolectric.buildActivity(ipv6Utility.class).setup();
        screen = Robolectric.buildActivity(connect.class).setup().get();
    }

    /**
     * The info area is cleared first so the wait cannot match a marker left by an earlier check in
     * the same test. The TCP test waits for "Result" twice.
     */
    private String check(String host, String protocol, String port, String until) throws Exception {
        ((TextView) screen.findViewById(R.id.infospace)).setText("");
        ((TextView) screen.findViewById(R.id.textinput)).setText(host);
        Spinner protocols = screen.findViewById(R.id.protocolSpinner);
        // The entry is picked by equals on the item. If nothing matches, the spinner keeps its
        // current choice; if several match, the last one wins.
        for (int i = 0; i < protocols.getCount(); i++) {
            if (protocols.getItemAtPosition(i).equals(protocol)) protocols.setSelection(i);
        }
        ((TextView) screen.findViewById(R.id.portinput)).setText(port);
        screen.findViewById(R.id.connectbutton).performClick();
        TextView info = screen.findViewById(R.id.infospace);
        // Passes a condition on the info text and a limit of 30000 to SameProcess.waitFor.
        SameProcess.waitFor(() -> info.getText().toString().contains(until), 30000);
        return info.getText().toString();
    }

    /**
     * Binding to port 0 lets the system choose a free port. try-with-resources closes the socket
     * before the number is used, so nothing listens there afterwards.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Test
    public void tcpTellsOpenFromClosedPorts() throws Exception {
        // No accept() is called. The system completes the TCP handshake into the backlog of 5,
        // which is enough for the port to answer as open.
        try (ServerSocket open = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            String result = check("127.0.0.1", "TCP", String.valueOf(open.getLocalPort()), "Result");
            assertTrue(result, result.contains("Port\t:\t" + open.getLocalPort() + " TCP\nResult\t:\tDestination is up. Port is open"));
        }
        String closed = check("127.0.0.1", "TCP", String.valueOf(closedPort()), "Result");
        assertTrue(closed, closed.contains("Destination is up. Port is closed"));
    }

    @Test
    public void udpUsesUnreachableRepliesToTellOpenFromClosedPorts() throws Exception {
        // The helper thread echoes exactly one datagram back to its sender and then ends. An
        // exception, such as the socket closing when the try block exits, is dropped.
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    echo.receive(p);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            t.start();
            String open = check("127.0.0.1", "UDP", String.valueOf(echo.getLocalPort()), "Result");
            assertTrue(open, open.contains("Destination is up. Port is open"));
        }
        String closed = check("127.0.0.1", "UDP", String.valueOf(closedPort()), "Result");
        assertTrue(closed, closed.contains("Destination is up. Port is closed"));
        assertTrue(((DatagramSocket) ReflectionHelpers.getStaticField(udpconnect.class, "ds")).isClosed()); // closed although the reply was an error
    }

    @Test
    public void httpAndHttpsShowStatusLineAndHeaders() throws Exception {
        // A backlog of 0 asks HttpServer for the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/status", exchange -> {
            exchange.getResponseHeaders().set("X-Served-By", "loopback");
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();

        File keys = new File("target/test-localhost.p12");
        // The old keystore is deleted first, because keytool refuses to add the alias "localhost"
        // a second time to an existing file.
        keys.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "changeit".toCharArray());
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(store, "changeit".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore is the trust store, so the self-signed certificate acts as its own
        // trust anchor.
        tm.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory()); // the device trusts this server's certificate
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        https.start();
        try {
            // The host field carries the path "/status", which is the only context the plain HTTP
            // server answers.
            String plain = check("127.0.0.1/status", "HTTP", String.valueOf(http.getAddress().getPort()), "Response headers");
            assertTrue(plain, plain.contains("Response : 200 OK\n\nResponse headers :\n"));
            // The JDK server stores header names with only the first letter capitalised, so
            // "X-Served-By" arrives as "X-served-by".
            assertTrue(plain, plain.contains("X-served-by : loopback"));

            String secure = check("localhost", "HTTPS", String.valueOf(https.getAddress().getPort()), "Response headers");
            assertTrue(secure, secure.contains("URL : https://localhost:" + https.getAddress().getPort() + "\nResponse : 204 No Content"));
        } finally {
            // Both servers are stopped in finally, so they are released even when an assertion
            // fails.
            http.stop(0);
            https.stop(0);
        }
    }

    @Test
    public void aPortOutOfRangeIsRefused() {
        ((TextView) screen.findViewById(R.id.textinput)).setText("127.0.0.1");
        ((TextView) screen.findViewById(R.id.portinput)).setText("70000");
        screen.findViewById(R.id.connectbutton).performClick();
        // The toast is checked right after the click with no wait, so the test expects the range
        // check to run synchronously in the click handler.
        assertTrue(ShadowToast.showedToast("The port must be a number from 1 to 65535"));
    }
}
