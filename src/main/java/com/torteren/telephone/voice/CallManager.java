/*
 * Links two server players in a voice-chat call and tears it down again. startCall moves both
 * players' voice connections into a new isolated group and sends each the other party's phone name
 * and number. endCall finds the player's group and removes every online player sharing it, sending
 * each a call-ended packet. Both return early while the plugin's server API field is null, so they
 * rely on the voice-chat plugin having set it.
 */
package com.torteren.telephone.voice;

import com.torteren.telephone.network.PacketHandler;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatConnection;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class CallManager {

    /**
     * Starts a call between two players, putting them in an isolated group.
     */
    public static void startCall(ServerPlayer caller, ServerPlayer receiver) {
        // Without the voice-chat server API no group can be built, so no call starts and no
        // packets are sent.
        if (PhoneVoicePlugin.voicechatServerApi == null)
            return;

        // Caller Steve calling Alex gives "Appel Steve-Alex"; the name is only a label, and
        // endCall identifies the call by group id instead.
        String groupName = "Appel " + caller.getGameProfile().getName() + "-" + receiver.getGameProfile().getName();
        Group group = PhoneVoicePlugin.voicechatServerApi.groupBuilder()
                .setName(groupName)
                .setPassword(UUID.randomUUID().toString())
                .setPersistent(false)
                .setType(Group.Type.ISOLATED)
                .build();

        VoicechatConnection callerConnection = PhoneVoicePlugin.voicechatServerApi.getConnectionOf(caller.getUUID());
        VoicechatConnection receiverConnection = PhoneVoicePlugin.voicechatServerApi.getConnectionOf(receiver.getUUID());

        // A player without a voice-chat connection is skipped, yet both still receive the
        // call-started packet below, so the call screen opens without audio.
        if (callerConnection != null)
            callerConnection.setGroup(group);
        if (receiverConnection != null)
            receiverConnection.setGroup(group);

        // Notify clients
        String callerName = PacketHandler.getPhoneName(caller);
        String callerNumber = PacketHandler.getPhoneNumber(caller);
        String receiverName = PacketHandler.getPhoneName(receiver);
        String receiverNumber = PacketHandler.getPhoneNumber(receiver);

        // Each side is told the other party's name and number, never its own.
        PacketDistributor.sendToPlayer(caller,
                new PacketHandler.CallStartedPayload(receiverName, receiverNumber));
        PacketDistributor.sendToPlayer(receiver,
                new PacketHandler.CallStartedPayload(callerName, callerNumber));
    }

    /**
     * Ends a call, removing all players in the same isolated group from that group.
     */
    public static void endCall(ServerPlayer player) {
        if (PhoneVoicePlugin.voicechatServerApi == null)
            return;

        VoicechatConnection conn = PhoneVoicePlugin.voicechatServerApi.getConnectionOf(player.getUUID());
        // A player in no group is treated as not in a call, so nothing is ended and no packet is
        // sent.
        if (conn == null || conn.getGroup() == null)
            return;

        // The group id is used because two calls between the same players would share a name.
        UUID groupId = conn.getGroup().getId();

        // Make everyone in the call's group hang up
        for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
            VoicechatConnection pConn = PhoneVoicePlugin.voicechatServerApi.getConnectionOf(p.getUUID());
            // Matching on group id across all online players clears the other party and the player
            // themselves in one pass; offline players are not visited.
            if (pConn != null && pConn.getGroup() != null && pConn.getGroup().getId().equals(groupId)) {
                pConn.setGroup(null);
                PacketDistributor.sendToPlayer(p, new PacketHandler.CallEndedPayload());
            }
        }
    }
}
