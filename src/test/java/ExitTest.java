/*
 * Tests the recommendation form the game shows on leaving. The exit command and destroyApp both
 * bring it up. Its OK opens the recommendation URL and its exit ends the game without one. Each
 * test spots the end when MIDletBridge's current MIDlet changes, which also makes the next
 * Emulator.boot() start afresh.
 */
import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitCommandShowsTheFormWhoseOkOpensTheRecommendationThenEnds() throws Exception {
        MIDlet midlet = Emulator.boot();
        Emulator.shown(Canvas.class);
        Emulator.press("退出");
        Form form = Emulator.shown(Form.class);
        assertEquals("精品游戏推荐", form.getTitle());
        assertTrue(((StringItem) form.get(0)).getText().startsWith("点击“确定”观看"));

        // before and the later clock read bracket the URL's st value, so st must be read from the
        // clock during getURL.
        long before = System.currentTimeMillis();
        String url = (String) Emulator.call("com.vellavik.utils.KUtils", "getURL");
        String prefix = "http://java4.vendor.example/cross/i.do?d=selp&sua=TestPhone&scid=7&st=";
        assertTrue(url, url.startsWith(prefix));
        long st = Long.parseLong(url.substring(prefix.length()));
        assertTrue(before <= st && st <= System.currentTimeMillis());
        // The same timestamp must sit in the KONGTRY record as eight little-endian bytes. A null
        // default is passed for the read.
        byte[] kept = (byte[]) Emulator.call("GameUtil", "recordBytes", true, null, "KONGTRY");
        assertEquals(st, ByteBuffer.wrap(kept).order(ByteOrder.LITTLE_ENDIAN).getLong());

        Emulator.press("确定");
        // The URL request and the MIDlet's end come after press returns, hence the pause.
        Thread.sleep(300);
        assertTrue(Emulator.messages.toString(), Emulator.messages.contains("MIDlet requests that the device handle the following URL: " + url));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void destroyShowsTheFormWhoseCancelEndsWithoutTheUrl() throws Exception {
        MIDlet midlet = Emulator.boot();
        Emulator.shown(Canvas.class);
        // messages is shared across tests, so it is cleared here to show that this path requests
        // no URL.
        Emulator.messages.clear();
        midlet.getClass().getMethod("destroyApp", boolean.class).invoke(midlet, true);
        Emulator.shown(Form.class);
        Emulator.press("退出");
        Thread.sleep(300);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue(Emulator.messages.isEmpty());
    }
}
