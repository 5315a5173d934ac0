/*
 * Runs the mod end to end through a MinecraftServer built on a fresh temporary world for each
 * test, feeding it console lines such as join, as, tp, attack and prinorel and comparing what they
 * print. Between lines the tests read and overwrite the per-player tick counts in GraceState
 * directly, and call tick() to drive the countdown, feather following and sweeping. Times are kept
 * in ticks at 1200 per minute, so the 54000-tick default is 45 minutes. Team membership and tagged
 * feather entities are checked through the scoreboard and the world's entity list.
 */
package prinorel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_268;
import net.minecraft.class_3730;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod through the stand-in server, which loads it through fabric.mod.json once per JVM. */
class PrinoRelTest {
    @TempDir
    Path world;
    /**
     * Collects everything the server prints; run() clears it before each batch, so a result holds
     * only that batch's text.
     */
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    MinecraftServer server;

    @BeforeEach
    void start() {
        // Also called by restartKeepsTimesSwitchAndDefault after stop(), bringing a second server
        // up on the same world folder.
        server = new MinecraftServer(world, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines and gives what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) server.handle(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    GraceState state() {
        // Looked up on each call through the current server field, so after a restart it reads the
        // second server's state.
        return GraceState.getServerState(server);
    }

    int ticks(String name) throws Exception {
        // Unboxing throws NullPointerException if the player has no entry in remainingTicks.
        return state().remainingTicks.get(server.player(name).method_5667());
    }

    void setTicks(String name, int ticks) throws Exception {
        state().remainingTicks.put(server.player(name).method_5667(), ticks);
    }

    boolean inTeam(String name) {
        // The team may not exist yet, hence the null check.
        class_268 team = server.method_3845().method_1153("prinorel");
        return team != null && team.method_1204().contains(name);
    }

    List<class_1297> feathers() {
        List<class_1297> feathers = new ArrayList<>();
        server.method_30002().method_27909().forEach(entity -> {
            // Feathers are recognised only by the prinorel_feather tag, whatever their entity
            // type.
            if (entity.method_5752().contains("prinorel_feather")) feathers.add(entity);
        });
        return feathers;
    }

    @Test
    void loadsThroughModJsonAndRefusesCheckFromTheConsole() {
        // The console source has no player, so the player lookup in check fails and its message is
        // what gets printed.
        assertEquals("A player is required to run this command here\n", run("prinorel check"));
    }

    @Test
    void checkShowsRemainingTimeNoGraceOrDisabled() throws Exception {
        run("join Steve");
        // 1250 ticks at 20 per second is 62.5 seconds, shown as 1m 2s with the half second
        // dropped.
        setTicks("Steve", 1250);
        assertEquals("[Steve] §aGrace period remaining: 1m 2s\n", run("as Steve prinorel check"));
        setTicks("Steve", 0);
        assertEquals("[Steve] §cYou do not have an active grace period.\n", run("as Steve prinorel check"));
        // With the feature off, check reports that instead of the player's time.
        run("prinorel off");
        assertEquals("[Steve] §cGrace period is currently disabled on the server.\n", run("as Steve prinorel check"));
    }

    @Test
    void offStripsAndFreezesOnGivesBackToThoseWithTimeLeft() throws Exception {
        // Alex keeps an entry but with zero time, so turning the feature back on must leave Alex
        // out.
        run("join Steve", "join Alex", "prinorel player Alex settime 0");
        assertTrue(run("prinorel off").contains("PrinoRel feature globally disabled."));
        assertFalse(inTeam("Steve"));
        assertEquals(0, feathers().size());
        // One tick while disabled leaves Steve at 54000, so the countdown is frozen.
        server.tick();
        assertEquals(54000, ticks("Steve"));
        assertTrue(run("prinorel on").contains("PrinoRel feature globally enabled."));
        assertTrue(inTeam("Steve"));
        assertFalse(inTeam("Alex"));
        // Only Steve gets a feather back, one in total.
        assertEquals(1, feathers().size());
    }

    @Test
    void setDefaultTimeAppliesToLaterJoinsAndZeroMeansNoGrace() throws Exception {
        assertEquals("Default grace time set to 2 minutes.\n", run("prinorel setdefaulttime 2"));
        assertTrue(run("join Alex").contains("[Alex] §aGrace period started! PVP disabled."));
        // 2 minutes at 1200 ticks per minute.
        assertEquals(2400, ticks("Alex"));
        run("prinorel setdefaulttime 0");
        // A default of 0 prints only the join line: no grace message and no team.
        assertEquals("Bob joined the game\n", run("join Bob"));
        assertEquals(0, ticks("Bob"));
        assertFalse(inTeam("Bob"));
    }

    @Test
    void playerSetAddAndRemoveTime() throws Exception {
        run("join Steve");
        assertEquals("[Steve] §aYour grace period has been updated! PVP is disabled.\nSet Steve's grace time to 5 minutes.\n",
                run("prinorel player Steve settime 5"));
        // 5 minutes gives 6000 ticks; addtime 2 then adds 2400 for 8400.
        assertEquals(6000, ticks("Steve"));
        assertTrue(run("prinorel player Steve addtime 2").contains("Added 2 minutes to Steve's grace time."));
        assertEquals(8400, ticks("Steve"));
        // Removing 10 minutes, 12000 ticks, from 8400 stops at 0 instead of going negative, and
        // ends the grace with its message.
        assertEquals("[Steve] §cYour grace period has ended! PVP is enabled.\nRemoved 10 minutes from Steve's grace time.\n",
                run("prinorel player Steve removetime 10"));
        assertEquals(0, ticks("Steve"));
        assertFalse(inTeam("Steve"));
    }

    @Test
    void joiningGivesDefaultTeamAndFeatherAndRejoiningAfterRunningOutStaysAtZero() throws Exception {
        assertTrue(run("join Steve").contains("[Steve] §aGrace period started! PVP disabled."));
        assertEquals(54000, ticks("Steve"));
        assertEquals("\ud83e\udeb6 ", server.method_3845().method_1153("prinorel").prefix.getString());
        assertTrue(inTeam("Steve"));
        assertEquals(1, feathers().size());
        // The same 2.4 offset above the player that featherFollowsItsPlayer checks.
        assertEquals(66.4, feathers().get(0).method_23318());
        run("prinorel player Steve settime 0", "leave Steve");
        // A player who left with 0 ticks is not given the default again on return, and gets no
        // feather.
        assertEquals("Steve joined the game\n", run("join Steve"));
        assertEquals(0, ticks("Steve"));
        assertEquals(0, feathers().size());
    }

    @Test
    void leavingDiscardsTheFeather() {
        run("join Steve");
        class_1297 feather = feathers().get(0);
        run("leave Steve");
        // The very feather entity is discarded, not only dropped from the list.
        assertTrue(feather.method_31481());
        assertEquals(0, feathers().size());
    }

    @Test
    void countdownTakesOneTickAndWarnsThenEnds() throws Exception {
        run("join Steve");
        server.tick();
        // Exactly one tick is taken per server tick.
        assertEquals(53999, ticks("Steve"));
        // 12001 ticks puts the first warning, at 10 minutes or 12000 ticks, one tick in.
        setTicks("Steve", 12001);
        output.reset();
        for (int i = 0; i < 12001; i++) server.tick();
        List<String> expected = new ArrayList<>(List.of("§e10 minutes"));
        // Expected lines: 10 minutes, 5 down to 1 minutes, 30 seconds, 10 down to 1 seconds with
        // the singular at 1, then the end message, 18 in all.
        for (int mins = 5; mins > 0; mins--) expected.add("§e" + mins + (mins > 1 ? " minutes" : " minute"));
        expected.add("§630 seconds");
        for (int secs = 10; secs > 0; secs--) expected.add("§6" + secs + (secs > 1 ? " seconds" : " second"));
        expected.replaceAll(message -> "[Steve] " + message + " of Grace period remaining!");
        expected.add("[Steve] §cGrace period ended! PVP enabled.");
        assertEquals(expected, output.toString(StandardCharsets.UTF_8).lines().toList());
        // Team and feather are cleared only on the tick after the time reaches 0.
        server.tick();
        assertFalse(inTeam("Steve"));
        assertEquals(0, feathers().size());
    }

    @Test
    void sweepDiscardsOnlyTaggedFeathersNoPlayerOwns() {
        // Two item_display entities spawned directly, only the first tagged, and neither belongs
        // to a player.
        class_8113.class_8122 orphan = class_1299.field_42456.method_5883(server.method_30002(), class_3730.field_16462);
        orphan.method_5780("prinorel_feather");
        class_8113.class_8122 other = class_1299.field_42456.method_5883(server.method_30002(), class_3730.field_16462);
        server.method_30002().method_8649(orphan);
        server.method_30002().method_8649(other);
        server.tick();
        assertTrue(orphan.method_31481());
        assertFalse(other.method_31481());
    }

    @Test
    void attackIsCancelledWhileEitherHasGrace() throws Exception {
        run("join Steve", "join Alex");
        // Steve has no grace but Alex does, so the attack is cancelled in both directions.
        setTicks("Steve", 0);
        assertEquals("Steve attacks Alex: cancelled\n", run("attack Steve Alex"));
        assertEquals("Alex attacks Steve: cancelled\n", run("attack Alex Steve"));
        run("prinorel off");
        assertEquals("Alex attacks Steve: the hit lands\n", run("attack Alex Steve"));
        run("prinorel on");
        setTicks("Alex", 0);
        // With both at 0 and the feature on, the hit lands.
        assertEquals("Alex attacks Steve: the hit lands\n", run("attack Alex Steve"));
    }

    @Test
    void restartKeepsTimesSwitchAndDefault() throws Exception {
        // settime 20 stores 24000 ticks and setdefaulttime 30 stores 36000.
        run("join Steve", "prinorel player Steve settime 20", "prinorel setdefaulttime 30", "prinorel off");
        server.stop();
        start();
        // Rejoining after the restart keeps the saved 24000 instead of the new 36000 default.
        run("join Steve");
        assertEquals(24000, ticks("Steve"));
        assertFalse(state().isEnabled);
        assertEquals(36000, state().defaultGraceTicks);
        String saved = Files.readString(world.resolve("data/prinorel_grace.json"));
        // Times are keyed by the player's UUID string in pretty-printed JSON.
        assertTrue(saved.contains("\"" + server.player("Steve").method_5667() + "\": 24000"), saved);
    }

    @Test
    void dataMissingKeysLoadsWithDefaults() throws Exception {
        Files.createDirectories(world.resolve("data"));
        // The file has only the players key, so isEnabled and defaultGraceTicks fall back to their
        // field defaults.
        Files.writeString(world.resolve("data/prinorel_grace.json"), "{\"players\": {}}");
        assertTrue(state().isEnabled);
        assertEquals(54000, state().defaultGraceTicks);
    }

    @Test
    void adminCommandsNeedPermissionArgumentsAreChecked() {
        run("join Steve");
        for (String command : List.of("on", "off", "setdefaulttime 1", "player Steve settime 1")) {
            // Steve lacks the permission level, so the dispatcher skips the admin nodes and the
            // line counts as unknown.
            assertEquals("[Steve] Unknown or incomplete command: prinorel " + command + "\n", run("as Steve prinorel " + command));
        }
        // The integer argument's minimum of 0 rejects -1, and the default stays at 54000.
        assertEquals("Integer must not be less than 0, found -1\n", run("prinorel setdefaulttime -1"));
        assertEquals(54000, state().defaultGraceTicks);
        // Bob never joined, so the player argument finds nobody.
        assertEquals("No player was found\n", run("prinorel player Bob settime 1"));
    }

    @Test
    void featherFollowsItsPlayer() {
        run("join Steve", "tp Steve 5 70 -3");
        server.tick();
        class_1297 feather = feathers().get(0);
        // After one tick the feather sits at the player's x and z and 2.4 above y 70.
        assertEquals(List.of(5.0, 72.4, -3.0), List.of(feather.method_23317(), feather.method_23318(), feather.method_23321()));
    }
}
