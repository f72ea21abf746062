package mc.mental.mixin;

import mc.mental.tablist.TabListManager;

import net.minecraft.class_2703;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Marks the player info packet entry of hidden players as unlisted, so clients do not
 * show them in the tab list.
 */
@Mixin(class_2703.class_2705.class)
public abstract class PlayerInfoUpdatePacketEntryMixin {

    /**
     * The constant 1 in this entry constructor is the listed flag; replacing it with 0 makes the
     * client receive the entry as unlisted while the player still exists.
     */
    @ModifyConstant(method = "<init>(Lnet/minecraft/class_3222;)V", constant = @Constant(intValue = 1))
    private static int tabcore$listed(int listed, class_3222 player) {
        // Reads the cached snapshot, so a player counts as hidden only after a refresh has stored
        // state for them.
        return TabListManager.isHidden(player) ? 0 : listed;
    }
}
