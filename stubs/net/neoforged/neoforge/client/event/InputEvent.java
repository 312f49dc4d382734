// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
    }
}
