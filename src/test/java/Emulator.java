/*
 * Boots the game once in the headless emulator and reaches its classes only by reflection through
 * the MIDlet's class loader, so tests read and set the same statics the running game uses. boot()
 * prepares a temporary directory with a JAD and hooks the emulator's message listener on first
 * use. It boots again whenever the remembered MIDlet is no longer the current one. Every other
 * helper calls boot() first. shown() and press() work on whatever screen the current MIDlet's
 * display holds, polling and pressing much as a user would.
 */
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

/** Boots GameMidlet in MicroEmulator's headless emulator and reaches the game's classes through its class loader. */
public class Emulator {
    /** On the MIDlet's class path, with the app properties in game.jad. */
    private static File dir;
    /** What MicroEmulator showed the user, platform requests among them. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * The MIDlet booted last, compared with MIDletBridge's current one to tell whether it has
     * ended.
     */
    private static MIDlet midlet;

    /** The running game, booted anew once a MIDlet has ended. */
    public static synchronized MIDlet boot() throws Exception {
        // Runs once per JVM, so the directory and the listener serve all tests, and messages
        // builds up across tests unless a test clears it.
        if (dir == null) {
            dir = Files.createTempDirectory("game").toFile();
            // ExitTest expects these two properties in the recommendation URL as sua=TestPhone and
            // scid=7.
            Files.write(new File(dir, "game.jad").toPath(), "UA: TestPhone\nGAME: 7\n".getBytes());
            Message.addListener((level, title, text, e) -> messages.add(text));
        }
        // A MIDlet that has exited leaves another MIDlet, or none, as current, so the next call
        // boots a fresh game.
        if (midlet == null || midlet != MIDletBridge.getCurrentMIDlet()) {
            // The temporary directory is the app class path, which is how files written through
            // file() reach the game.
            Headless.main(new String[] {"--propertiesjad", dir + "/game.jad", "--appclasspath", dir.getPath(), "GameMidlet"});
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** A file on the MIDlet's class path, found there as "/" + name. */
    public static File file(String name) throws Exception {
        boot();
        return new File(dir, name);
    }

    public static Class<?> type(String name) throws Exception {
        // Passing true runs the class's static initializer in the game's loader if it has not run
        // yet. A same-named class on the test class path would be a separate class with its own
        // statics.
        return Class.forName(name, true, boot().getClass().getClassLoader());
    }

    /** Calls the static method of the game's class that has this name and number of arguments. */
    public static Object call(String cls, String name, Object... args) throws Exception {
        // getMethods lists only public methods, and matching goes by name and argument count
        // alone. Primitive parameters take boxed arguments through invoke.
        for (Method m : type(cls).getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                // The null receiver works only for static methods. invoke throws
                // NullPointerException for an instance method.
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    public static Object field(String cls, String name) throws Exception {
        // getField finds only public fields, and get(null) reads the static value.
        return type(cls).getField(name).get(null);
    }

    /** Waits for the display to show a screen of this type, as Display.setCurrent takes effect a moment later. */
    public static <T extends Displayable> T shown(Class<T> type) throws Exception {
        // Up to 100 tries 20 ms apart, so about two seconds pass before it fails.
        for (int i = 0; i < 100; i++) {
            Displayable d = display().getCurrent();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + type.getName());
    }

    /** Presses the command with this label on the screen shown, as the phone's soft key does. */
    public static void press(String label) {
        // Only the commands of the screen now shown are searched. The first command whose label
        // matches is sent to the display's commandAction.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, display().getCurrent());
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static DisplayAccess display() {
        // Looked up fresh on each call, because a new boot brings a new MIDlet access.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }
}
