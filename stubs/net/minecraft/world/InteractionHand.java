// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
