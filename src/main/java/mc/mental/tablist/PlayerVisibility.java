package mc.mental.tablist;

import mc.mental.config.TabCoreConfig;
import mc.mental.text.RenderedConfig;
import mc.mental.text.TextRenderer;

import net.minecraft.class_3222;

/**
 * Pure visibility decision: spectators are hidden when configured; the condition is a
 * text that hides the player when it renders to "true" (case-insensitive).
 */
public final class PlayerVisibility {

    private PlayerVisibility() {}

    public static boolean isHidden(final class_3222 player, final TabCoreConfig config,
            final RenderedConfig rendered) {
        // Spectator hiding is checked first and needs no rendering.
        if (config.visibility.hideSpectators && player.method_7325()) {
            return true;
        }
        if (rendered.hideCondition == null) {
            return false;
        }
        // Render failures fall back to an empty string, which never equals "true", so a broken
        // condition leaves the player visible.
        final String result = TextRenderer.render(rendered.hideCondition, TextRenderer.contextOf(player),
                "visibility.hide-condition", "").getString().trim();
        return result.equalsIgnoreCase("true");
    }
}
