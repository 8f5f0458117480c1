// Stand-in for brigadier's CommandDispatcher: keeps the command tree, parses input along it and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input along the tree (first matching branch, depth first) and runs the command found. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = find(root, reader, source, arguments);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source, input, arguments));
    }

    private Command<S> find(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        if (!reader.canRead()) return node.getCommand();
        // Children are tried in insertion order, so an argument added before a literal can take a
        // word that the literal names. In that case brigadier tries only the matching literal.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            int start = reader.getCursor();
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace");
                if (reader.canRead()) reader.skip();
                Map<String, Object> inner = new HashMap<>(arguments);
                if (!(child instanceof LiteralCommandNode)) inner.put(child.getName(), value);
                Command<S> found = find(child, reader, source, inner);
                if (found != null) {
                    arguments.putAll(inner);
                    return found;
                }
            } catch (CommandSyntaxException e) {
                // try the next branch
            }
            reader.setCursor(start);
        }
        return null;
    }
}
