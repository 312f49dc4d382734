// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /**
     * Carries a system message to this player's client chat.
     */
    private final Consumer<Component> connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, Consumer<Component> connection) {
        super(level, profile);
        this.server = server;
        this.connection = connection;
    }

    public void sendSystemMessage(Component message) {
        connection.accept(message);
    }
}
