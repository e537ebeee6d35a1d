/*
 * Runs the TC65Test MIDlet headless in MicroEmulator. System.in serves as typed input, System.out
 * as the serial port and System.err as the modem log. Each test calls start once and polls the
 * captured streams with waitFor until the app prints "Java app closed".
 */
package tc65Test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import org.junit.After;
import org.junit.Test;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator with typed input and the stand-in modem.
public class TC65TestTest {
    /**
     * The original streams, which restore puts back after each test.
     */
    static final PrintStream OUT = System.out, ERR = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();

    void start(InputStream typed) {
        System.setIn(typed);
        // Autoflush sends each print straight to the buffer that waitFor reads.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        // Started on its own thread, so the test can poll output while the MIDlet runs.
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--quiet", "tc65Test.TC65Test"})).start();
    }

    void waitFor(ByteArrayOutputStream stream, String text) throws InterruptedException {
        // Up to 300 tries 100 ms apart, about 30 s, then fails with the whole stream in the
        // message.
        for (int i = 0; i < 300 && !stream.toString().contains(text); i++) Thread.sleep(100);
        assertTrue(stream + " lacks " + text, stream.toString().contains(text));
    }

    @After
    public void restore() {
        System.setOut(OUT);
        System.setErr(ERR);
    }

    @Test
    public void startMenuSendSmsAndExit() throws Exception {
        // Traced input: ENTER shows the menu, and "2" fails because no number is set. "1" then
        // sets +79161234567. A second "1" followed by an empty line keeps that number, the next
        // ENTER shows it in the menu, "2" sends, and "0" exits.
        start(new ByteArrayInputStream("\n2\n1\n+79161234567\n1\n\n\n2\n0\n".getBytes()));
        waitFor(out, "Java app closed");
        String shown = out.toString(), modem = err.toString();
        for (String line : new String[] {"Telephone number is bad or not set.\n\rPress ENTER to see menu.",
                "1 - Set telephone number (not set)\n\r2 - Send a test SMS\n\r0 - Exit",
                "Telephone number (not set) is bad or not set, cannot send SMS", "1 - Set telephone number (+79161234567)",
                "Message: Primer raboty s TS65. Tekstovoe soobsenie po-russki. www.modemdemo.example\n\rSMS sent"}) {
            assertTrue(line, shown.contains(line));
        }
        // "AT+CMGS=153\nmodem: <pdu>" checks that the PDU is the very next logged command. The
        // stub's trim removes the Ctrl-Z.
        for (String command : new String[] {"AT^SPIO=1", "AT^SCPIN=1,0,1,0", "AT&F", "AT+CPIN=0000", "AT+CMGF=0", "AT+CMGS=153\nmodem: "
                + "0001000B919761214365F700088C041F04400438043C043504400020044004300431043E0442044B00200441002004220421003600"
                + "35002E002004220435043A04410442043E0432043E043500200441043E043E043104490435043D043804350020043F043E002D0440"
                + "044304410441043A0438002E0020007700770077002E006D006F00640065006D00640065006D006F002E006500780061\n"}) {
            assertTrue(command, modem.contains("modem: " + command));
        }
        // The log is trimmed first, so the last command logged must be AT^SPIO=0.
        assertTrue(modem, modem.trim().endsWith("modem: AT^SPIO=0"));
    }

    @Test
    public void ringOtherEventsAndIncomingSms() throws Exception {
        File events = File.createTempFile("events", ".txt");
        events.deleteOnExit();
        PipedOutputStream typing = new PipedOutputStream();
        // Set before start, so the stub modem's first addListener starts reading this file.
        System.setProperty("tc65.events", events.getPath());
        // A pipe keeps input open, so the app waits on it instead of seeing end of input, until
        // "0" is written below.
        start(new PipedInputStream(typing));
        waitFor(out, "Press ENTER");
        // Appends a RING, an event the app does not process, and two hex PDUs. The stub stores the
        // PDUs as messages 1 and 2 and reports each as a +CMTI event.
        Files.write(events.toPath(), ("RING\n+CREG: 1\n"
                + "07919730071111F1040B919761214365F70008622101214305120C041F04400438043204350442\n"
                + "07919730071111F10406D04DEA140000622101905100120FC2303BEC1E974131180C24AD0A01\n").getBytes(),
                StandardOpenOption.APPEND);
        waitFor(out, "New event: incoming ring");
        // The stub wraps each event in CR LF, and that text appears in the output.
        waitFor(out, "New event (not processed): \r\n+CREG: 1");
        waitFor(out, "New incoming SMS from +79161234567 at 26/12/10,12:34:50: \u041f\u0440\u0438\u0432\u0435\u0442");
        waitFor(out, "New incoming SMS from MTS at 26/12/10,09:15:00: Balance 100 RUB");
        // Shows that the first message was deleted after being read.
        waitFor(err, "modem: AT+CMGD=1");
        typing.write("0\n".getBytes());
        waitFor(out, "Java app closed");
        // Cleared, so a later ATCommand does not start another file reader.
        System.clearProperty("tc65.events");
    }
}
