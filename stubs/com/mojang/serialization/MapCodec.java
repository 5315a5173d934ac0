// Stand-in for DataFixerUpper's MapCodec: one field of a JSON object, defaultValue when absent.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public record MapCodec<A>(Codec<A> codec, String name, A defaultValue) {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public void encode(A value, JsonObject json) {
        // Always writes the field; DataFixerUpper leaves out a value equal to the default.
        json.add(name, codec.encoder.apply(value));
    }

    public A decode(JsonObject json) {
        JsonElement value = json.get(name);
        return value == null ? defaultValue : codec.decoder.apply(value);
    }
}
