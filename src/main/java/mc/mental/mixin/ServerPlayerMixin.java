/*
 * Runs before two player methods and, when the tab list manager holds a stored value for this
 * player, cancels the original and returns that value instead. When no value is stored, the
 * original code runs unchanged, so players without a snapshot keep default behaviour.
 */
package mc.mental.mixin;

import mc.mental.tablist.TabListManager;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the server player's tab list display name and list order so they reflect this
 * mod's text formatting and sorting decisions.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "method_14206", at = @At("HEAD"), cancellable = true)
    private void tabcore$formattedDisplayName(CallbackInfoReturnable<class_2561> cir) {
        // The double cast lets the mixin class pass itself as the target player type.
        class_2561 name = TabListManager.displayNameFor((class_3222) (Object) this);
        if (name != null) {
            cir.setReturnValue(name);
        }
    }

    @Inject(method = "method_61272", at = @At("HEAD"), cancellable = true)
    private void tabcore$sortOrder(CallbackInfoReturnable<Integer> cir) {
        int order = TabListManager.orderFor((class_3222) (Object) this);
        // Zero means no override: the manager returns it for players without state or when sorting
        // is off, and the sorter never assigns zero.
        if (order != 0) {
            cir.setReturnValue(order);
        }
    }
}
