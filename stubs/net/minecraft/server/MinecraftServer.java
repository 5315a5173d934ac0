// Stand-in for Minecraft's dedicated server; loads the mods of fabric.mod.json as Fabric Loader would.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_26;
import net.minecraft.class_269;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;

public class MinecraftServer {
    private static boolean modsLoaded;

    public final PrintStream out;
    private final class_3218 overworld;
    private final class_3324 playerManager = new class_3324(new ArrayList<>());
    private final class_269 scoreboard = new class_269();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Keeps its saved data under worldDirectory/data, and prints what it says to out. */
    public MinecraftServer(Path worldDirectory, PrintStream out) {
        this.out = out;
        overworld = new class_3218(this, new class_26(worldDirectory.resolve("data")));
        loadMods();
        // Listeners get null registry access and environment here; Fabric always passes real ones.
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null, null));
    }

    /** Once a run: creates each main entrypoint of fabric.mod.json and calls onInitialize. */
    private static synchronized void loadMods() {
        if (modsLoaded) return;
        modsLoaded = true;
        try (Reader reader = new InputStreamReader(MinecraftServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only plain class-name strings are read; Fabric Loader also accepts entries written
            // as objects with an adapter and value.
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public class_3218 method_30002() {
        return overworld;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_269 method_3845() {
        return scoreboard;
    }

    public synchronized void tick() {
        // Only end-of-tick events fire; Fabric's start-of-tick events never fire in this stub.
        ServerTickEvents.END_WORLD_TICK.listeners.forEach(listener -> listener.onEndTick(overworld));
        ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.onEndTick(this));
    }

    public synchronized void stop() throws IOException {
        // Stopping here fires none of Fabric's server lifecycle events.
        overworld.method_17983().save();
        out.println("Saved the world");
    }

    public class_3222 player(String name) throws CommandSyntaxException {
        for (class_3222 player : playerManager.method_14571()) {
            if (player.method_5820().equals(name)) return player;
        }
        throw new CommandSyntaxException("No player was found");
    }

    /** Runs one console line, as README.md lists them. */
    public synchronized void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "leave" -> leave(player(words[1]));
                case "as" -> run(new class_2168(this, player(words[1]), 0), line.trim().split(" +", 3)[2]);
                case "attack" -> attack(player(words[1]), player(words[2]));
                case "tp" -> player(words[1]).method_5814(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "list" -> list();
                default -> run(new class_2168(this, null, 4), line);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            out.println("Cannot run '" + line.trim() + "': " + e.getMessage());
        }
    }

    private void run(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9226(() -> class_2561.method_43470(e.getMessage()), false);
        }
    }

    /** The UUID comes from the name, as on an offline-mode server. */
    private void join(String name) {
        class_3222 player = new class_3222(overworld, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        // A fixed spawn point, where Minecraft uses the world's spawn.
        player.method_5814(0, 64, 0);
        playerManager.method_14571().add(player);
        out.println(name + " joined the game");
        // The packet sender is null, unlike Fabric, which passes one.
        ServerPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(new class_3244(player), null, this));
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.listeners.forEach(listener -> listener.onPlayDisconnect(new class_3244(player), this));
        playerManager.method_14571().remove(player);
        out.println(player.method_5820() + " left the game");
    }

    private void attack(class_3222 attacker, class_3222 target) {
        // The hand is null here, where Fabric passes the main hand.
        boolean lands = AttackEntityCallback.EVENT.listeners.stream()
                .allMatch(listener -> listener.interact(attacker, overworld, null, target, null) == class_1269.field_5811);
        out.println(attacker.method_5820() + " attacks " + target.method_5820() + ": " + (lands ? "the hit lands" : "cancelled"));
    }

    private void list() {
        for (class_3222 player : playerManager.method_14571()) {
            String prefix = scoreboard.teams.values().stream().filter(team -> team.members.contains(player.method_5820()))
                    .map(team -> team.prefix.getString()).findFirst().orElse("");
            out.println("player " + prefix + player.method_5820() + " at " + position(player));
        }
        for (class_1297 entity : overworld.method_27909()) {
            out.println(entity.type + " " + entity.method_5752() + " at " + position(entity));
        }
    }

    private static String position(class_1297 entity) {
        return entity.method_23317() + " " + entity.method_23318() + " " + entity.method_23321();
    }
}
