// Stand-in for Brigadier's dispatcher (a small replacement, not the library): runs a typed command line and
// completes a partial one. A node whose requirement fails for a source is not there for that source.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = ArgumentBuilder.literal("");

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs the line (without its slash); an unknown or incomplete one throws. */
    public int execute(String line, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = walk(line, context);
        if (node == null || node.command == null) {
            // This stub throws IllegalArgumentException, whereas Brigadier throws
            // CommandSyntaxException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + line);
        }
        return node.command.applyAsInt(context);
    }

    /** The completions of the line's last word, which may be empty. */
    public List<String> complete(String line, S source) {
        int lastWord = line.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S> node = walk(line.substring(0, lastWord), context);
        SuggestionsBuilder builder = new SuggestionsBuilder(line.substring(lastWord));
        for (ArgumentBuilder<S> child : node == null ? List.<ArgumentBuilder<S>>of() : node.children) {
            if (!child.requirement.test(source)) {
                continue;
            }
            // This stub matches case-sensitively, whereas Brigadier compares literals lower-cased.
            if (child.literal && child.name.startsWith(builder.getRemaining())) {
                builder.suggest(child.name);
            } else if (child.suggestions != null) {
                child.suggestions.apply(context, builder).join();
            }
        }
        return builder.buildFuture().join().list();
    }

    private ArgumentBuilder<S> walk(String words, CommandContext<S> context) {
        ArgumentBuilder<S> node = root;
        for (String word : words.trim().split(" +")) {
            if (word.isEmpty()) {
                continue;
            }
            node = node.children.stream()
                    .filter(child -> child.requirement.test(context.getSource()) && (!child.literal || child.name.equals(word)))
                    .findFirst().orElse(null);
            if (node == null) {
                return null;
            }
            if (!node.literal) {
                context.arguments.put(node.name, word);
            }
        }
        return node;
    }
}
