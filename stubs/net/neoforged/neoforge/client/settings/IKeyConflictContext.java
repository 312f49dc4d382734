// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
