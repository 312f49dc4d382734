// Stand-in for Simple Voice Chat's plugin API in this build, which is not served here.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    Group.Builder groupBuilder();

    /**
     * Null when that player has no voice chat connection.
     */
    VoicechatConnection getConnectionOf(UUID playerUuid);
}
