// Stand-in for Simple Voice Chat's plugin API in this build, which is not served here.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();

    String getName();

    Type getType();

    /**
     * An isolated group's members hear only each other.
     */
    enum Type {
        NORMAL,
        OPEN,
        ISOLATED
    }

    interface Builder {
        Builder setName(String name);

        Builder setPassword(String password);

        Builder setPersistent(boolean persistent);

        Builder setType(Type type);

        Group build();
    }
}
