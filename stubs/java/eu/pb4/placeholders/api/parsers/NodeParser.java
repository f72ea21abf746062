// Stand-in for Placeholder API's parser (a small replacement, not the library). It parses QuickText tags
// (colour names, <#RRGGBB>, <bold>, <gradient:#RRGGBB:#RRGGBB>, closing tags) and %namespace:path% placeholders;
// a placeholder resolves for the player each time the text renders, an unknown one stays as written, and
// an unknown tag stays as text. The builder's choices are the only formats here, so it is the parser itself.
package eu.pb4.placeholders.api.parsers;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.node.TextNode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class NodeParser {
    private static final Pattern TOKEN = Pattern.compile("<(/?)([^<>/]*)>|%([a-z0-9_]+:[a-z0-9_]+)%");
    private static final Pattern GRADIENT = Pattern.compile("gradient:#(\\p{XDigit}{6}):#(\\p{XDigit}{6})");
    private static final Set<String> COLORS = Set.of("black", "dark_blue", "dark_green", "dark_aqua", "dark_red",
            "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white");

    private NodeParser() {
    }

    public static NodeParser builder() {
        return new NodeParser();
    }

    public NodeParser simplifiedTextFormat() {
        return this;
    }

    public NodeParser quickText() {
        return this;
    }

    public NodeParser globalPlaceholders() {
        return this;
    }

    public NodeParser staticPreParsing() {
        return this;
    }

    public NodeParser build() {
        return this;
    }

    public TextNode parseNode(String input) {
        Deque<List<TextNode>> outer = new ArrayDeque<>();
        Deque<String> openTags = new ArrayDeque<>();
        List<TextNode> current = new ArrayList<>();
        Matcher token = TOKEN.matcher(input);
        int end = 0;
        while (token.find()) {
            current.add(TextNode.of(input.substring(end, token.start())));
            end = token.end();
            String tag = token.group(2);
            if (token.group(3) != null) {
                String id = token.group(3);
                current.add(context -> class_2561.method_43470(resolve(id, context)));
            } else if (!token.group(1).isEmpty() && !openTags.isEmpty()) {
                current = close(outer, openTags, current);
            } else if (token.group(1).isEmpty() && (COLORS.contains(tag) || tag.equals("bold")
                    || tag.matches("#\\p{XDigit}{6}") || GRADIENT.matcher(tag).matches())) {
                outer.push(current);
                openTags.push(tag);
                current = new ArrayList<>();
            } else {
                current.add(TextNode.of(token.group()));
            }
        }
        current.add(TextNode.of(input.substring(end)));
        while (!openTags.isEmpty()) {
            current = close(outer, openTags, current);
        }
        return TextNode.asSingle(current);
    }

    /** Ends the innermost open tag: its children become one styled node of the enclosing list, which is returned. */
    private static List<TextNode> close(Deque<List<TextNode>> outer, Deque<String> openTags, List<TextNode> children) {
        List<TextNode> enclosing = outer.pop();
        enclosing.add(style(openTags.pop(), TextNode.asSingle(children)));
        return enclosing;
    }

    private static TextNode style(String tag, TextNode children) {
        Matcher gradient = GRADIENT.matcher(tag);
        if (gradient.matches()) {
            int from = Integer.parseInt(gradient.group(1), 16);
            int to = Integer.parseInt(gradient.group(2), 16);
            return context -> {
                String plain = children.toText(context).getString();
                class_2561 text = class_2561.method_43470("");
                for (int i = 0; i < plain.length(); i++) {
                    double step = plain.length() == 1 ? 0 : (double) i / (plain.length() - 1);
                    int rgb = 0;
                    for (int shift = 0; shift <= 16; shift += 8) {
                        int a = from >> shift & 0xFF;
                        int b = to >> shift & 0xFF;
                        rgb |= (int) Math.round(a + (b - a) * step) << shift;
                    }
                    class_2561 letter = class_2561.method_43470(plain.substring(i, i + 1));
                    letter.color = String.format("#%06X", rgb);
                    text.siblings.add(letter);
                }
                return text;
            };
        }
        return context -> {
            class_2561 text = children.toText(context);
            if (tag.equals("bold")) {
                text.bold = true;
            } else {
                text.color = tag.startsWith("#") ? tag.toUpperCase(Locale.ROOT) : tag;
            }
            return text;
        };
    }

    /**
     * Only these six ids resolve in this stub, and player:displayname gives the plain name;
     * Placeholder API looks up any registered placeholder and gives the player's display name for
     * player:displayname.
     */
    private static String resolve(String id, PlaceholderContext context) {
        class_3222 player = context.player();
        MinecraftServer server = player.method_37908().method_8503();
        return switch (id) {
            case "player:name", "player:displayname" -> player.name;
            case "player:ping" -> String.valueOf(player.ping);
            case "server:online" -> String.valueOf(server.method_3760().method_14571().size());
            case "server:max_players" -> String.valueOf(server.maxPlayers);
            case "server:tps" -> String.format(Locale.ROOT, "%.1f", Math.min(20.0, 1000.0 / server.tickMillis));
            default -> "%" + id + "%";
        };
    }
}
