// Stand-in for the Simple Voice Chat server in this build, which is not served here: groups and
// each player's connection to them, without any sound.
package standin;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public class VoiceServer implements VoicechatServerApi, EventRegistration {
    private final PrintStream out;
    private final Map<UUID, Connection> connections = new HashMap<>();
    private final List<Consumer<VoicechatServerStartedEvent>> startListeners = new ArrayList<>();

    public VoiceServer(PrintStream out) {
        this.out = out;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        // Listeners for any other event type are dropped without notice, unlike Simple Voice Chat,
        // which delivers each registered event.
        if (eventClass == VoicechatServerStartedEvent.class) {
            startListeners.add((Consumer<VoicechatServerStartedEvent>) onEvent);
        }
    }

    public void start() {
        // The event is a lambda whose one method returns this server, so a start listener's API
        // calls land here.
        startListeners.forEach(listener -> listener.accept(() -> this));
    }

    public void join(ServerPlayer player) {
        connections.put(player.getUUID(), new Connection(player.getGameProfile().getName()));
    }

    @Override
    public VoicechatConnection getConnectionOf(UUID playerUuid) {
        return connections.get(playerUuid);
    }

    @Override
    public Group.Builder groupBuilder() {
        return new Builder();
    }

    record VoiceGroup(UUID getId, String getName, String password, boolean persistent, Group.Type getType) implements Group {
    }

    static class Builder implements Group.Builder {
        private String name;
        private String password;
        private boolean persistent;
        private Group.Type type = Group.Type.NORMAL;

        @Override
        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        @Override
        public Builder setPersistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        @Override
        public Builder setType(Group.Type type) {
            this.type = type;
            return this;
        }

        @Override
        public Group build() {
            return new VoiceGroup(UUID.randomUUID(), name, password, persistent, type);
        }
    }

    class Connection implements VoicechatConnection {
        private final String playerName;
        private Group group;

        Connection(String playerName) {
            this.playerName = playerName;
        }

        @Override
        public Group getGroup() {
            return group;
        }

        @Override
        public void setGroup(Group group) {
            if (this.group != null) {
                out.println("voice: " + playerName + " left group \"" + this.group.getName() + "\"");
            }
            this.group = group;
            if (group != null) {
                out.println("voice: " + playerName + " joined " + group.getType() + " group \"" + group.getName() + "\"");
            }
        }
    }
}
