/*
 * Turns the config's texts into parsed node trees once, so rendering does not reparse them. build
 * parses the header and footer line by line, the player format only when enabled, the sort keys
 * only when sorting is enabled, and the hide condition only when it is not blank. Every parse
 * failure is appended to the caller's error list with its config path. If any error was added
 * during the call, the whole snapshot is rejected and null is returned. On success, the raw texts
 * are stored next to the trees as rendering fallbacks.
 */
package mc.mental.text;

import eu.pb4.placeholders.api.node.TextNode;

import java.util.ArrayList;
import java.util.List;

import mc.mental.config.TabCoreConfig;

import org.jetbrains.annotations.Nullable;

/**
 * One immutable snapshot of everything parsed from the config: node trees for sending
 * and the raw texts used as fallbacks when rendering fails.
 */
public final class RenderedConfig {

    public final TextNode header;
    public final String rawHeader;
    public final TextNode footer;
    public final String rawFooter;
    /**
     * Null when the player format is disabled.
     */
    @Nullable
    public final TextNode playerFormat;
    public final String rawPlayerFormat;
    public final List<TextNode> sortKeys;
    /**
     * Null when the configured condition is blank; then only the spectator rule can hide a player.
     */
    @Nullable
    public final TextNode hideCondition;

    private RenderedConfig(final TextNode header, final String rawHeader, final TextNode footer,
                           final String rawFooter, @Nullable final TextNode playerFormat,
                           final String rawPlayerFormat, final List<TextNode> sortKeys,
                           @Nullable final TextNode hideCondition) {
        this.header = header;
        this.rawHeader = rawHeader;
        this.footer = footer;
        this.rawFooter = rawFooter;
        this.playerFormat = playerFormat;
        this.rawPlayerFormat = rawPlayerFormat;
        this.sortKeys = sortKeys;
        this.hideCondition = hideCondition;
    }

    /**
     * Builds a complete snapshot from the config, or returns null with all parse errors
     * appended to {@code errors}.
     */
    @Nullable
    public static RenderedConfig build(final TabCoreConfig config, final List<String> errors) {
        // Counting from the current size means errors already in the list do not make this build
        // fail.
        final int before = errors.size();
        final TextNode header = parseLines(config.header, "header", errors);
        final TextNode footer = parseLines(config.footer, "footer", errors);
        TextNode playerFormat = null;
        if (config.playerFormat.enabled) {
            playerFormat = parse(config.playerFormat.format, "player-format.default", errors);
        }
        final List<TextNode> sortKeys = new ArrayList<>();
        if (config.sorting.enabled) {
            for (int i = 0; i < config.sorting.keys.size(); i++) {
                final TextNode key = parse(config.sorting.keys.get(i), "sorting.keys[" + i + "]", errors);
                // A broken key is skipped here, but its error is recorded, so build still returns
                // null.
                if (key != null) {
                    sortKeys.add(key);
                }
            }
        }
        TextNode hideCondition = null;
        if (!config.visibility.hideCondition.isBlank()) {
            hideCondition = parse(config.visibility.hideCondition, "visibility.hide-condition", errors);
        }
        if (errors.size() > before) {
            return null;
        }
        // Raw header and footer lines are joined with newlines, matching the separators parseLines
        // puts between lines.
        return new RenderedConfig(header, String.join("\n", config.header), footer,
                String.join("\n", config.footer), playerFormat, config.playerFormat.format,
                sortKeys, hideCondition);
    }

    @Nullable
    private static TextNode parse(final String text, final String source, final List<String> errors) {
        try {
            return TextRenderer.PARSER.parseNode(text);
        } catch (final Exception exception) {
            // The message is prefixed with the config path, for example "footer[2]: ...".
            errors.add(source + ": " + exception.getMessage());
            return null;
        }
    }

    private static TextNode parseLines(final List<String> lines, final String source, final List<String> errors) {
        // Capacity covers one node per line plus a newline separator between lines.
        final List<TextNode> nodes = new ArrayList<>(lines.size() * 2);
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                nodes.add(TextNode.of("\n"));
            }
            final TextNode line = parse(lines.get(i), source + "[" + i + "]", errors);
            // A line that fails to parse is kept as plain text so the line count and separators
            // stay intact.
            nodes.add(line != null ? line : TextNode.of(lines.get(i))); // Fallback: raw text for broken lines.
        }
        return TextNode.asSingle(nodes);
    }
}
