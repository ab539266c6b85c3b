/*
 * Holds user preferences in one static Properties table that is backed by a file in the home
 * directory. init must run first: it fixes the file from user.home and reloads the table, so
 * calling it again rereads whatever is on disk. Reads come from memory only, and every set
 * rewrites the whole file.
 */
package ixsalin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's preferences, kept in the file .ixsalin.properties in the home directory; each change
 * is written to the file at once.
 */
public class Settings {
    /**
     * Null until init runs, and set writes to it, so set must not come before init.
     */
    private static File file;
    private static Properties properties = new Properties();

    private Settings() {

    }

    /**
     * Loads the settings file; a missing or unreadable file leaves every setting at its default.
     */
    public static void init() {
        file = new File(System.getProperty("user.home"), ".ixsalin.properties");
        // A fresh table drops keys from any earlier load, which is what lets a later init reread
        // the file cleanly, as the tests do.
        properties = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                System.out.println("Could not read settings: " + e.getMessage());
            }
        }
    }

    public static String get(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public static boolean getAsBoolean(String key, boolean defaultValue) {
        // Any stored text other than true, in any letter case, reads as false; a missing key falls
        // back to the default.
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    /**
     * A null value removes the key.
     */
    public static void set(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        // The in-memory change is made first, so if this write fails, later reads still see a
        // value that the file lacks.
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "IxsaLin settings");
        } catch (IOException e) {
            System.out.println("Could not write settings: " + e.getMessage());
        }
    }
}
