/*
 * Tests GameCanvas and GameUtil inside the shared emulated game, calling GameUtil's static methods
 * and fields by reflection through Emulator so that they act on the game's own loaded classes. The
 * tests cover drawing, the canvas loop, record stores, package and image loading, music, and the
 * clock helpers.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class GameTest {
    @Test
    public void startShowsTheCanvasWithTheLanguageTableDrawn() throws Exception {
        Emulator.boot();
        Canvas canvas = Emulator.shown(Canvas.class);
        assertSame(Emulator.field("GameMidlet", "canvas"), canvas);
        assertArrayEquals(new String[] {"示例游戏", "按“退出”离开游戏。"}, (String[]) Emulator.field("GameUtil", "strings"));
        // paint is protected, so it is reached by reflection and drawn into an offscreen image
        // instead of read from the emulator's screen.
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, screen.getGraphics());
        // paint fills everything white, so any other colour in rows 8 to 27 shows that text was
        // drawn near the top.
        assertTrue(Arrays.stream(pixels(screen, 0, 8, canvas.getWidth(), 20)).anyMatch(p -> p != 0xFFFFFF));
    }

    @Test
    public void pauseStopsTheLoopAndStartShowsTheSameCanvasRunning() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(Emulator.boot());
        Canvas canvas = Emulator.shown(Canvas.class);
        host.pauseApp();
        // 300 ms covers the loop's 100 ms sleep, after which run() checks whether its thread is
        // still current.
        Thread.sleep(300);
        assertFalse(loopRuns());
        host.startApp();
        Thread.sleep(300);
        // The same canvas object must come back, not a new one.
        assertSame(canvas, Emulator.shown(Canvas.class));
        assertTrue(loopRuns());
    }

    @Test
    public void recordsGiveBackWhatWasSavedAndTheDefaultWhenEmpty() throws Exception {
        // The boolean selects reading (true) or writing (false). A read of an empty store gives
        // back the default passed in, here {5}.
        assertArrayEquals(new byte[] {5}, (byte[]) util("recordBytes", true, new byte[] {5}, "settings"));
        util("recordBytes", false, new byte[] {1, 2}, "settings");
        assertArrayEquals(new byte[] {1, 2}, (byte[]) util("recordBytes", true, null, "settings"));
        util("recordByte", false, 9, "settings");
        // recordByte returns a Byte, hence the cast on the expected 9.
        assertEquals((byte) 9, util("recordByte", true, 5, "settings"));
    }

    @Test
    public void wrapTextDropsASpaceOrNewlineAtABreakAndCarriesAnyOtherCharacter() throws Exception {
        Emulator.boot();
        Font font = Font.getDefaultFont();
        // With room for two a's, "aa" ends at the space, which is dropped. "aaa" splits into "aa"
        // and "a" because the third a is carried. The newline is dropped, and "aa" follows.
        String[] lines = (String[]) util("wrapText", "aa aaa\naa", 2 * font.charWidth('a'), font);
        assertEquals(Arrays.asList("aa", "aa", "a", "aa"), Arrays.asList(lines));
        assertEquals(Arrays.asList("aa", "a"), Arrays.asList((String[]) util("wrapText", "aaa", 2 * font.charWidth('a'), font)));
    }

    @Test
    public void loadPackageReadsTheNamedEntriesAndRefusesAnotherHeader() throws Exception {
        // Two package files that differ only in their header, so that only the header decides
        // acceptance.
        for (String header : new String[] {"PKG0", "PKG1"}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(header);
            // Layout: a UTF header, an entry count, then a UTF name and a length for each entry,
            // then the data back to back. a is {1, 2}, unknown is {9, 9, 9} and b is {3}.
            out.writeInt(3);
            out.writeUTF("a");
            out.writeInt(2);
            out.writeUTF("unknown");
            out.writeInt(3);
            out.writeUTF("b");
            out.writeInt(1);
            out.write(new byte[] {1, 2, 9, 9, 9, 3});
            Files.write(Emulator.file(header).toPath(), bytes.toByteArray());
        }
        // Results follow the order of the requested names, not the file's order. A name absent
        // from the package gives null, and the unrequested entry is skipped.
        assertArrayEquals(new byte[][] {{3}, {1, 2}, null}, (byte[][]) util("loadPackage", "/PKG0", new String[] {"b", "a", "c"}));
        // With any header other than PKG0, the whole call returns null.
        assertNull(util("loadPackage", "/PKG1", new String[] {"a"}));
    }

    @Test
    public void drawClippedAndFillRectPaintOnlyTheirRegion() throws Exception {
        Emulator.boot();
        int[] source = new int[16];
        for (int i = 0; i < 16; i++) {
            // Pixel i is 0x010203 times i+1, which stays within one byte per channel up to 16, so
            // all sixteen pixels differ.
            source[i] = 0x010203 * (i + 1);
        }
        Image screen = Image.createImage(8, 8);
        Graphics g = screen.getGraphics();
        // Copies the 2x2 block at (1,1) of the 4x4 source to (5,5). Source indices 5, 6, 9 and 10
        // land on the window read from (4,4), and the rest stays white.
        util("drawClipped", 1, 1, 2, 2, 5, 5, g, Image.createRGBImage(source, 4, 4, false));
        int w = 0xFFFFFF;
        assertArrayEquals(new int[] {w, w, w, w, w, source[5], source[6], w, w, source[9], source[10], w, w, w, w, w}, pixels(screen, 4, 4, 4, 4));
        // Afterwards the clip is set to GameCanvas's full screen width, not to what it was before.
        assertEquals(Emulator.field("GameCanvas", "screenWidth"), g.getClipWidth());

        g.setColor(0);
        g.fillRect(0, 0, 8, 8);
        // Half-transparent red over black gives red near 0x80 (tolerance 1), and only columns 1
        // and 2 of row 1 change.
        util("fillRect", g, 1, 1, 2, 2, 0x80FF0000);
        int[] row = pixels(screen, 0, 1, 4, 1);
        assertEquals(0x80, row[1] >> 16, 1);
        assertArrayEquals(new int[] {0, row[1], row[1], 0}, row);
    }

    @Test
    public void loadImageGivesTheImageOrNull() throws Exception {
        // An all-black 3x2 PNG written where the game finds it as "/test.png".
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", Emulator.file("test.png"));
        assertEquals(3, ((Image) util("loadImage", "/test.png")).getWidth());
        assertNull(util("loadImage", "/missing.png"));
    }

    @Test
    public void musicStartsOnlyWhenEnabledAndStops() throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 24);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        // 2400 ticks at 24 per quarter note is about 50 seconds at the default tempo, so the tune
        // is still playing when the state is read.
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 2400));
        ByteArrayOutputStream midi = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, midi);
        Player player = Manager.createPlayer(new ByteArrayInputStream(midi.toByteArray()), "audio/midi");
        // The player goes into GameUtil's public static field so that startMusic and stopMusic act
        // on it.
        Emulator.type("GameUtil").getField("player").set(null, player);
        int before = player.getState();
        // An argument of 0 must leave the state as it was, and 1 must start playback.
        util("startMusic", 0);
        assertEquals(before, player.getState());
        util("startMusic", 1);
        assertEquals(Player.STARTED, player.getState());
        util("stopMusic");
        // A stopped MMAPI player goes back to PREFETCHED.
        assertEquals(Player.PREFETCHED, player.getState());
    }

    @Test
    public void randomIsNeverNegativeAndTheClockGivesTheTimesParts() throws Exception {
        for (int i = 0; i < 200; i++) {
            assertTrue((Integer) util("nextRandom") >= 0);
        }
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The hour, minute and second are compared with GMT and allow one unit of drift for a tick
        // between the two reads. The day is compared in the default time zone.
        assertEquals(utc.get(Calendar.HOUR_OF_DAY), (Integer) util("currentHour"), 1);
        assertEquals(utc.get(Calendar.MINUTE), (Integer) util("currentMinute"), 1);
        assertEquals(utc.get(Calendar.SECOND), (Integer) util("currentSecond"), 1);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), util("currentDay"));
    }

    private static Object util(String method, Object... args) throws Exception {
        return Emulator.call("GameUtil", method, args);
    }

    private static boolean loopRuns() {
        // True while any thread's stack holds GameCanvas.run, which is how the tests see whether
        // the canvas loop is alive.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().equals("GameCanvas") && f.getMethodName().equals("run"));
    }

    /** The RGB values of a region of the image. */
    private static int[] pixels(Image image, int x, int y, int w, int h) {
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, x, y, w, h);
        // Alpha is masked off, so opaque white reads as 0xFFFFFF.
        return Arrays.stream(argb).map(p -> p & 0xFFFFFF).toArray();
    }
}
