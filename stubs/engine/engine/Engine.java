/*
 * The engine is imitated in plain Java: every call is recorded in events, and main answers 101
 * (and 111 after -r) at once, with no guest machine run. Only a handful of config entries are
 * turned into parameters.
 */
package engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lb.myapp.SDLActivityExtItf;

import org.libsdl.app.SDLActivity;
import org.robolectric.RuntimeEnvironment;

/**
 * STAND-IN for the native PC emulator (the library behind JavaInterface, JavaInterfaceLbochs,
 * SDLActivityExtItf, ValidityItf and SDL's natives), which is not rebuilt here. The Robolectric
 * shadows in this folder route every native call of the app here. It does the engine's plain
 * work: a parameter store filled from the config named after -f when main starts, lock states
 * from the keys it gets, toggles, zoom steps, a fixed screen size, state saving and restoring,
 * screenshots, and the SDL commands it sends back (101 started, 102 screenshot, 110 saved, 111
 * restored). Every call is also logged in events, so a run can be followed.
 */
public class Engine {
    /**
     * The screen stays 640 by 480 here, whereas the real emulated display changes size with the
     * guest's video mode.
     */
    public static final int SCREEN_W = 640, SCREEN_H = 480;

    // Runtime parameters by dotted name: String, Integer or Boolean
    public static final Map<String, Object> params = new ConcurrentHashMap<>();
    // Values the app handed over with the plain setters, by setter name
    public static final Map<String, Object> settings = new ConcurrentHashMap<>();
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static volatile String[] arguments;
    public static volatile String library;
    public static volatile String firstCdrom;
    public static volatile boolean capsLock, numLock, scrollLock;
    public static volatile boolean paused, showIps = true, showIpsPerc, showScreen = true;
    public static volatile float zoomV = 1f, zoomH = 1f;
    public static volatile String lastScreenshot;

    public static void log(String event) {
        events.add(event);
    }

