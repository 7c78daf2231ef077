/*
 * MIDlet entry point that shows one shared GameCanvas and pauses it with the app. Destroying or
 * exiting does not end the app here. Instead it calls KUtils.gotoURL, which shows a prompt form,
 * and that form's handler ends the MIDlet.
 */
import com.vellavik.utils.KUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet
extends MIDlet
{
    public Display display = null;
    public static GameCanvas canvas = null;
    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
    }

    public void startApp() {
        this.display = Display.getDisplay(this);
        try {
            // The canvas is static and kept across pause and resume, so it is built only once and
            // then restarted.
            if (canvas == null) {
                canvas = new GameCanvas(this);
            }
            canvas.start();
            this.display.setCurrent(canvas);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseApp() {
        canvas.pause();
    }

    public void destroyApp(boolean unconditional) {
        this.exit();
    }

    public void exit() {
        this.quitApp();
    }

    public void quitApp() {
        KUtils.gotoURL(this);
    }

}
