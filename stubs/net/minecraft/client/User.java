// Stand-in for Minecraft 1.21.1 in this build, which is not served here.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
