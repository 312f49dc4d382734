// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
