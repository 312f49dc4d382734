// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public final PayloadRegistrar handlers = new PayloadRegistrar();

    public PayloadRegistrar registrar(String version) {
        // The version is ignored and one shared registrar is returned, unlike NeoForge, which
        // makes a registrar for that version.
        return handlers;
    }
}
