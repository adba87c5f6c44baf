package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import lockserver.LockServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/** Job 17: the lock MIDlet sends the typed ID to the lock server and shows what comes back. */
public class LockTest {

    static lock_gprs lock;

    @BeforeClass
    public static void startLock() {
        // The JAD properties come from the built manifest. The MIDlet that was just started is
        // then taken as the current one.
        Headless.main(new String[] {"--appclassloader", "system", "game.lock_gprs",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        lock = (lock_gprs) MIDletBridge.getCurrentMIDlet();
        // Only the proxy host is set here; each test sets http.proxyPort to its own port before
        // sending.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    /** Sends as the user does, once the previous connect thread has had time to end. */
    static void send(String id) {
        // The pause and setCurrent undo what a previous send left behind, such as an Alert on
        // screen.
        Emulator.sleep(200);
        Display.getDisplay(lock).setCurrent(lock.form);
        lock.idField.setString(id);
        lock.commandAction(lock.sendCommand, lock.form);
    }

    @Test
    public void serverGetsIdAndDeviceAndItsRefusalIsShown() throws Exception {
        HttpServer server = LockServer.start(0);
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // The server prints each request to System.out, so output is captured with autoflush,
        // which makes each println reach the buffer at once. The finally block restores it and
        // stops the server even if the wait throws.
        System.setOut(new PrintStream(seen, true));
        try {
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
            send("12345");
            // Polls every 10 ms, up to 500 times, so about 5 s, for the reply text.
            for (int i = 0; i < 500 && !LockServer.REFUSAL.equals(lock.reply.getText()); i++) {
                Emulator.sleep(10);
            }
        } finally {
            System.setOut(out);
            server.stop(0);
        }
        assertEquals(LockServer.REFUSAL, lock.reply.getText());
        assertTrue(seen.toString(), seen.toString().contains("lock request: ID=12345 DEVICE=MicroEmulator"));
    }

    @Test
    public void noServerShowsTheErrorScreen() throws Exception {
        // Binding port 0 and closing the socket gives a port that was just free, so the proxy
        // connection is refused.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("http.proxyPort", "" + free.getLocalPort());
        send("12345");
        for (int i = 0; i < 500 && !(Display.getDisplay(lock).getCurrent() instanceof Alert); i++) {
            Emulator.sleep(10);
        }
        assertNotNull(Display.getDisplay(lock).getCurrent());
        assertTrue(Display.getDisplay(lock).getCurrent() instanceof Alert);
    }
}
