// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final IKeyConflictContext keyConflictContext;
    private final int keyCode;
    private int clickCount;

    /**
     * Name, type and category are dropped here, unlike Minecraft, which keeps them.
     */
    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.keyConflictContext = keyConflictContext;
        this.keyCode = keyCode;
    }

    /**
     * A press of this key counts as a click only while the conflict context is active.
     */
    public void click(int keyCode) {
        if (keyCode == this.keyCode && keyConflictContext.isActive()) {
            clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
