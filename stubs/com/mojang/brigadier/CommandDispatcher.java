// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", null);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Each word goes to a child that the source may use: a literal it equals, or an argument it parses as. */
    public int execute(String line, S source) throws CommandSyntaxException {
        ArgumentBuilder<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command: " + line.trim());
        for (String word : line.trim().split(" +")) {
            ArgumentBuilder<S> parent = node;
            // Unlike Brigadier, which takes a literal that matches the word over any argument
            // node, this takes the first usable child in registration order.
            for (ArgumentBuilder<S> child : parent.children) {
                if (!child.requirement.test(source)) continue;
                try {
                    if (child.type != null) arguments.put(child.name, child.type.parse(word));
                    if (child.type != null || child.name.equals(word)) node = child;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
                if (node != parent) break;
            }
            if (node == parent) throw error;
        }
        if (node.command == null) throw error;
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
