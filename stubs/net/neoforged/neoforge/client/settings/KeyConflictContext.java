// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    /**
     * Active while no screen is open.
     */
    IN_GAME;

    @Override
    public boolean isActive() {
        return Minecraft.getInstance().screen == null;
    }
}
