// Stand-in for Minecraft's Uuids (class_4844).
package net.minecraft;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.UUID;

public final class class_4844 {
    /**
     * Encodes a UUID as a string; Minecraft's codec writes four ints.
     */
    public static final Codec<UUID> field_40825 = new Codec<>(uuid -> new JsonPrimitive(uuid.toString()),
            json -> UUID.fromString(json.getAsString()));
}
