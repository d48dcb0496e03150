/*
 * Loads config.properties from the classpath once, when the class initialises, and serves boolean
 * settings with a fallback default.
 */
package common.config.tools.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** Settings from {@code config.properties} on the classpath, loaded once. */
public class ConfigTools3 {
    private static final Properties props = load();

    private static Properties load() {
        Properties props = new Properties();

        try (InputStream in = ConfigTools3.class.getClassLoader().getResourceAsStream("config.properties")) {
            // A missing file leaves the properties empty, so every lookup returns its default.
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        return props;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = props.getProperty(key);
        // Only a trimmed "true", in any letter case, gives true; any other present value gives
        // false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
