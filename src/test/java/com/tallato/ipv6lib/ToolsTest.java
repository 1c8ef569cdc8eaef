/*
 * Exercises the Tools tab: address info, the address rules in tools, DNS lookups, whois referral
 * chains, ping, traceroute and the history field. Each test restarts the app through SameProcess
 * and starts ipv6Utility before tools. It then types into textinput, presses a button and reads
 * infospace. Network jobs run against servers the test opens on extra loopback addresses: a UDP
 * DNS server on port 53 and whois servers on port 43. Each server is started once per JVM on a
 * daemon thread and reused by later tests. Background results are awaited with
 * SameProcess.waitFor.
 */
package com.tallato.ipv6lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xbill.DNS.AAAARecord;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

/** The Tools tab and the rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * A fresh tools activity for each test; the helpers below work on its views.
     */
    private tools screen;

    @Before
    public void setUp() throws Exception {
        SameProcess.start();
        Robolectric.buildActivity(ipv6Utility.class).setup(); // loads the settings the tools read
        screen = Robolectric.buildActivity(tools.class).setup().get();
    }

    /**
     * Returns infospace at once, so it only holds the result of actions that finish during the
     * click; pressAndWait handles background ones.
     */
    private String press(String input, int button) {
        ((TextView) screen.findViewById(R.id.textinput)).setText(input);
        screen.findViewById(button).performClick();
        return info();
    }

    private String info() {
        return ((TextView) screen.findViewById(R.id.infospace)).getText().toString();
    }

    /**
     * Idles the main looper for up to 30 s until infospace contains the expected text, then
     * returns the whole text.
     */
    private String pressAndWait(String input, int button, String expected) throws Exception {
        press(input, button);
        SameProcess.waitFor(() -> info().contains(expected), 30000);
        return info();
    }

    @Test
    public void getInfoDescribesV6V4AndMappedLiteralsAndRejectsOthers() {
        // Info must give the groups without compression, the kind of address, and the first bytes
        // in binary: 2001 is 00100000 00000001 and db8 is 00001101 10111000.
        String v6 = press("2001:db8::1", R.id.getinfobutton);
        assertTrue(v6, v6.contains("Short Form\t-\t2001:db8:0:0:0:0:0:1"));
        assertTrue(v6, v6.contains("Documentation-Prefix"));
        assertTrue(v6, v6.contains("00100000 00000001 : 00001101 10111000"));

        // IPv4 octets print in binary with dots between them: 192 is 11000000 and 168 is 10101000.
        String v4 = press("192.168.1.1", R.id.getinfobutton);
        assertTrue(v4, v4.contains("IPv4 Site-Local-Private"));
        assertTrue(v4, v4.contains("11000000 . 10101000 . 00000001 . 00000001"));

        // An IPv4-mapped literal must still be described as IPv6 with its embedded IPv4 address,
        // although IPAddressUtil returns only 4 bytes for it.
        String mapped = press("::ffff:192.0.2.1", R.id.getinfobutton);
        assertTrue(mapped, mapped.contains("IPv6 IPv4-Mapped\nMapped v4\t-\t192.0.2.1"));

        // Invalid text leaves infospace empty and shows a toast quoting the input.
        assertEquals("", press("not-an-address", R.id.getinfobutton));
        assertTrue(ShadowToast.showedToast("\"not-an-address\" Is Invalid IPv6 or IPv4 Format"));
    }

    @Test
    public void addressRulesCoverScopesBlanksAndNames() {
        // validateAddress must give 6 for IPv6, even with a %scope suffix; -1 for empty text; and
        // 0 for a host name, a three-part dotted number or a non-hex digit.
        assertEquals(6, tools.validateAddress("fe80::1%lo"));
        assertTrue(tools.typeOfAddress(6, "fe80::1%lo").contains("Link-Local"));
        assertEquals(-1, tools.validateAddress(""));
        assertEquals(0, tools.validateAddress("host.example"));
        assertEquals(0, tools.validateAddress("1.2.3"));
        assertEquals(0, tools.validateAddress("2001:db8::g"));
        // An IPv4-compatible address (:: followed by dotted IPv4) must be named with its embedded
        // IPv4 address.
        assertTrue(tools.typeOfAddress(6, "::192.0.2.1").contains("IPv4-Compatible\nCompat v4\t:\t192.0.2.1"));
    }

    // A DNS server on 127.0.0.2:53 that knows host.test (A, AAAA) and its PTR.
    private static synchronized void startDns() throws Exception {
        // Only one socket can hold this port, so later tests reuse the first server; synchronized
        // with the flag keeps it to one start.
        if (dnsStarted) return;
        final DatagramSocket socket = new DatagramSocket(53, InetAddress.getByName("127.0.0.2"));
        Thread t = new Thread(() -> {
            // 512 bytes is the classic DNS UDP size. The buffer is reused, so each packet is
            // copied to its own length before parsing.
            byte[] buf = new byte[512];
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    Message query = new Message(java.util.Arrays.copyOf(p.getData(), p.getLength()));
                    Record q = query.getQuestion();
                    // The reply echoes the query id and question and sets QR, so the resolver
                    // takes it as the answer to its query.
                    Message reply = new Message(query.getHeader().getID());
                    reply.getHeader().setFlag(Flags.QR);
                    reply.addRecord(q, Section.QUESTION);
                    Name host = Name.fromString("host.test.");
                    // Only host.test's A and AAAA records and the PTR for its IPv4 reverse name
                    // get answers; anything else gets NXDOMAIN with no answer.
                    if (q.getName().equals(host) && q.getType() == org.xbill.DNS.Type.A) {
                        reply.addRecord(new ARecord(host, DClass.IN, 300, InetAddress.getByName("192.0.2.7")), Section.ANSWER);
                    } else if (q.getName().equals(host) && q.getType() == org.xbill.DNS.Type.AAAA) {
                        reply.addRecord(new AAAARecord(host, DClass.IN, 300, InetAddress.getByName("2001:db8::7")), Section.ANSWER);
                    } else if (q.getName().equals(Name.fromString("7.2.0.192.in-addr.arpa."))) {
                        reply.addRecord(new PTRRecord(q.getName(), DClass.IN, 300, host), Section.ANSWER);
                    } else {
                        reply.getHeader().setRcode(Rcode.NXDOMAIN);
                    }
                    byte[] out = reply.toWire();
                    socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A daemon thread, so the endless loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        dnsStarted = true;
    }

    /**
     * Read and set only inside the synchronized startDns.
     */
    private static boolean dnsStarted;

    @Test
    public void dnsLookupAsksTheConfiguredServerAndCopiesTheAnswer() throws Exception {
        startDns();
        // Points the lookups at the local DNS server through the shared static setting.
        ipv6Utility.DNSserver = "127.0.0.2";
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);

        // Chooses the query type by its index in SupportedQueryTypeArray, the same way the
        // settings dialog stores it.
        ipv6Utility.SupportedQueryTypeIndex = java.util.Arrays.asList(ipv6Utility.SupportedQueryTypeArray).indexOf("AAAA");
        String aaaa = pressAndWait("host.test", R.id.dnsbutton, "Answer(s)");
        // Answers must follow "Answer(s):" and a tab, one per line, in Java's zero-filled IPv6
        // form, and must also be copied to the clipboard.
        assertTrue(aaaa, aaaa.contains("Answer(s):\t2001:db8:0:0:0:0:0:7\n"));
        assertEquals("2001:db8:0:0:0:0:0:7\n", clipboard.getText().toString());

        ipv6Utility.SupportedQueryTypeIndex = java.util.Arrays.asList(ipv6Utility.SupportedQueryTypeArray).indexOf("PTR");
        // A PTR query for the IPv4 input must return host.test. with its trailing root dot.
        String ptr = pressAndWait("192.0.2.7", R.id.dnsbutton, "Answer(s):\thost");
        assertTrue(ptr, ptr.startsWith("Your Input\t:\t192.0.2.7\nAnswer(s):\thost.test.\n"));

        ipv6Utility.SupportedQueryTypeIndex = java.util.Arrays.asList(ipv6Utility.SupportedQueryTypeArray).indexOf("A");
        // An unknown name must give an empty answer line and show the NXDOMAIN reply. The
        // clipboard keeps the previous answer.
        String unknown = pressAndWait("nobody.test", R.id.dnsbutton, "nobody.test\nAnswer(s)");
        assertTrue(unknown, unknown.startsWith("Your Input\t:\tnobody.test\nAnswer(s):\t\n"));
        assertTrue(unknown.contains("NXDOMAIN"));
        assertEquals("host.test.\n", clipboard.getText().toString());
    }

    @Test
    public void answerExtractionKeepsTheAnswersOfTheAskedType() throws Exception {
        // Built in the text layout dig.digger returns: the answers start after ";; ANSWERS:" and
        // end at the blank line.
        String reply = ";; ->>HEADER<<- opcode: QUERY, status: NOERROR, id: 1\n"
                + ";; QUESTIONS:\n;;\twww.test., type = A, class = IN\n\n"
                + ";; ANSWERS:\nwww.test.\t300\tIN\tCNAME\thost.test.\nhost.test.\t300\tIN\tA\t192.0.2.7\nhost.test.\t300\tIN\tA\t192.0.2.8\n\n"
                + ";; AUTHORITY RECORDS:\n\n;; Message size: 80 bytes";
        // For A only the data of A records is kept, one per line, and the CNAME is skipped. ANY
        // keeps whole answer lines. With no answer section the result is empty.
        assertEquals("192.0.2.7\n192.0.2.8\n", ParseDigResponse.extractAnswer(reply, "A"));
        assertEquals("host.test.\n", ParseDigResponse.extractAnswer(reply, "CNAME"));
        assertTrue(ParseDigResponse.extractAnswer(reply, "ANY").startsWith("www.test.\t300\tIN\tCNAME"));
        assertEquals("", ParseDigResponse.extractAnswer(";; Message size: 12 bytes", "A"));
    }

    // Whois servers on port 43 of loopback addresses, each with its reply; counts the queries.
    private static final Map<String, String> whoisReplies = new ConcurrentHashMap<>();
    /**
     * Queries served per address, showing how far a referral chain went.
     */
    private static final Map<String, Integer> whoisAsked = new ConcurrentHashMap<>();

    private static synchronized void whoisServer(String address, String reply) throws Exception {
        // put returns the earlier reply when the address already has a server. Then only the reply
        // changes, and the running thread reads the map for each query.
        if (whoisReplies.put(address, reply) != null) return;
        final ServerSocket server = new ServerSocket(43, 5, InetAddress.getByName(address));
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    // Reads up to the query's line end before replying. Closing the socket in
                    // try-with-resources ends the whois response.
                    while (in.read() != '\n') { }
                    OutputStream out = s.getOutputStream();
                    out.write(whoisReplies.get(address).getBytes());
                    // Counted after the reply is written, so the count can trail the screen's text
                    // by a moment.
                    whoisAsked.merge(address, 1, Integer::sum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void whoisFollowsReferralsNewestReplyOnTop() throws Exception {
        // The first server refers to the second through its whois: line, and the newest reply must
        // appear above the first.
        whoisServer("127.0.0.3", "refer: example\nwhois: 127.0.0.4\n");
        whoisServer("127.0.0.4", "domain: EXAMPLE.TEST\nregistrar: Loopback Registrar\n");
        ipv6Utility.WhoisServer = "127.0.0.3";
        // A depth of 3 leaves room for the single referral.
        ipv6Utility.WhoisDepth = 3;
        String text = pressAndWait("example.test", R.id.whoisbutton, "Loopback Registrar");
        int second = text.indexOf("--- 127.0.0.4 REPLIED ---");
        int first = text.indexOf("--- 127.0.0.3 REPLIED ---");
        assertTrue(text, second >= 0 && first > second);
    }

    @Test
    public void whoisStopsAtTheDepthAndAtAServerNamingItself() throws Exception {
        // The two servers refer to each other. With depth 1 the chain must stop after the second
        // reply, so the first server is asked only once.
        whoisServer("127.0.0.5", "whois: 127.0.0.6\n");
        whoisServer("127.0.0.6", "domain: DEEP.TEST\nwhois: 127.0.0.5\n");
        ipv6Utility.WhoisServer = "127.0.0.5";
        ipv6Utility.WhoisDepth = 1;
        whoisAsked.clear();
        press("deep.test", R.id.whoisbutton);
        SameProcess.waitFor(() -> info().contains("127.0.0.6 REPLIED"), 30000); // the last reply within the depth shows
        assertTrue(info(), info().contains("DEEP.TEST") && info().contains("127.0.0.5 REPLIED"));
        assertEquals(1, (int) whoisAsked.get("127.0.0.5"));

        // This server refers to itself. The test expects two queries but only one REPLIED header
        // in the text.
        whoisServer("127.0.0.7", "whois: 127.0.0.7\n");
        ipv6Utility.WhoisServer = "127.0.0.7";
        ipv6Utility.WhoisDepth = 3;
        press("self.test", R.id.whoisbutton);
        SameProcess.waitFor(() -> whoisAsked.getOrDefault("127.0.0.7", 0) == 2 && info().contains("127.0.0.7 REPLIED"), 30000);
        // Gives any further query time to arrive; the zero wait then runs whatever the main looper
        // still holds before the counts are checked.
        Thread.sleep(500);
        SameProcess.waitFor(() -> true, 0);
        assertEquals(2, (int) whoisAsked.get("127.0.0.7"));
        assertEquals(info().indexOf("REPLIED"), info().lastIndexOf("REPLIED"));
    }

    @Test
    public void pingFromThisDeviceUsesTheCountSetting() throws Exception {
        // With count 2, the output must hold exactly two " bytes from" lines for the target, after
        // the API reachability line.
        ipv6Utility.PingCount = 2;
        String v4 = pressAndWait("127.0.0.1", R.id.pingbutton, "Commandline ping result");
        assertTrue(v4, v4.contains("127.0.0.1 Is Reachable via API"));
        assertEquals(v4, 2, v4.split(" bytes from 127.0.0.1").length - 1);

        // Cleared first so the wait below cannot match the IPv4 output.
        press("", R.id.clearbutton);
        String v6 = pressAndWait("::1", R.id.pingbutton, "Commandline ping result");
        assertTrue(v6, v6.contains("bytes from ::1"));
    }

    @Test
    public void traceFromThisDeviceStopsAtTheTarget() throws Exception {
        // Tracing loopback must end at hop 1 marked REACHED, with no second hop printed.
        String trace = pressAndWait("127.0.0.1", R.id.tracePbutton, "Traceroute from this device");
        assertTrue(trace, trace.contains("[1] REACHED 127.0.0.1"));
        assertFalse(trace, trace.contains("[2]"));
    }

    @Test
    public void traceNamesTheHopThatAnsweredOrAStar() {
        // extractHost is private, so it is called by reflection. From a "Time to live exceeded"
        // line it must return the name and the bracketed address and leave REACHED false.
        String hop = ReflectionHelpers.callInstanceMethod(screen, "extractHost",
                ClassParameter.from(String.class, "PING 192.0.2.9\nFrom gw.test (10.0.0.1) icmp_seq=1 Time to live exceeded\n"));
        assertEquals("gw.test (10.0.0.1)", hop);
        assertFalse((Boolean) ReflectionHelpers.getField(screen, "REACHED"));
        // Output with no From line must give " * " for the hop.
        assertEquals(" * ", ReflectionHelpers.callInstanceMethod(screen, "extractHost",
                ClassParameter.from(String.class, "PING 192.0.2.9\n\n--- 192.0.2.9 ping statistics ---\n")));
    }

    @Test
    public void historyDropdownClearAndEmail() {
        // The looked-up input must go to the top of the shared history and of the input's
        // dropdown.
        String text = press("2001:db8::42", R.id.getinfobutton);
        assertEquals("2001:db8::42", ipv6Utility.histArray[0]);
        assertEquals("2001:db8::42", ((AutoCompleteTextView) screen.findViewById(R.id.textinput)).getAdapter().getItem(0));

        // Send must mail exactly what infospace shows.
        screen.findViewById(R.id.sendbutton).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(text, mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // A long press on infospace must clear it.
        screen.findViewById(R.id.infospace).performLongClick();
        assertEquals("", info());

        // A connect screen built afterwards must show the same history, because histArray is
        // static.
        connect other = Robolectric.buildActivity(connect.class).setup().get();
        assertEquals("2001:db8::42", ((AutoCompleteTextView) other.findViewById(R.id.textinput)).getAdapter().getItem(0));
    }
}
