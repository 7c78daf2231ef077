import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameUtil {
    public static Random rng = new Random();
    public static Player player = null;
    public static byte[][] frameBuffers = new byte[33][100];
    public static byte[][] mapGrid = new byte[15][25];
    public static byte cellSize = 16;
    public static byte cellWidth = 16;
    public static int pad = 8;
    public static int margin = 8;
    public static byte lineGap = 6;
    public static String buildTag = "buildR";
    public static String[] strings = null;
    public static String[] imageNames = new String[]{"castte.png", "castte_1.png", "castte_2.png", "castte_3.png", "castte_4.png", "castte_5.png", "demo.png", "demo_1.png", "demo_2.png", "demo_3.png", "demo_4.png", "river.png", "river_1.png", "river_2.png", "tree.png", "tree_1.png", "village.png", "village_1.png", "village_2.png", "zoomin.png", "zoomout.png", "lframe.png", "smallcover.png", "bigcover.png", "bottom_1.png", "bottom_2.png", "bottom_3.png", "bottom_4.png", "covering.png", "citycovering.png", "mframe.png", "pic.png", "board.png", "string.png", "smallnumber.png", "bignumber.png", "mainAnt1.png", "mainAnt2.png", "mainAnt3.png", "water1.png", "water2.png", "sprite.png", "bg.png", "bgDown.png", "bgLeft.png", "bgRight.png", "bgUp.png", "bgDown1.png", "bgLeft1.png", "bgRight1.png", "bgUp1.png", "bg1.png", "bg1-1.png", "bg1-2.png", "bg1-3.png", "bg1-4.png", "bg1-5.png", "bgDown2.png", "bgLeft2.png", "bgRight2.png", "bgUp2.png", "bg2.png", "bg2-1.png", "bg2-2.png", "bg2-3.png", "bg2-4.png", "bg2-5.png", "bg2-6.png", "bg2-7.png", "bgDown3.png", "bgLeft3.png", "bgRight3.png", "bgUp3.png", "bg3.png", "bg3-1.png", "bg3-2.png", "bg3-3.png", "bg3-4.png", "bg3-5.png", "bg3-6.png", "bg3-7.png", "bgDown4.png", "bgLeft4.png", "bgRight4.png", "bgUp4.png", "bg4.png", "bg4-1.png", "bg4-2.png", "bg4-3.png", "bg4-4.png", "bg4-5.png", "bg4-6.png", "bg4-7.png", "butterfly.png", "head.png", "mammoth.png", "menu.png", "name.png", "menubar.png", "menuArrow.png", "sign.png", "buildArrow.png", "KeyBoard.png", "KeyNum.png", "hideselect.png", "cityName.png", "load.png", "star.png"};

    public static void drawClipped(int srcX, int srcY, int width, int height, int x, int y, Graphics graphics, Image image) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static Image loadImage(String path) {
        Image img = null;
        try {
            img = Image.createImage(path);
        }
        catch (Exception e) {}
        return img;
    }

    public static int nextRandom() {
        return GameUtil.rng.nextInt() << 1 >>> 1;
    }

    public static int currentHour() {
        return (int)(System.currentTimeMillis() / 3600000 % 24);
    }

    public static int currentMinute() {
        return (int)(System.currentTimeMillis() / 60000 % 60);
    }

    public static int currentSecond() {
        return (int)(System.currentTimeMillis() / 1000 % 60);
    }

    public static int currentDay() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static byte recordByte(boolean load, int value, String storeName) {
        byte[] recordData = GameUtil.recordBytes(load, new byte[]{(byte)value}, storeName);
        if (recordData != null && recordData.length > 0) {
            return recordData[0];
        }
        return (byte)value;
    }

    // load == true reads the first record; otherwise the store is recreated holding data
    public static byte[] recordBytes(boolean load, byte[] data, String storeName) {
        RecordStore rs = null;
        byte[] buffer = null;
        if (data == null && !load) {
            return null;
        }
        if (!load) {
            try {
                RecordStore.deleteRecordStore(storeName);
            }
            catch (Exception e) {}
        }
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() == 0) {
                if (load) {
                    rs.closeRecordStore();
                    return data;
                }
                rs.addRecord(data, 0, data.length);
            } else if (load) {
                buffer = rs.getRecord(1);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
            catch (Exception e2) {}
        }
        return buffer;
    }

    public static void loadLanguage() {
        try {
            InputStream s = new Object().getClass().getResourceAsStream("/cn.lng");
            DataInputStream din = new DataInputStream(s);
            short n = din.readShort();
            GameUtil.strings = new String[n];
            for (short i = 0; i < n; ++i) {
                GameUtil.strings[i] = din.readUTF();
            }
            din.close();
            din = null;
            s = null;
        }
        catch (Exception e) {
        }
    }

    public static String[] wrapText(String s, int width, Font font) {
        int startIdx = 0;
        int offset = 0;
        int lineWidth = 0;
        int len = s.length();
        Vector arr = new Vector(font.stringWidth(s) / width, 4);
        while (startIdx < len) {
            char carryChar = '\u0000';
            while (offset < len) {
                char curChar = s.charAt(offset);
                if (curChar == '\n') break;
                int charWidth = font.charWidth(curChar);
                if (lineWidth + charWidth > width) break;
                ++offset;
                lineWidth += charWidth;
            }
            // a character that did not fit (other than a newline or space) starts the next line
            boolean carry = false;
            if (offset < len) {
                switch (s.charAt(offset)) {
                    case '\n':
                    case ' ': {
                        break;
                    }
                    default: {
                        carry = true;
                        carryChar = s.charAt(offset);
                    }
                }
            }
            arr.addElement(offset > startIdx ? s.substring(startIdx, offset) : "");
            startIdx = ++offset;
            if (carry) {
                --startIdx;
                lineWidth = font.charWidth(carryChar);
            } else {
                lineWidth = 0;
            }
        }
        String[] result = new String[arr.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (String)arr.elementAt(i);
        }
        return result;
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        g.setClip(x, y, w, h);
        int[] cornerX = new int[]{x, x, x + w, x + w};
        int[] cornerY = new int[]{y, y + h, y + h, y};
        dg.fillPolygon(cornerX, 0, cornerY, 0, 4, color);
    }

    public static byte[][] loadPackage(String filename, String[] names) {
        byte[][] arrayBuffers = new byte[names.length][];
        try {
            InputStream s = new Object().getClass().getResourceAsStream(filename);
            DataInputStream din = new DataInputStream(s);
            String header = din.readUTF();
            if (0 != header.compareTo("PKG0")) {
                return null;
            }
            int n = din.readInt();
            int[] sizes = new int[n];
            String[] keys = new String[n];
            for (int i = 0; i < n; ++i) {
                keys[i] = din.readUTF();
                sizes[i] = din.readInt();
            }
            for (int i = 0; i < n; ++i) {
                int index;
                for (index = 0; index < names.length && 0 != names[index].compareTo(keys[i]); ++index) {
                }
                if (index >= names.length) {
                    din.skip(sizes[i]);
                    continue;
                }
                arrayBuffers[index] = new byte[sizes[i]];
                din.readFully(arrayBuffers[index]);
            }
            din.close();
            din = null;
            s = null;
            return arrayBuffers;
        }
        catch (Exception e) {
        }
        return arrayBuffers;
    }

    public static void startMusic(int enabled) {
        if (enabled == 0) {
            return;
        }
        try {
            if (player != null) {
                if (player.getState() != Player.STARTED) {
                    player.realize();
                    player.prefetch();
                    player.start();
                }
            }
        }
        catch (Exception e) {
        }
    }

    public static void stopMusic() {
        try {
            if (player != null) {
                player.stop();
            }
        }
        catch (Exception e) {
        }
    }
}
