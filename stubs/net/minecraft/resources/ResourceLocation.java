// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    /**
     * "namespace:path", or a path alone in the minecraft namespace.
     */
    public static ResourceLocation parse(String location) {
        // No character check here; Minecraft throws on an invalid namespace or path.
        int colon = location.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", location) : new ResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
