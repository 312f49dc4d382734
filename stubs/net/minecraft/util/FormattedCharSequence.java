// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.util;

/**
 * One line of text as the font splits it.
 */
public record FormattedCharSequence(String text) {
}
