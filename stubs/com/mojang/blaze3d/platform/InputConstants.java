// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        /**
         * Only KEYSYM here; Minecraft also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
