// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    static Component empty() {
        return literal("");
    }

    /**
     * Read in the current language when shown; the arguments fill its %s marks.
     */
    static Component translatable(String key, Object... args) {
        // String.format throws on a bad mark or missing argument; Minecraft shows the translated
        // text unformatted.
        return () -> args.length == 0 ? Language.getOrDefault(key) : String.format(Language.getOrDefault(key), args);
    }
}
