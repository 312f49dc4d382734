/*
 * Handles the phone's client-server packets: contact and conversation edits, phone setup, text
 * messages and call signalling. Every server-bound handler queues its work with enqueueWork, finds
 * a phone stack on the sending player, edits a copy of that stack's custom data and writes it back
 * with stack.set. Messages and calls find their recipient by scanning online players for a phone
 * whose stored PhoneNumber matches. Calls run request, then incoming ring on the target's client,
 * then accept or deny. PENDING_CALLS holds the rings in between, so an accept or deny only counts
 * for a caller who is actually ringing that receiver.
 */
package com.torteren.telephone.network;

import com.torteren.telephone.Phonemod;
import com.torteren.telephone.voice.CallManager;
import com.torteren.telephone.world.PhoneData;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Subscribes to the mod event bus so that register runs when payload handlers are registered.
 */
@EventBusSubscriber(modid = "phonemod", bus = EventBusSubscriber.Bus.MOD)
public class PacketHandler {

    /**
     * Each Type pairs a payload record with its channel id under the phonemod namespace, and
     * type() on each record returns its matching constant.
     */
    public static final CustomPacketPayload.Type<PhoneSetupPayload> PHONE_SETUP_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "phone_setup"));
    public static final CustomPacketPayload.Type<AddContactPayload> ADD_CONTACT_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "add_contact"));
    public static final CustomPacketPayload.Type<RemoveContactPayload> REMOVE_CONTACT_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "remove_contact"));
    public static final CustomPacketPayload.Type<RemoveConversationPayload> REMOVE_CONVERSATION_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "remove_conversation"));
    public static final CustomPacketPayload.Type<SendMessagePayload> SEND_MESSAGE_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "send_message"));
    public static final CustomPacketPayload.Type<CallRequestPayload> CALL_REQUEST_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_request"));
    public static final CustomPacketPayload.Type<CallIncomingPayload> CALL_INCOMING_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_incoming"));
    public static final CustomPacketPayload.Type<CallAcceptPayload> CALL_ACCEPT_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_accept"));
    public static final CustomPacketPayload.Type<CallDenyPayload> CALL_DENY_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_deny"));
    public static final CustomPacketPayload.Type<CallStartedPayload> CALL_STARTED_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_started"));
    public static final CustomPacketPayload.Type<CallEndPayload> CALL_END_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_end"));
    public static final CustomPacketPayload.Type<CallEndedPayload> CALL_ENDED_TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("phonemod", "call_ended"));

    // Receiver UUID -> UUIDs of the players currently ringing that receiver
    private static final Map<UUID, Set<UUID>> PENDING_CALLS = new ConcurrentHashMap<>();

    /**
     * Creates the receiver's caller set on first use; the set is concurrent so it matches the map,
     * and adding the same caller twice keeps one entry.
     */
    private static void addPendingCall(UUID receiverId, UUID callerId) {
        PENDING_CALLS.computeIfAbsent(receiverId, k -> ConcurrentHashMap.newKeySet()).add(callerId);
    }

    /**
     * Consumes one ring. It returns true only if callerId was in the receiver's set, and removes
     * it so that a second accept or deny for the same ring returns false.
     */
    private static boolean takePendingCall(UUID receiverId, UUID callerId) {
        Set<UUID> callers = PENDING_CALLS.get(receiverId);
        // The null check runs before remove because a ConcurrentHashMap key set throws on a null
        // element.
        if (callers == null || callerId == null || !callers.remove(callerId)) return false;
        // The two-argument remove deletes the entry only while it still maps to this set. Example:
        // A and B both ring C, giving {C:{A,B}}; C accepts A, leaving {C:{B}}; C denies B, the set
        // empties and C's entry is dropped.
        if (callers.isEmpty()) PENDING_CALLS.remove(receiverId, callers);
        return true;
    }

    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar string is the protocol version, and both sides must register the same one.
        final var registrar = event.registrar("1");
        // playToServer handlers run for packets from a client, and playToClient handlers run on
        // the client for packets from the server.
        registrar.playToServer(PHONE_SETUP_TYPE, PhoneSetupPayload.STREAM_CODEC, (payload, context) -> PhoneSetupPayload.handle(payload, context));
        registrar.playToServer(ADD_CONTACT_TYPE, AddContactPayload.STREAM_CODEC, (payload, context) -> AddContactPayload.handle(payload, context));
        registrar.playToServer(REMOVE_CONTACT_TYPE, RemoveContactPayload.STREAM_CODEC, (payload, context) -> RemoveContactPayload.handle(payload, context));
        registrar.playToServer(REMOVE_CONVERSATION_TYPE, RemoveConversationPayload.STREAM_CODEC, (payload, context) -> RemoveConversationPayload.handle(payload, context));
        registrar.playToServer(SEND_MESSAGE_TYPE, SendMessagePayload.STREAM_CODEC, (payload, context) -> SendMessagePayload.handle(payload, context));
        registrar.playToServer(CALL_REQUEST_TYPE, CallRequestPayload.STREAM_CODEC, (payload, context) -> CallRequestPayload.handle(payload, context));
        // Of the twelve channels, only CALL_INCOMING, CALL_STARTED and CALL_ENDED go from server
        // to client, and their handlers call client-only classes.
        registrar.playToClient(CALL_INCOMING_TYPE, CallIncomingPayload.STREAM_CODEC, (payload, context) -> CallIncomingPayload.handle(payload, context));
        registrar.playToServer(CALL_ACCEPT_TYPE, CallAcceptPayload.STREAM_CODEC, (payload, context) -> CallAcceptPayload.handle(payload, context));
        registrar.playToServer(CALL_DENY_TYPE, CallDenyPayload.STREAM_CODEC, (payload, context) -> CallDenyPayload.handle(payload, context));
        registrar.playToClient(CALL_STARTED_TYPE, CallStartedPayload.STREAM_CODEC, (payload, context) -> CallStartedPayload.handle(payload, context));
        registrar.playToServer(CALL_END_TYPE, CallEndPayload.STREAM_CODEC, (payload, context) -> CallEndPayload.handle(payload, context));
        registrar.playToClient(CALL_ENDED_TYPE, CallEndedPayload.STREAM_CODEC, (payload, context) -> CallEndedPayload.handle(payload, context));
    }

    /**
     * Adds or replaces one entry in the phone's Contacts compound, keyed by contact name.
     */
    public record AddContactPayload(String name, String number) implements CustomPacketPayload {
        /**
         * composite writes and reads the fields in the order listed, so reordering them changes
         * the wire format.
         */
        public static final StreamCodec<FriendlyByteBuf, AddContactPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, AddContactPayload::name,
                ByteBufCodecs.STRING_UTF8, AddContactPayload::number,
                AddContactPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return ADD_CONTACT_TYPE;
        }

        /**
         * Stores the contact on the first phone found, searching the main hand, then the off hand,
         * then inventory slots in index order.
         */
        public static void handle(AddContactPayload payload, IPayloadContext context) {
            // enqueueWork moves the edit onto the main thread, because the network thread must not
            // touch player items.
            context.enqueueWork(() -> {
                System.out.println("DEBUG: PacketHandler reçu pour AddContact: " + payload.name + " - " + payload.number);
                // context.player() is only a ServerPlayer when the packet reached the server, so
                // the handler does nothing on any other side.
                if (context.player() instanceof ServerPlayer player) {
                    if (player.level() instanceof ServerLevel) {
                        ItemStack stack = ItemStack.EMPTY;
                        
                        // Find phone
                        if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
                            // The live stack is kept rather than a copy, so the stack.set below
                            // changes the item the player holds.
                            stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                        } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
                            stack = player.getItemInHand(InteractionHand.OFF_HAND);
                        } else {
                            // The loop stops at the first phone, so with several phones only the
                            // lowest-index one is edited.
                            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                                ItemStack s = player.getInventory().getItem(i);
                                if (s.getItem() == Phonemod.PHONE.get()) {
                                    stack = s;
                                    break;
                                }
                            }
                        }

                        // ItemStack.EMPTY stays in place when no phone was found, and then the
                        // packet only logs.
                        if (!stack.isEmpty()) {
                            // copyTag gives a mutable copy, so the edits here take effect only
                            // once the stack.set below writes them back.
                            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                            // getCompound returns a fresh empty compound when Contacts is absent,
                            // which makes the first contact work without setup.
                            CompoundTag contacts = tag.getCompound("Contacts");
                            // The name is the key, so an existing name is overwritten. Example:
                            // Contacts {Bob:"123"} plus (Bob, "456") becomes {Bob:"456"}.
                            contacts.putString(payload.name, payload.number);
                            tag.put("Contacts", contacts);
                            // Wrapping the edited tag in a new CustomData and setting it is what
                            // persists the change on the item.
                            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                            player.sendSystemMessage(Component.literal("Contact ajouté : " + payload.name));
                            System.out.println("DEBUG: Contact ajouté au NBT du téléphone");
                        } else {
                            System.out.println("DEBUG: Aucun téléphone trouvé dans l'inventaire du joueur");
                        }
                    }
                }
            });
        }
    }

    /**
     * Gives a phone its owner name, number and password once, and records the number against the
     * player's account name in PhoneData.
     */
    public record PhoneSetupPayload(String name, String number, String password) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, PhoneSetupPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, PhoneSetupPayload::name,
                ByteBufCodecs.STRING_UTF8, PhoneSetupPayload::number,
                ByteBufCodecs.STRING_UTF8, PhoneSetupPayload::password,
                PhoneSetupPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return PHONE_SETUP_TYPE;
        }

        /**
         * Applies setup to the first phone found in the hands or inventory, using the same search
         * order as AddContactPayload.
         */
        public static void handle(PhoneSetupPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    // Find the phone in the hands first, then in the inventory
                    ItemStack stack = ItemStack.EMPTY;
                    if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                    } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.OFF_HAND);
                    } else {
                        // Search inventory
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack s = player.getInventory().getItem(i);
                            if (s.getItem() == Phonemod.PHONE.get()) {
                                stack = s;
                                break;
                            }
                        }
                    }

                    if (!stack.isEmpty()) {
                        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        // A configured phone keeps its settings, and a number stays with the player who registered it
                        if (tag.getBoolean("PhoneSetup")) return;
                        // The ownership check runs before any tag is written, so a refused number
                        // leaves the stack unchanged.
                        if (player.level() instanceof ServerLevel serverLevel) {
                            String owner = PhoneData.get(serverLevel).getPlayerName(payload.number);
                            // A number already mapped to a different account name is refused,
                            // while the same player re-registering their own number passes.
                            if (owner != null && !owner.equals(player.getGameProfile().getName())) {
                                player.sendSystemMessage(Component.literal("Le numéro " + payload.number + " est déjà attribué."));
                                return;
                            }
                        }
                        // The number stored here is what checkStack compares, so after this step
                        // calls and messages to it can find this phone.
                        tag.putString("PhoneName", payload.name);
                        tag.putString("PhoneNumber", payload.number);
                        tag.putString("PhonePassword", payload.password);
                        tag.putBoolean("PhoneSetup", true);
                        // The custom data is written before the display name and the registry
                        // entry, and every step after it uses the payload values.
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        
                        // Update stack name
                        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Téléphone de " + payload.name));

                        // Register number in saved data
                        if (player.level() instanceof ServerLevel serverLevel) {
                            // addNumber records the number against the account name, and the check
                            // above reads it back with getPlayerName.
                            PhoneData data = PhoneData.get(serverLevel);
                            data.addNumber(payload.number, player.getGameProfile().getName());
                            System.out.println("DEBUG: Registered number " + payload.number + " to player " + player.getGameProfile().getName());
                        }
                    }
                }
            });
        }
    }

    /**
     * Deletes one entry from the phone's Contacts compound by contact name.
     */
    public record RemoveContactPayload(String name) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, RemoveContactPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RemoveContactPayload::name,
                RemoveContactPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return REMOVE_CONTACT_TYPE;
        }

        /**
         * Finds the phone with the usual hands-then-inventory search and removes the named contact
         * if present.
         */
        public static void handle(RemoveContactPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                System.out.println("DEBUG: PacketHandler reçu pour RemoveContact: " + payload.name);
                if (context.player() instanceof ServerPlayer player) {
                    ItemStack stack = ItemStack.EMPTY;
                    
                    if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                    } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.OFF_HAND);
                    } else {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack s = player.getInventory().getItem(i);
                            if (s.getItem() == Phonemod.PHONE.get()) {
                                stack = s;
                                break;
                            }
                        }
                    }

                    if (!stack.isEmpty()) {
                        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        CompoundTag contacts = tag.getCompound("Contacts");
                        // Only an existing key leads to a write and a chat message, so removing an
                        // unknown name leaves the stack as it was.
                        if (contacts.contains(payload.name)) {
                            contacts.remove(payload.name);
                            tag.put("Contacts", contacts);
                            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                            player.sendSystemMessage(Component.literal("Contact supprimé : " + payload.name));
                            System.out.println("DEBUG: Contact supprimé du NBT du téléphone");
                        } else {
                            System.out.println("DEBUG: Contact non trouvé dans le NBT");
                        }
                    } else {
                        System.out.println("DEBUG: Aucun téléphone trouvé dans l'inventaire du joueur");
                    }
                }
            });
        }
    }

    /**
     * Deletes a whole conversation, meaning the list stored under one number in the phone's
     * Messages compound.
     */
    public record RemoveConversationPayload(String number) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, RemoveConversationPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RemoveConversationPayload::number,
                RemoveConversationPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return REMOVE_CONVERSATION_TYPE;
        }

        /**
         * Does nothing unless both Messages and the given number key exist, and unlike the contact
         * handlers it sends no chat message.
         */
        public static void handle(RemoveConversationPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    ItemStack stack = ItemStack.EMPTY;
                    
                    if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                    } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.OFF_HAND);
                    } else {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack s = player.getInventory().getItem(i);
                            if (s.getItem() == Phonemod.PHONE.get()) {
                                stack = s;
                                break;
                            }
                        }
                    }

                    if (!stack.isEmpty()) {
                        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        if (tag.contains("Messages")) {
                            CompoundTag messages = tag.getCompound("Messages");
                            // Conversations are keyed by the other party's number, because
                            // SendMessagePayload stores both sides under that key.
                            if (messages.contains(payload.number)) {
                                messages.remove(payload.number);
                                tag.put("Messages", messages);
                                stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a text to a phone number, storing it in the sender's conversation and in the
     * conversation on the recipient's phone.
     */
    public record SendMessagePayload(String targetNumber, String content) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, SendMessagePayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SendMessagePayload::targetNumber,
                ByteBufCodecs.STRING_UTF8, SendMessagePayload::content,
                SendMessagePayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return SEND_MESSAGE_TYPE;
        }

        /**
         * Saves the message on the sender's first phone, then tries to deliver a copy to one
         * online player who carries a phone with the target number.
         */
        public static void handle(SendMessagePayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                System.out.println("DEBUG: PacketHandler reçu pour SendMessage: " + payload.targetNumber + " - " + payload.content);
                if (context.player() instanceof ServerPlayer player) {
                    ItemStack stack = ItemStack.EMPTY;
                    
                    if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.MAIN_HAND);
                    } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
                        stack = player.getItemInHand(InteractionHand.OFF_HAND);
                    } else {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack s = player.getInventory().getItem(i);
                            if (s.getItem() == Phonemod.PHONE.get()) {
                                stack = s;
                                break;
                            }
                        }
                    }

                    if (!stack.isEmpty()) {
                        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                        // getCompound and getList return empty containers when the key is missing
                        // or of another type, so the first message starts a new conversation.
                        CompoundTag messagesTag = tag.getCompound("Messages");
                        // Example: phone 111 texts 222; the sender's Messages["222"] gets
                        // {sender:"me"}, and the recipient's Messages["111"] gets {sender:"111"}.
                        ListTag conversation = messagesTag.getList(payload.targetNumber, Tag.TAG_COMPOUND);
                        CompoundTag msg = new CompoundTag();
                        msg.putString("sender", "me");
                        msg.putString("content", payload.content);
                        // The sent copy and the received copy each take their own
                        // currentTimeMillis reading, so the two timestamps may differ slightly.
                        msg.putLong("timestamp", System.currentTimeMillis());
                        conversation.add(msg);
                        messagesTag.put(payload.targetNumber, conversation);
                        tag.put("Messages", messagesTag);
                        // The sender's copy is saved before delivery, so it stays on the sender's
                        // phone even when no one receives it.
                        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                        System.out.println("DEBUG: Message sauvegardé dans le NBT du téléphone (Sender)");
                        
                        // The ServerLevel is only used to reach the server's full player list, so
                        // a recipient in any dimension can be found.
                        if (player.level() instanceof ServerLevel serverLevel) {
                            // tag is the sender's updated copy, so senderNumber is its
                            // PhoneNumber, or an empty string from getString when the phone has
                            // none.
                            String senderNumber = tag.getString("PhoneNumber");
                            // getPhoneName repeats the phone search, so it reads the same first
                            // phone as above and falls back to the account name.
                            String senderName = getPhoneName(player);
                            boolean delivered = false;

                            // Route message based on Phone Number
                            for (ServerPlayer targetPlayer : serverLevel.getServer().getPlayerList().getPlayers()) {
                                // Check if this player has the phone corresponding to targetNumber
                                ItemStack targetStack = getPhoneWithNumber(targetPlayer, payload.targetNumber);
                                
                                // getPhoneWithNumber returns the recipient's live stack, and the
                                // set below changes the item that player holds.
                                if (!targetStack.isEmpty()) {
                                    // Add to the target phone's messages
                                    CompoundTag targetTag = targetStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
                                    // The received message goes under the sender's number, which
                                    // is the key RemoveConversationPayload deletes by.
                                    CompoundTag targetMessages = targetTag.getCompound("Messages");
                                    // Key by SENDER NUMBER, not name
                                    ListTag targetConversation = targetMessages.getList(senderNumber, Tag.TAG_COMPOUND);
                                    
                                    // Only received messages carry senderName, and sender holds
                                    // the number instead of "me".
                                    CompoundTag receivedMsg = new CompoundTag();
                                    receivedMsg.putString("sender", senderNumber); // Store number
                                    receivedMsg.putString("senderName", senderName); // Store name for display
                                    receivedMsg.putString("content", payload.content);
                                    receivedMsg.putLong("timestamp", System.currentTimeMillis());
                                    targetConversation.add(receivedMsg);
                                    
                                    targetMessages.put(senderNumber, targetConversation);
                                    targetTag.put("Messages", targetMessages);
                                    // If the sender holds a phone with the target number,
                                    // targetStack is the same item and its copy already contains
                                    // the sent message.
                                    targetStack.set(DataComponents.CUSTOM_DATA, CustomData.of(targetTag));
                                    
                                    targetPlayer.sendSystemMessage(Component.literal("Nouveau message de " + senderName + " (" + senderNumber + ")"));
                                    System.out.println("DEBUG: Message livré au joueur " + targetPlayer.getName().getString() + " (Porteur du téléphone " + payload.targetNumber + ")");
                                    delivered = true;
                                    // Players are checked in player-list order and delivery stops
                                    // at the first match, so only one carrier of the number
                                    // receives it.
                                    break; // Only send to one player per number
                                }
                            }
                            
                            // There is no queue, so a message to a number nobody online carries
                            // stays only in the sender's history.
                            if (!delivered) {
                                System.out.println("DEBUG: Aucun joueur en ligne ne possède le téléphone " + payload.targetNumber);
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Returns the live stack of the first phone whose stored number equals number, checking the
     * main hand, then the off hand, then inventory slots, or ItemStack.EMPTY if none matches.
     */
    public static ItemStack getPhoneWithNumber(ServerPlayer player, String number) {
        // Check main hand
        if (checkStack(player.getItemInHand(InteractionHand.MAIN_HAND), number)) return player.getItemInHand(InteractionHand.MAIN_HAND);
        // Check off hand
        if (checkStack(player.getItemInHand(InteractionHand.OFF_HAND), number)) return player.getItemInHand(InteractionHand.OFF_HAND);
        // Check inventory
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (checkStack(stack, number)) return stack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Wraps getPhoneWithNumber for callers that only need to know whether the player carries that
     * number.
     */
    public static boolean hasPhoneWithNumber(ServerPlayer player, String number) {
        return !getPhoneWithNumber(player, number).isEmpty();
    }

    /**
     * Matches only phone items that have custom data with a PhoneNumber equal to number, so
     * unconfigured phones are skipped.
     */
    private static boolean checkStack(ItemStack stack, String number) {
        if (stack.getItem() != Phonemod.PHONE.get()) return false;
        // This has() check comes before the get below, which can return null when the component is
        // absent.
        if (!stack.has(DataComponents.CUSTOM_DATA)) return false;
        CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
        // equals is exact and case-sensitive with no trimming, so "123 " does not match "123".
        return tag.contains("PhoneNumber") && tag.getString("PhoneNumber").equals(number);
    }

    /**
     * Returns the PhoneName of the first phone found, chosen by item type and not by number, or
     * the account name when there is no phone or no stored name.
     */
    public static String getPhoneName(ServerPlayer player) {
        ItemStack stack = ItemStack.EMPTY;
        if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
            stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
            stack = player.getItemInHand(InteractionHand.OFF_HAND);
        } else {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (s.getItem() == Phonemod.PHONE.get()) {
                    stack = s;
                    break;
                }
            }
        }
        
        if (!stack.isEmpty() && stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            if (tag.contains("PhoneName")) {
                return tag.getString("PhoneName");
            }
        }
        return player.getGameProfile().getName();
    }
    
    /**
     * Finds the first phone with the same search as getPhoneName and returns its stored
     * PhoneNumber.
     */
    public static String getPhoneNumber(ServerPlayer player) {
        ItemStack stack = ItemStack.EMPTY;
        if (player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == Phonemod.PHONE.get()) {
            stack = player.getItemInHand(InteractionHand.MAIN_HAND);
        } else if (player.getItemInHand(InteractionHand.OFF_HAND).getItem() == Phonemod.PHONE.get()) {
            stack = player.getItemInHand(InteractionHand.OFF_HAND);
        } else {
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (s.getItem() == Phonemod.PHONE.get()) {
                    stack = s;
                    break;
                }
            }
        }
        
        if (!stack.isEmpty() && stack.has(DataComponents.CUSTOM_DATA)) {
            CompoundTag tag = stack.get(DataComponents.CUSTOM_DATA).copyTag();
            if (tag.contains("PhoneNumber")) {
                return tag.getString("PhoneNumber");
            }
        }
        // CallRequestPayload passes this value on as the caller's number when the caller carries
        // no numbered phone.
        return ""; // Default empty when no phone number is found
    }
    /**
     * Rings the player whose phone carries the requested number and records the ring in
     * PENDING_CALLS.
     */
    public record CallRequestPayload(String number) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, CallRequestPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, CallRequestPayload::number,
                CallRequestPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return CALL_REQUEST_TYPE;
        }

        /**
         * The target is the first online player in list order with a matching phone, and a miss
         * only tells the caller that the number cannot be reached.
         */
        public static void handle(CallRequestPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                 if (context.player() instanceof ServerPlayer sender) {
                     
                     ServerPlayer target = null;
                     for (ServerPlayer p : sender.server.getPlayerList().getPlayers()) {
                         if (hasPhoneWithNumber(p, payload.number)) {
                             target = p;
                             break;
                         }
                     }
                     
                     if (target != null) {
                          // Name and number come from the caller's first phone, which may be a
                          // different phone from the one the caller used.
                          String senderName = getPhoneName(sender);
                          String senderNumber = getPhoneNumber(sender); // Get Sender Number
                          // The ring is recorded before the packet is sent, so an accept or deny
                          // that follows it always finds the entry.
                          addPendingCall(target.getUUID(), sender.getUUID());
                          // The caller's UUID goes to the target's client, which sends it back in
                          // the accept or deny so that the ring can be matched.
                          PacketDistributor.sendToPlayer(target, new CallIncomingPayload(senderName, senderNumber, sender.getUUID()));
                          sender.sendSystemMessage(Component.literal("Appel en cours vers " + payload.number + "..."));
                     } else {
                         sender.sendSystemMessage(Component.literal("Le numéro " + payload.number + " est injoignable."));
                     }
                 }
            });
        }
    }

    /**
     * Server-to-client notice of a ring, carrying the caller's display name, number and UUID.
     */
    public record CallIncomingPayload(String callerName, String callerNumber, UUID callerId) implements CustomPacketPayload {
        /**
         * UUIDUtil.STREAM_CODEC writes the UUID as its two long halves after the two strings.
         */
        public static final StreamCodec<FriendlyByteBuf, CallIncomingPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, CallIncomingPayload::callerName,
                ByteBufCodecs.STRING_UTF8, CallIncomingPayload::callerNumber,
                UUIDUtil.STREAM_CODEC, CallIncomingPayload::callerId,
                CallIncomingPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return CALL_INCOMING_TYPE;
        }

        /**
         * Runs on the client and opens the incoming-call screen through PhonemodClient, passing
         * callerId on so that the reply can reference it.
         */
        public static void handle(CallIncomingPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                 com.torteren.telephone.PhonemodClient.openIncomingCall(payload.callerName, payload.callerNumber, payload.callerId);
            });
        }
    }

    /**
     * The receiver's answer to a ring, naming the caller it accepts.
     */
    public record CallAcceptPayload(UUID callerId) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, CallAcceptPayload> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, CallAcceptPayload::callerId,
                CallAcceptPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return CALL_ACCEPT_TYPE;
        }

        /**
         * Starts a call only when this caller is currently ringing this receiver, and the ring is
         * consumed before the caller is looked up.
         */
        public static void handle(CallAcceptPayload payload, IPayloadContext context) {
             context.enqueueWork(() -> {
                 if (context.player() instanceof ServerPlayer receiver) {
                     // A missing ring means a repeat, a stale or an unrequested accept, and it is
                     // dropped without any message.
                     if (!takePendingCall(receiver.getUUID(), payload.callerId)) {
                         return;
                     }
                     // getPlayer returns null when the caller has logged out, and that case only
                     // tells the receiver that the caller is no longer online.
                     ServerPlayer caller = receiver.server.getPlayerList().getPlayer(payload.callerId);
                     if (caller != null) {
                         // Both players are handed to CallManager.startCall with the caller first.
                         CallManager.startCall(caller, receiver);
                     } else {
                          receiver.sendSystemMessage(Component.literal("L'appelant n'est plus en ligne."));
                     }
                 }
             });
        }
    }

    /**
     * The receiver's refusal of a ring, naming the caller it refuses.
     */
    public record CallDenyPayload(UUID callerId) implements CustomPacketPayload {
        public static final StreamCodec<FriendlyByteBuf, CallDenyPayload> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, CallDenyPayload::callerId,
                CallDenyPayload::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return CALL_DENY_TYPE;
        }

        /**
         * Uses the same ring check as CallAcceptPayload, then tells the caller who refused if the
         * caller is still online.
         */
        public static void handle(CallDenyPayload payload, IPayloadContext context) {
             context.enqueueWork(() -> {
                 if (context.player() instanceof ServerPlayer receiver) {
                      if (!takePendingCall(receiver.getUUID(), payload.callerId)) {
                           return;
                      }
                      ServerPlayer caller = receiver.server.getPlayerList().getPlayer(payload.callerId);
                      if (caller != null) {
                           // The refusal names the receiver by account name, not by the phone name
                           // shown when ringing.
                           caller.sendSystemMessage(Component.literal("Appel refusé par " + receiver.getName().getString()));
                      }
                 }
             });
        }
    }

    /**
     * Server-to-client notice that a call has begun, carrying the other party's name and number
     * for the in-call screen.
     */
    public record CallStartedPayload(String otherPlayerName, String otherPlayerNumber) implements CustomPacketPayload {
         public static final StreamCodec<FriendlyByteBuf, CallStartedPayload> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, CallStartedPayload::otherPlayerName,
                ByteBufCodecs.STRING_UTF8, CallStartedPayload::otherPlayerNumber,
                CallStartedPayload::new);

         @Override
         public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
             return CALL_STARTED_TYPE;
         }

         /**
          * Runs on the client and only opens the screen through PhonemodClient.
          */
         public static void handle(CallStartedPayload payload, IPayloadContext context) {
             context.enqueueWork(() -> {
                 // Client-side: Open InCallScreen
                 com.torteren.telephone.PhonemodClient.openInCall(payload.otherPlayerName, payload.otherPlayerNumber);
             });
         }
    }

    /**
     * Empty client-to-server request to hang up the sender's current call.
     */
    public record CallEndPayload() implements CustomPacketPayload {
        /**
         * StreamCodec.unit writes no bytes and decodes every packet to this one shared instance,
         * which works because the record has no fields.
         */
        public static final StreamCodec<FriendlyByteBuf, CallEndPayload> STREAM_CODEC = StreamCodec.unit(new CallEndPayload());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return CALL_END_TYPE;
        }

        /**
         * The handler only identifies who hung up, and CallManager.endCall decides what happens to
         * the call.
         */
        public static void handle(CallEndPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                if (context.player() instanceof ServerPlayer player) {
                    CallManager.endCall(player);
                }
            });
        }
    }

    /**
     * Empty server-to-client notice that the player's call is over.
     */
    public record CallEndedPayload() implements CustomPacketPayload {
        /**
         * It has no fields either, so the unit codec carries it with no payload bytes.
         */
        public static final StreamCodec<FriendlyByteBuf, CallEndedPayload> STREAM_CODEC = StreamCodec.unit(new CallEndedPayload());

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return CALL_ENDED_TYPE;
        }

        /**
         * Runs on the client and acts only when the in-call screen is showing, so a late notice
         * leaves any other screen open.
         */
        public static void handle(CallEndedPayload payload, IPayloadContext context) {
            context.enqueueWork(() -> {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                if (mc.screen instanceof com.torteren.telephone.client.gui.InCallScreen) {
                    mc.setScreen(null);
                    // The true argument shows the text in the action bar, not in chat.
                    mc.player.displayClientMessage(Component.literal("Appel terminé."), true);
                }
            });
        }
    }
}
