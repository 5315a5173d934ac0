// Stand-in for Minecraft's EntityArgumentType (class_2186): an online player, by name.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2186 {
    public static ArgumentType<String> method_9305() {
        // Accepts any word; Minecraft also parses selectors such as @p.
        return word -> word;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getSource().method_9211().player(context.getArgument(name, String.class));
    }
}
