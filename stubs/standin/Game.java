// Stand-in for the Minecraft 1.21.1 client and integrated server with NeoForge 21.1 and Simple Voice
// Chat, which are not served here: it loads the mod as NeoForge does, runs one client per player,
// carries the packets between them and reads the players' actions as typed commands.
package standin;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;

public class Game {
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;
    private static final Map<String, Integer> KEYS = Map.of("P", GLFW.GLFW_KEY_P, "ENTER", GLFW.GLFW_KEY_ENTER,
            "ESCAPE", GLFW.GLFW_KEY_ESCAPE, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);

    private final PrintStream out;
    public final IEventBus modBus = BusBuilder.builder().build();
    public final MinecraftServer server = new MinecraftServer();
    public final VoiceServer voice;
    public final Map<String, Minecraft> clients = new LinkedHashMap<>();
    public final RegisterPayloadHandlersEvent payloads = new RegisterPayloadHandlersEvent();
    public final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    public ModContainer container;
    private final List<Class<?>> classes = new ArrayList<>();
    /**
     * Packets sent and not yet handled; they are handled after the command that sent them.
     */
    private final Queue<Runnable> packets = new ArrayDeque<>();

    public Game(PrintStream out, String... names) throws Exception {
        this.out = out;
        this.voice = new VoiceServer(out);
        for (String name : names) {
            clients.put(name, new Minecraft(new User(name), GUI_WIDTH, GUI_HEIGHT));
        }
        Minecraft.setInstance(clients.get(names[0]));
        PacketDistributor.network = this::send;
        loadMod();
        startServer();
        for (String name : names) {
            join(name);
        }
    }

