/*
 * Runs a PVP grace period in which each player gets a countdown of ticks stored in GraceState.
 * While that countdown is above zero and the feature is enabled, the attack callback answers
 * player-on-player hits with field_5814 instead of field_5811. Commands under "prinorel" let any
 * source check its time, and guarded subcommands toggle the feature, change the default and edit a
 * player's time. Every server tick decrements the countdowns, sends warnings and calls
 * updatePlayerTeamAndFeather, which keeps the "prinorel" team membership and a floating feather
 * entity in step with each player's grace. ACTIVE_FEATHERS holds those feathers, and a per-world
 * tick discards tagged feathers it does not contain.
 */
package prinorel;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_4590;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrinoRel implements ModInitializer {
    public static final String MOD_ID = "prinorel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Store feather entities
    private static final Map<UUID, class_8113.class_8122> ACTIVE_FEATHERS = new HashMap<>();

    @Override
    public void onInitialize() {
        LOGGER.info("PrinoRel initialized (Server-Side Only)");

        // Register Server Commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Only check lacks a requires clause; on, off, setdefaulttime and player are each
            // guarded by the same method_71774 requirement.
            dispatcher.register(class_2170.method_9247("prinorel")
                    .then(class_2170.method_9247("check")
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                GraceState state = GraceState.getServerState(context.getSource().method_9211());

                                if (!state.isEnabled) {
                                    context.getSource().method_9226(() -> class_2561.method_43470("§cGrace period is currently disabled on the server."), false);
                                    return 1;
                                }

                                // A player with no entry counts as 0 here and is told they have no
                                // grace.
                                int ticks = state.remainingTicks.getOrDefault(player.method_5667(), 0);

                                if (ticks > 0) {
                                    // Uses 1200 ticks per minute and 20 per second: 54000 ticks
                                    // shows 45m 0s, and 1250 ticks shows 1m 2s.
                                    int mins = ticks / 1200;
                                    int secs = (ticks % 1200) / 20;
                                    context.getSource().method_9226(() -> class_2561.method_43470("§aGrace period remaining: " + mins + "m " + secs + "s"), false);
                                } else {
                                    context.getSource().method_9226(() -> class_2561.method_43470("§cYou do not have an active grace period."), false);
                                }
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("on")
                            .requires(class_2170.method_71774(class_2170.field_31839))
                            .executes(context -> {
                                GraceState state = GraceState.getServerState(context.getSource().method_9211());
                                state.isEnabled = true;
                                state.method_80();

                                // Refreshes every online player at once rather than waiting for
                                // the next tick, restoring team membership and feathers for those
                                // who still have time.
                                for (class_3222 p : context.getSource().method_9211().method_3760().method_14571()) {
                                    boolean hasGrace = state.remainingTicks.getOrDefault(p.method_5667(), 0) > 0;
                                    updatePlayerTeamAndFeather(context.getSource().method_9211(), p, hasGrace);
                                }
                                context.getSource().method_9226(() -> class_2561.method_43470("PrinoRel feature globally enabled."), true);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("off")
                            .requires(class_2170.method_71774(class_2170.field_31839))
                            .executes(context -> {
                                GraceState state = GraceState.getServerState(context.getSource().method_9211());
                                state.isEnabled = false;
                                state.method_80();

                                for (class_3222 p : context.getSource().method_9211().method_3760().method_14571()) {
                                    // Passing false strips the team and feather from everyone. The
                                    // countdowns stay stored, and because the server tick handler
                                    // returns early while the feature is disabled, they are frozen
                                    // until it is turned on again.
                                    updatePlayerTeamAndFeather(context.getSource().method_9211(), p, false);
                                }
                                context.getSource().method_9226(() -> class_2561.method_43470("PrinoRel feature globally disabled."), true);
                                return 1;
                            })
                    )
                    .then(class_2170.method_9247("setdefaulttime")
                            .requires(class_2170.method_71774(class_2170.field_31839))
                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(0))
                                    .executes(context -> {
                                        int mins = IntegerArgumentType.getInteger(context, "minutes");
                                        GraceState state = GraceState.getServerState(context.getSource().method_9211());
                                        // Only affects players who join later without an entry;
                                        // existing countdowns are unchanged. For example, 45
                                        // minutes becomes 45 * 60 * 20 = 54000 ticks.
                                        state.defaultGraceTicks = mins * 60 * 20;
                                        state.method_80();
                                        context.getSource().method_9226(() -> class_2561.method_43470("Default grace time set to " + mins + " minutes."), true);
                                        return 1;
                                    })
                            )
                    )
                    .then(class_2170.method_9247("player")
                            .requires(class_2170.method_71774(class_2170.field_31839))
                            .then(class_2170.method_9244("target", class_2186.method_9305())
                                    .then(class_2170.method_9247("settime")
                                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(0))
                                                    .executes(context -> {
                                                        class_3222 target = class_2186.method_9315(context, "target");
                                                        int mins = IntegerArgumentType.getInteger(context, "minutes");
                                                        // setGraceTime overwrites the stored value,
                                                        // refreshes team and feather, and messages the
                                                        // target.
                                                        setGraceTime(context.getSource().method_9211(), target, mins * 60 * 20);
                                                        context.getSource().method_9226(() -> class_2561.method_43470("Set " + target.method_5477().getString() + "'s grace time to " + mins + " minutes."), true);
                                                        return 1;
                                                    })
                                            )
                                    )
                                    .then(class_2170.method_9247("addtime")
                                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(0))
                                                    .executes(context -> {
                                                        class_3222 target = class_2186.method_9315(context, "target");
                                                        int mins = IntegerArgumentType.getInteger(context, "minutes");
                                                        GraceState state = GraceState.getServerState(context.getSource().method_9211());
                                                        // A target with no entry counts as 0, so addtime
                                                        // gives them exactly the added time.
                                                        int current = state.remainingTicks.getOrDefault(target.method_5667(), 0);
                                                        setGraceTime(context.getSource().method_9211(), target, current + mins * 60 * 20);
                                                        context.getSource().method_9226(() -> class_2561.method_43470("Added " + mins + " minutes to " + target.method_5477().getString() + "'s grace time."), true);
                                                        return 1;
                                                    })
                                            )
                                    )
                                    .then(class_2170.method_9247("removetime")
                                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(0))
                                                    .executes(context -> {
                                                        class_3222 target = class_2186.method_9315(context, "target");
                                                        int mins = IntegerArgumentType.getInteger(context, "minutes");
                                                        GraceState state = GraceState.getServerState(context.getSource().method_9211());
                                                        int current = state.remainingTicks.getOrDefault(target.method_5667(), 0);
                                                        // Clamped at 0: with 6000 ticks (5 minutes) left,
                                                        // removing 10 minutes gives max(0, -6000) = 0, which
                                                        // ends the grace.
                                                        int newVal = Math.max(0, current - (mins * 60 * 20));
                                                        setGraceTime(context.getSource().method_9211(), target, newVal);
                                                        context.getSource().method_9226(() -> class_2561.method_43470("Removed " + mins + " minutes from " + target.method_5477().getString() + "'s grace time."), true);
                                                        return 1;
                                                    })
                                            )
                                    )
                            )
                    )
            );
        });

        // Handle Player Joins
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            UUID uuid = player.method_5667();
            GraceState state = GraceState.getServerState(server);

            // Only a first join seeds the countdown. A returning player keeps the stored value,
            // including 0, so leaving and rejoining never restarts grace.
            if (!state.remainingTicks.containsKey(uuid)) {
                // The entry is seeded even while the feature is disabled or the default is 0,
                // which records the player as seen; the message is sent only when the grace would
                // actually apply.
                state.remainingTicks.put(uuid, state.defaultGraceTicks);
                state.method_80();

                if (state.isEnabled && state.defaultGraceTicks > 0) {
                    player.method_7353(class_2561.method_43470("§aGrace period started! PVP disabled."), false);
                }
            }

            boolean hasGrace = state.remainingTicks.getOrDefault(uuid, 0) > 0;
            // Runs on every join, so a returning player with time left regains team membership and
            // gets a new feather.
            updatePlayerTeamAndFeather(server, player, state.isEnabled && hasGrace);
        });

        // Handle Player Disconnects (Cleanup)
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            // Only the feather is dropped on disconnect. The stored ticks and team membership
            // stay, and the next join or tick spawns a new feather.
            class_8113.class_8122 feather = ACTIVE_FEATHERS.remove(player.method_5667());
            if (feather != null) {
                feather.method_31472();
            }
        });

        // Feather Cleanup & Maintenance
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            // Catches tagged feathers missing from ACTIVE_FEATHERS, such as ones still in the
            // world after a launch that began with an empty map. containsValue scans the whole map
            // for each tagged entity.
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof class_8113.class_8122 && entity.method_5752().contains("prinorel_feather")) {
                    if (!ACTIVE_FEATHERS.containsValue(entity)) {
                        entity.method_31472();
                    }
                }
            }
        });

        // Handle Tick Countdown & Player Followers
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            GraceState state = GraceState.getServerState(server);

            // Returning here both freezes every countdown and skips the per-player refresh while
            // the feature is off.
            if (!state.isEnabled) return;

            // Collects changes so the state is marked dirty at most once per tick, not once per player.
            boolean dirty = false;
            List<class_3222> players = server.method_3760().method_14571();

            for (class_3222 player : players) {
                UUID uuid = player.method_5667();
                Integer ticks = state.remainingTicks.get(uuid);
                // A null entry, meaning a player without a record, counts as no grace.
                boolean hasGrace = ticks != null && ticks > 0;

                // Called before the decrement, so on the tick a countdown reaches 0 the team and
                // feather are still present. They are removed on the next tick, when hasGrace is
                // false; on other ticks this call moves the feather along with the player.
                updatePlayerTeamAndFeather(server, player, hasGrace);

                if (hasGrace) {
                    // Decrements the unboxed value, then writes it back with put so the map holds
                    // the new count.
                    ticks--;
                    state.remainingTicks.put(uuid, ticks);
                    dirty = true;

                    // Checks use the value after the decrement. 12000 ticks is 10 minutes, and the
                    // next branch fires at 6000, 4800, 3600, 2400 and 1200, that is 5 down to 1
                    // minute.
                    if (ticks == 12000) { // 10 mins
                        player.method_7353(class_2561.method_43470("§e10 minutes of Grace period remaining!"), false);
                    } else if (ticks <= 6000 && ticks > 0 && ticks % 1200 == 0) { // Every min for last 5
                        int mins = ticks / 1200;
                        player.method_7353(class_2561.method_43470("§e" + mins + " minute" + (mins > 1 ? "s" : "") + " of Grace period remaining!"), false);
                    } else if (ticks <= 600 && ticks > 0 && ticks % 20 == 0) { // At 30 secs, then every sec for last 10
                        int secs = ticks / 20;
                        if (secs == 30 || secs <= 10) {
                            player.method_7353(class_2561.method_43470("§6" + secs + " second" + (secs > 1 ? "s" : "") + " of Grace period remaining!"), false);
                        }
                    }

                    // Sent on the tick the counter reaches 0. Since 0 is already stored, check and
                    // the attack callback see no grace from here on.
                    if (ticks == 0) {
                        player.method_7353(class_2561.method_43470("§cGrace period ended! PVP enabled."), false);
                    }
                }
            }

            if (dirty) {
                state.method_80();
            }
        });

        // Protect Players
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only attacks where both attacker and target are class_3222 instances are considered;
            // every other case falls through to field_5811.
            if (!world.method_8608() && player instanceof class_3222 attacker && entity instanceof class_3222 target) {
                GraceState state = GraceState.getServerState(world.method_8503());
                // While disabled, grace values are ignored entirely, even if some are still above
                // zero.
                if (!state.isEnabled) return class_1269.field_5811;

                boolean attackerGrace = state.remainingTicks.getOrDefault(attacker.method_5667(), 0) > 0;
                boolean targetGrace = state.remainingTicks.getOrDefault(target.method_5667(), 0) > 0;

                // Grace on either side blocks the hit, so a protected player cannot attack others
                // either.
                if (attackerGrace || targetGrace) {
                    return class_1269.field_5814; // Cancel damage
                }
            }
            return class_1269.field_5811; // Allow attack
        });
    }

    /**
     * Stores the given tick count as is, refreshes team and feather, and always messages the
     * player. The ended message is sent whenever the feature is off or ticks is 0, even if the
     * player had no grace before.
     */
    private static void setGraceTime(MinecraftServer server, class_3222 player, int ticks) {
        GraceState state = GraceState.getServerState(server);
        state.remainingTicks.put(player.method_5667(), ticks);
        state.method_80();

        boolean hasGrace = ticks > 0;
        // The enabled flag is applied here because, unlike the server tick, this can run while the
        // feature is off.
        updatePlayerTeamAndFeather(server, player, state.isEnabled && hasGrace);

        if (hasGrace && state.isEnabled) {
            player.method_7353(class_2561.method_43470("§aYour grace period has been updated! PVP is disabled."), false);
        } else {
            player.method_7353(class_2561.method_43470("§cYour grace period has ended! PVP is enabled."), false);
        }
    }

    /**
     * Called each tick for every online player while enabled, so it only changes team membership
     * or spawns a feather when the current state differs from hasGrace; otherwise it just
     * repositions the feather.
     */
    private static void updatePlayerTeamAndFeather(MinecraftServer server, class_3222 player, boolean hasGrace) {
        class_269 scoreboard = server.method_3845();
        // The team is created on first use, and its prefix is set only at creation.
        class_268 team = scoreboard.method_1153("prinorel");
        if (team == null) {
            team = scoreboard.method_1171("prinorel");
            team.method_1138(class_2561.method_43470("\ud83e\udeb6 ").method_27692(class_124.field_1068));
        }

        // Membership is keyed by the scoreboard name, not the UUID.
        String scoreHolder = player.method_5820();
        if (hasGrace) {
            // The contains checks skip adding or removing when membership already matches.
            if (!team.method_1204().contains(scoreHolder)) {
                scoreboard.method_1172(scoreHolder, team);
            }
        } else {
            if (team.method_1204().contains(scoreHolder)) {
                scoreboard.method_1157(scoreHolder, team);
            }
        }

        // Feathers are only managed on the server side
        if (player.method_51469().method_8608()) {
            return;
        }

        // Handle Floating Feather
        class_8113.class_8122 feather = ACTIVE_FEATHERS.get(player.method_5667());
        if (hasGrace) {
            // The feather is respawned when none is tracked, when the tracked one was removed, or
            // when it is in another world than the player's, which is where a new one is spawned.
            if (feather == null || feather.method_31481() || feather.method_73183() != player.method_51469()) {
                if (feather != null) feather.method_31472();
                // Spawned in the player's current world. If method_5883 returns null, nothing is
                // tracked and the next call tries again.
                feather = class_1299.field_42456.method_5883(player.method_51469(), class_3730.field_16462);
                if (feather != null) {
                    feather.method_48897(new class_1799(class_1802.field_8153));
                    feather.method_48847(class_8113.class_8114.field_42409);
                    feather.method_52526(1);

                    // No translation, a -45 degree rotation about Z, and a scale of 0.3 on every
                    // axis.
                    class_4590 transform = new class_4590(
                            new Vector3f(0.0f, 0.0f, 0.0f),
                            new Quaternionf().rotationZ((float) Math.toRadians(-45.0)),
                            new Vector3f(0.3f, 0.3f, 0.3f),
                            new Quaternionf()
                    );

                    feather.method_48849(transform);
                    // The world tick handler uses this tag to find stray feathers.
                    feather.method_5780("prinorel_feather");
                    // Placed 2.4 above the player's position; the same offset is reused each tick
                    // when the feather follows the player.
                    feather.method_5814(player.method_23317(), player.method_23318() + 2.4, player.method_23321());

                    player.method_51469().method_8649(feather);
                    // Tracked right after spawning, so the world tick handler leaves it alone.
                    ACTIVE_FEATHERS.put(player.method_5667(), feather);
                }
            } else {
                feather.method_5814(player.method_23317(), player.method_23318() + 2.4, player.method_23321());
            }
        } else if (feather != null) {
            // Discarded and untracked once grace is gone or the feature is off.
            feather.method_31472();
            ACTIVE_FEATHERS.remove(player.method_5667());
        }
    }
}
