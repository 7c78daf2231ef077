import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Boots GameMidlet in MicroEmulator's headless emulator and reaches the game's classes through its class loader. */
public class Emulator {
    /** On the MIDlet's class path: a test writes its resources here. */
    public static File dir;
    /** What MicroEmulator showed the user, platform requests among them. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    public static MIDlet midlet;

    public static synchronized MIDlet boot() throws Exception {
        if (midlet == null) {
            dir = Files.createTempDirectory("game").toFile();
            Message.addListener((level, title, text, e) -> messages.add(text));
            Headless.main(new String[] {"--appclasspath", dir.getPath(), "GameMidlet"});
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    public static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, boot().getClass().getClassLoader());
    }

    /** Calls the static method of the game's class that has this name and number of arguments. */
    public static Object call(String cls, String name, Object... args) throws Exception {
        for (Method m : type(cls).getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(cls + "." + name);
    }

    public static Object field(String cls, String name) throws Exception {
        return type(cls).getField(name).get(null);
    }

    /** Waits for the display to show a screen of this type, as Display.setCurrent takes effect a moment later. */
    public static <T extends Displayable> T shown(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            Displayable d = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("not shown: " + type.getName());
    }
}
