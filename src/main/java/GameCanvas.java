/*
 * Draws the game's language strings in black on a white screen and repaints them every 100 ms from
 * its own thread. The constructor stores the screen size in static fields that other code reads,
 * loads the language table through GameUtil, and adds one exit command that hands control back to
 * the midlet. start() and pause() only set or clear the thread field. run() checks that field on
 * every pass, so the loop stops within one sleep of being told to.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
extends Canvas
implements Runnable, CommandListener
{
    public static int screenWidth;
    public static int screenHeight;
    public GameMidlet midlet;
    public Command exitCommand = new Command("退出", Command.EXIT, 1);
    /**
     * Volatile so that the loop thread sees the null written by pause() on another thread without
     * any locking.
     */
    private volatile Thread thread = null;

    public GameCanvas(GameMidlet midlet) {
        this.midlet = midlet;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        GameUtil.loadLanguage();
        this.addCommand(this.exitCommand);
        this.setCommandListener(this);
    }

    public void start() {
        // A second start() while the loop runs does nothing. After pause() it starts a new thread,
        // and the old thread leaves at its next check.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void pause() {
        this.thread = null;
    }

    // The loop ends once pause() has dropped its thread, or start() has replaced it.
    public void run() {
        while (this.thread == Thread.currentThread()) {
            this.repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {}
        }
    }

    protected void paint(Graphics g) {
        Font font = Font.getDefaultFont();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.setFont(font);
        int y = GameUtil.margin;
        // The null test runs on every pass, so if the language table is missing only the white
        // background is painted.
        for (int i = 0; GameUtil.strings != null && i < GameUtil.strings.length; i++) {
            String[] lines = GameUtil.wrapText(GameUtil.strings[i], screenWidth - 2 * GameUtil.margin, font);
            for (int j = 0; j < lines.length; j++) {
                g.drawString(lines[j], GameUtil.margin, y, Graphics.TOP | Graphics.LEFT);
                // Each wrapped line moves y down by the font height plus GameUtil.lineGap.
                y += font.getHeight() + GameUtil.lineGap;
            }
        }
    }

    /**
     * Any command ends the game, since exitCommand is the only command this class adds.
     */
    public void commandAction(Command c, Displayable d) {
        this.midlet.exit();
    }
}
