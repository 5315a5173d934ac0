// Stand-in for DataFixerUpper's Codec.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Works on Gson JSON only and throws on bad input; DataFixerUpper's Codec encodes through any
 * DynamicOps and reports failures as a DataResult.
 */
public class Codec<A> {
    public static final Codec<Integer> INT = new Codec<>(JsonPrimitive::new, JsonElement::getAsInt);
    public static final Codec<Boolean> BOOL = new Codec<>(JsonPrimitive::new, JsonElement::getAsBoolean);

    public final Function<A, JsonElement> encoder;
    public final Function<JsonElement, A> decoder;

    public Codec(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    /** A JSON object whose keys are the keys' codec's strings. */
    public static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>(map -> {
            JsonObject json = new JsonObject();
            map.forEach((key, value) -> json.add(keyCodec.encoder.apply(key).getAsString(), elementCodec.encoder.apply(value)));
            return json;
        }, json -> {
            Map<K, V> map = new HashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry ->
                    map.put(keyCodec.decoder.apply(new JsonPrimitive(entry.getKey())), elementCodec.decoder.apply(entry.getValue())));
            return map;
        });
    }

    public MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(this, name, defaultValue);
    }
}
