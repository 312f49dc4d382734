// Stand-in for NeoForge 21.1 in this build, which is not served here.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
