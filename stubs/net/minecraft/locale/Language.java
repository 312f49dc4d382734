// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The translations of the loaded language files; a key with none reads as itself.
 */
public class Language {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Map<String, String> STRINGS = new HashMap<>();

    /**
     * Reads a flat JSON object of keys and strings, such as assets/<namespace>/lang/en_us.json.
     */
    public static void load(InputStream json) throws IOException {
        Matcher m = ENTRY.matcher(new String(json.readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            STRINGS.put(unescape(m.group(1)), unescape(m.group(2)));
        }
    }

    /**
     * Keeps only the escaped character, so \n gives n, not a newline as in JSON.
     */
    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    public static String getOrDefault(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
