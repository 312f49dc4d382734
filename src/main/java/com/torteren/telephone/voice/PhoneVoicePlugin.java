package com.torteren.telephone.voice;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;

/**
 * Simple Voice Chat plugin: keeps the server API that CallManager uses to put callers in a group.
 */
@ForgeVoicechatPlugin
public class PhoneVoicePlugin implements VoicechatPlugin {
    /**
     * Null until the voice chat server has started.
     */
    public static VoicechatServerApi voicechatServerApi;

    @Override
    public String getPluginId() {
        // Same string as the mod id.
        return "phonemod";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // Set only once the voice server is up, so readers must allow for null before then.
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> voicechatServerApi = event.getVoicechat());
    }
}