    /**
     * As NeoForge does: finds the mod's classes, registers its event subscribers, constructs its
     * entry classes, then posts the loading events on the mod bus.
     */
    private void loadMod() throws Exception {
        ClassLoader loader = Game.class.getClassLoader();
        URL modsToml = loader.getResource("META-INF/neoforge.mods.toml");
        // Only the first modId entry in the file is read, so any further mod it declares is never
        // loaded.
        Matcher modIdLine = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(modsToml.openStream().readAllBytes(), StandardCharsets.UTF_8));
        modIdLine.find();
        String modId = modIdLine.group(1);
        container = new ModContainer(modId);
        Language.load(loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json"));

        // The scan root is the folder holding META-INF, and its classes are loaded there without
        // being initialized.
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId)) && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                Constructor<?> constructor = c.getConstructors()[0];
                // Any parameter that is neither the mod bus nor the container gets Dist.CLIENT,
                // where NeoForge rejects a constructor with an unsupported parameter type.
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? container : Dist.CLIENT).toArray());
            }
        }
        // Only the item registry's RegisterEvent is posted, unlike NeoForge, which posts one for
        // each registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(payloads);
        modBus.post(keyMappings);
        modBus.post(new FMLClientSetupEvent());
    }

    /**
     * Starts the voice chat server with the plugins that the scan found.
     */
    private void startServer() throws Exception {
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(ForgeVoicechatPlugin.class)) {
                VoicechatPlugin plugin = (VoicechatPlugin) c.getConstructor().newInstance();
                plugin.initialize(voice);
                plugin.registerEvents(voice);
            }
        }
        voice.start();
    }

    private void join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Minecraft client = clients.get(name);
        client.player = new LocalPlayer(new Level(), profile,
                (message, actionBar) -> out.println(name + (actionBar ? " action bar: " : " chat: ") + message.getString()));
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, message -> client.player.displayClientMessage(message, false));
        server.getPlayerList().getPlayers().add(player);
        voice.join(player);
        out.println(name + " joined the game");
    }

    public ServerPlayer serverPlayer(String name) {
        return server.getPlayerList().getPlayers().stream().filter(p -> p.getGameProfile().getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Sends a payload to that player's client, or from the current client to the server when the
     * player is null; it must be registered for that direction.
     */
    private void send(ServerPlayer target, CustomPacketPayload payload) {
        boolean toServer = target == null;
        PayloadRegistrar.Handler<?> handler = (toServer ? payloads.handlers.toServer : payloads.handlers.toClient).get(payload.type().id());
        if (handler == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        // A server-bound payload is credited to whichever client is the current instance, which
        // run sets to the acting player.
        String name = toServer ? Minecraft.getInstance().getUser().getName() : target.getGameProfile().getName();
        packets.add(deliver(handler, payload, toServer ? serverPlayer(name) : clients.get(name).player, clients.get(name)));
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> Runnable deliver(PayloadRegistrar.Handler<T> handler, CustomPacketPayload payload, Player receiver, Minecraft client) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // The payload is encoded now but decoded only when the tick runs it, so the handler gets a
        // fresh copy of the sent data.
        handler.codec().encode(buf, (T) payload);
        return () -> {
            Minecraft.setInstance(client);
            handler.handler().handle(handler.codec().decode(buf), new Context(receiver));
        };
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread and the future is already complete,
            // where NeoForge hands it to the game's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * A game tick: handles the queued packets, then syncs each client's inventory with the
     * server's.
     */
    private void tick() {
        while (!packets.isEmpty()) {
            packets.poll().run();
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Inventory inventory = clients.get(player.getGameProfile().getName()).player.getInventory();
            // Every client slot is overwritten from the server's copy, so an item changed only on
            // the client lasts until the next command.
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                inventory.setItem(i, player.getInventory().getItem(i).copy());
            }
        }
    }

    /**
     * Runs one command line, then prints the acting player's screen.
     */
    public void run(String line) {
        String[] words = line.trim().split(" ", 3);
        if (words[0].equals("save")) {
            server.overworld().getDataStorage().save();
            server.overworld().getDataStorage().stored.forEach((name, tag) -> out.println(name + ": " + tag));
            return;
        }
        Minecraft client = clients.get(words[0]);
        if (client == null || words.length < 2) {
            out.println("Unknown command: " + line + " (a player name and a command are expected)");
            return;
        }
        Minecraft.setInstance(client);
        String argument = words.length > 2 ? words[2] : "";
        switch (words[1]) {
            // The item goes only to the server inventory, and the client's copy shows it after
            // this command's tick.
            case "give" -> out.println(serverPlayer(words[0]).getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("phonemod:phone"))))
                    ? "Gave phonemod:phone to " + words[0] : "The inventory of " + words[0] + " is full");
            case "key" -> {
                Integer keyCode = KEYS.get(argument.toUpperCase());
                if (keyCode == null) {
                    out.println("Unknown key: " + argument + " (P, ENTER, ESCAPE or BACKSPACE)");
                } else {
                    pressKey(client, keyCode);
                }
            }
            case "click" -> {
                String[] at = argument.split(" ");
                if (client.screen != null) {
                    // A click with fewer than two numbers throws, and main prints it as an error.
                    client.screen.mouseClicked(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0);
                }
            }
            case "type" -> argument.chars().forEach(c -> {
                if (client.screen != null) {
                    client.screen.charTyped((char) c, 0);
                }
            });
            case "screen" -> {
            }
            case "inventory" -> printInventory(client.player.getInventory());
            case "config" -> container.getCustomExtension(IConfigScreenFactory.class).ifPresent(f -> client.setScreen(f.createScreen(container, client.screen)));
            default -> out.println("Unknown command: " + words[1]);
        }
        tick();
        // Handlers run by the tick may leave another client current, so the acting one is set
        // again before its screen is printed.
        Minecraft.setInstance(client);
        printScreen(words[0], client);
    }

    /**
     * With no screen open the active key mappings on that key are clicked; with one, the screen
     * gets the key. The key event is posted on the game bus after.
     */
    private void pressKey(Minecraft client, int keyCode) {
        if (client.screen == null) {
            keyMappings.mappings.forEach(mapping -> mapping.click(keyCode));
        } else {
            client.screen.keyPressed(keyCode, 0, 0);
        }
        // The key event carries no key, unlike NeoForge's, which holds the key code, action and
        // modifiers.
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
    }

    private void printInventory(Inventory inventory) {
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                out.println("slot " + i + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString() + "\" "
                        + stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY));
            }
        }
    }

    private void printScreen(String name, Minecraft client) {
        if (client.screen == null) {
            out.println(name + ": no screen");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, -1, -1, 0);
        out.println(name + ": " + client.screen.getClass().getSimpleName() + " \"" + client.screen.getTitle().getString() + "\"");
        graphics.drawn.forEach(drawn -> out.println("  " + drawn));
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("Usage: give the players' names, e.g. -Dexec.args=\"alice bob\"");
            return;
        }
        Game game = new Game(System.out, args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) {
                try {
                    game.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Error: " + e);
                }
            }
        }
    }
}
