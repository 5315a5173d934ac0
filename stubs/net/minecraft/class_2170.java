// Stand-in for Minecraft's CommandManager (class_2170).
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.function.Predicate;

public final class class_2170 {
    /** The permission level of game masters, the level the admin commands ask for. */
    public static final int field_31839 = 2;

    public static ArgumentBuilder<class_2168> method_9247(String literal) {
        return new ArgumentBuilder<>(literal, null);
    }

    public static ArgumentBuilder<class_2168> method_9244(String name, ArgumentType<?> type) {
        return new ArgumentBuilder<>(name, type);
    }

    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.level() >= level;
    }
}
