package mc.mental.text;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.node.TextNode;
import eu.pb4.placeholders.api.parsers.NodeParser;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mc.mental.TabCore;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Renders configured texts (placeholder-api node trees) for players.
 */
public final class TextRenderer {

    /**
     * Shared by config parsing and rendering so both use the same text formats and placeholders.
     */
    public static final NodeParser PARSER = NodeParser.builder()
            .simplifiedTextFormat()
            .quickText()
            .globalPlaceholders()
            .staticPreParsing()
            .build();

    /**
     * Concurrent set because renders may run on more than one thread; add returns false once a key
     * is present.
     */
    private static final Set<String> LOGGED_ERRORS = ConcurrentHashMap.newKeySet();

    private TextRenderer() {
    }

    public static PlaceholderContext contextOf(final class_3222 player) {
        return PlaceholderContext.of(player);
    }

    /**
     * Renders a node tree, falling back to the raw text on handler errors - errors are
     * logged once per source key until the next reload, so a broken placeholder does
     * not spam the log.
     */
    public static class_2561 render(final TextNode node, final PlaceholderContext context,
                                   final String sourceKey, final String fallback) {
        try {
            return node.toText(context);
        } catch (final Exception exception) {
            // Only the first failure per source key is logged; later ones still fall back but stay
            // silent.
            if (LOGGED_ERRORS.add(sourceKey)) {
                TabCore.LOGGER.warn("Failed to render '{}' (logged once until reload): {}", sourceKey, exception.toString());
            }
            // The fallback is shown as literal text, so placeholders in it are not resolved.
            return class_2561.method_43470(fallback);
        }
    }

    public static void clearLoggedErrors() {
        LOGGED_ERRORS.clear();
    }
}
