// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
