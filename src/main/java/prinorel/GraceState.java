/*
 * Holds each player's grace countdown in ticks, keyed by UUID, along with a global on/off flag and
 * the tick count given to newly seen players. CODEC reads and writes these three values.
 * getServerState looks the object up by TYPE through the overworld. Callers change the public
 * fields directly and then call method_80 themselves.
 */
package prinorel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_4844;
import net.minecraft.server.MinecraftServer;

public class GraceState extends class_18 {

    /**
     * Values are ticks left. A missing key means the player has never been recorded, while 0 means
     * the grace has run out or was set to zero.
     */
    public final Map<UUID, Integer> remainingTicks = new HashMap<>();
    public boolean isEnabled = true;
    /**
     * 20 ticks per second times 60 times 45 gives 54000 ticks.
     */
    public int defaultGraceTicks = 20 * 60 * 45; // Default 45 minutes

    /**
     * Absent fields fall back to an empty map, true and 54000, so saved data lacking any of them
     * still loads.
     */
    public static final Codec<GraceState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(class_4844.field_40825, Codec.INT).optionalFieldOf("players", new HashMap<>())
                    .forGetter(state -> state.remainingTicks),
            Codec.BOOL.optionalFieldOf("isEnabled", true).forGetter(state -> state.isEnabled),
            Codec.INT.optionalFieldOf("defaultGraceTicks", 20 * 60 * 45).forGetter(state -> state.defaultGraceTicks)
    ).apply(instance, (players, isEnabled, defaultGraceTicks) -> {
        GraceState state = new GraceState();
        // Copies the decoded entries into the final field, because the map itself cannot be
        // reassigned.
        state.remainingTicks.putAll(players);
        state.isEnabled = isEnabled;
        state.defaultGraceTicks = defaultGraceTicks;
        return state;
    }));

    private static final class_10741<GraceState> TYPE = new class_10741<>(
            "prinorel_grace",
            GraceState::new,
            CODEC,
            class_4284.field_19212
    );

    /**
     * Always resolved through the server's overworld, so one state is shared by all worlds.
     */
    public static GraceState getServerState(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        return overworld.method_17983().method_17924(TYPE);
    }
}