    /** The engine's main: reads the config, reports start-up, then restores a saved state. */
    public static int main(String lib, String[] args) {
        library = lib;
        arguments = args;
        params.clear();
        firstCdrom = null;
        String config = null, state = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-f")) config = args[++i];
            else if (args[i].equals("-r")) state = args[++i];
        }
        if (config != null) loadConfig(new File(config));
        log("main " + String.join(" ", args));
        SDLActivity.sendCommand(101, null);
        if (state != null) {
            loadParams(new File(state, "params"));
            SDLActivity.sendCommand(111, null);
        }
        return 0;
    }

    // Fills the parameters the app reads back from the config's "key: a=b, c=d" lines.
    static void loadConfig(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                int colon = line.indexOf(':');
                if (line.startsWith("#") || colon < 0) continue;
                String key = line.substring(0, colon).trim();
                Map<String, String> values = new ConcurrentHashMap<>();
                for (String pair : line.substring(colon + 1).split(",")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim().replace("\"", ""));
                }
                readEntry(key, values);
            }
        } catch (IOException e) {
            log("config error " + e.getMessage());
        }
    }

    /**
     * Only these entries become parameters and every other config line is dropped; a floppy line
     * with none of the three size keys sets status and readonly but no path or type.
     */
    static void readEntry(String key, Map<String, String> v) {
        if (key.equals("floppya")) {
            String[] sizes = {"1_44", "2_88", "720k"};
            for (int i = 0; i < sizes.length; i++) {
                if (v.containsKey(sizes[i])) {
                    params.put("floppy.0.path", v.get(sizes[i]));
                    params.put("floppy.0.type", 12 + i);
                }
            }
            params.put("floppy.0.status", "inserted".equals(v.get("status")) ? 1 : 0);
            params.put("floppy.0.readonly", "1".equals(v.get("write_protected")));
        } else if (key.startsWith("ata") && "cdrom".equals(v.get("type")) && firstCdrom == null) {
            // ata1-master gives ata.1.master
            firstCdrom = key.replace("-", ".").replace("ata", "ata.");
            params.put(firstCdrom + ".path", v.containsKey("path") ? v.get("path") : "");
            params.put(firstCdrom + ".status", "inserted".equals(v.get("status")) ? 1 : 0);
        } else if (key.equals("keyboard")) {
            if (v.containsKey("serial_delay")) params.put("keyboard_mouse.keyboard.serial_delay", number(v.get("serial_delay")));
            if (v.containsKey("paste_delay")) params.put("keyboard_mouse.keyboard.paste_delay", number(v.get("paste_delay")));
            if (v.containsKey("user_shortcut")) params.put("keyboard_mouse.keyboard.user_shortcut", v.get("user_shortcut"));
        } else if (key.equals("vga") && v.containsKey("update_freq")) {
            params.put("display.vga_update_frequency", number(v.get("update_freq")));
        } else if (key.equals("sb16")) {
            if (v.containsKey("dmatimer")) params.put("sound.sb16.dmatimer", number(v.get("dmatimer")));
            params.put("sound.sb16.dmadyn", "1".equals(v.get("dmadyn")));
        }
    }

    // "1000K" gives 1000000, "2M" 2000000
    static int number(String s) {
        int factor = s.endsWith("K") ? 1000 : s.endsWith("M") ? 1000000 : 1;
        return Integer.parseInt(factor == 1 ? s : s.substring(0, s.length() - 1)) * factor;
    }

    public static void key(int keyCode, boolean down) {
        log((down ? "down " : "up ") + keyCode);
        if (!down) return;
        if (keyCode == 115) capsLock = !capsLock;
        else if (keyCode == 143) numLock = !numLock;
        else if (keyCode == 116) scrollLock = !scrollLock;
    }

    /** Writes the parameters into the state folder and reports 110. */
    public static void saveState(String path) {
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(path, "params")))) {
            for (Map.Entry<String, Object> e : params.entrySet())
                out.println(e.getKey() + "=" + e.getValue().getClass().getSimpleName() + ":" + e.getValue());
        } catch (IOException e) {
            log("save error " + e.getMessage());
        }
        SDLActivity.sendCommand(110, null);
    }

    static void loadParams(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('='), colon = line.indexOf(':', eq);
                String type = line.substring(eq + 1, colon), value = line.substring(colon + 1);
                params.put(line.substring(0, eq), type.equals("Integer") ? (Object) Integer.valueOf(value)
                        : type.equals("Boolean") ? (Object) Boolean.valueOf(value) : value);
            }
        } catch (IOException e) {
            log("restore error " + e.getMessage());
        }
    }

    /** Writes a blank BMP of the screen where the app looks for it, and reports 102. */
    public static void takeScreenshot() {
        String name = String.valueOf(settings.get("screenshotName")).replaceAll("(\\s+)", "_");
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".bmp");
        int row = SCREEN_W * 3, size = 54 + row * SCREEN_H;
        // Every pixel byte stays zero, so the file is a black 24-bit BMP with a valid header
        // rather than the guest's screen.
        byte[] bmp = new byte[size];
        bmp[0] = 'B';
        bmp[1] = 'M';
        int[][] fields = {{2, size}, {10, 54}, {14, 40}, {18, SCREEN_W}, {22, SCREEN_H}, {34, row * SCREEN_H}};
        for (int[] f : fields)
            for (int b = 0; b < 4; b++) bmp[f[0] + b] = (byte) (f[1] >> (8 * b));
        bmp[26] = 1;
        bmp[28] = 24;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bmp);
        } catch (IOException e) {
            log("screenshot error " + e.getMessage());
        }
        lastScreenshot = file.getAbsolutePath();
        SDLActivity.sendCommand(102, null);
    }

    /** The power key shuts the machine down: the engine ends and tells the app to quit. */
    public static void sendUserKey() {
        Object keys = params.get("keyboard_mouse.keyboard.user_shortcut");
        log("user key " + keys);
        if ("power".equals(keys))
            SDLActivity.commandHandler.post(new Runnable() {
                @Override
                public void run() {
                    SDLActivityExtItf.exit();
                }
            });
    }

    public static String abi() {
        return System.getProperty("os.arch").startsWith("aarch64") ? "ARM-64" : "X86-64";
    }
}
