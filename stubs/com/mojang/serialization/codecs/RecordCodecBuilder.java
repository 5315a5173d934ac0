// Stand-in for DataFixerUpper's RecordCodecBuilder: a record of fields as one JSON object.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encode(O value, JsonObject json) {
        field.encode(getter.apply(value), json);
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public static class Instance<O> {
        /**
         * Groups exactly three fields; DataFixerUpper's Instance groups from one up to sixteen.
         */
        public <A, B, C> Group3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new Group3<>(a, b, c);
        }
    }

    public record Group3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public Codec<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return new Codec<>(value -> {
                JsonObject json = new JsonObject();
                a.encode(value, json);
                b.encode(value, json);
                c.encode(value, json);
                return json;
            }, json -> {
                JsonObject object = json.getAsJsonObject();
                return constructor.apply(a.field.decode(object), b.field.decode(object), c.field.decode(object));
            });
        }
    }
}
