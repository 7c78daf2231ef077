import static org.junit.Assert.*;

import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheCanvasWithTheLanguageTableDrawn() throws Exception {
        Emulator.boot();
        Canvas canvas = Emulator.shown(Canvas.class);
        assertSame(Emulator.field("GameMidlet", "canvas"), canvas);
        assertArrayEquals(new String[] {"示例游戏", "按“退出”离开游戏。"}, (String[]) Emulator.field("GameUtil", "strings"));

        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, screen.getGraphics());
        int[] top = new int[canvas.getWidth() * 8];
        screen.getRGB(top, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), 8);
        int[] text = new int[canvas.getWidth() * 20];
        screen.getRGB(text, 0, canvas.getWidth(), 0, 8, canvas.getWidth(), 20);
        assertEquals("the margin stays clear", 0, inked(top));
        assertTrue("the first string is drawn", inked(text) > 0);
    }

    private static int inked(int[] pixels) {
        int n = 0;
        for (int p : pixels) {
            n += (p & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
        }
        return n;
    }
}
