// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public Tag copy() {
        return this;
    }

    public static String quoteAndEscape(String text) {
        // Always double quotes here; Minecraft uses single quotes when the text holds a double
        // quote.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public String toString() {
        return quoteAndEscape(value);
    }
}
