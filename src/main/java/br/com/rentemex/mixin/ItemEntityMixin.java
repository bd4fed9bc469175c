/*
 * Changes how dropped item entities behave, based on UUID lookups in RenteMexMod. Items marked
 * anti-merge say they cannot merge, so nearby stacks never combine with them. Items marked
 * compressed ignore player contact, so walking over them picks up nothing. Both hooks run at the
 * start of the method and act only on marked items, so all other items keep the normal behaviour.
 */
package br.com.rentemex.mixin;

import br.com.rentemex.RenteMexMod;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemEntity.class)
public abstract class ItemEntityMixin {

    @Inject(method = "isMergable", at = @At("HEAD"), cancellable = true)
    private void rentemex$preventMerge(CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not an ItemEntity at compile
        // time, but at runtime this is the item entity.
        ItemEntity self = (ItemEntity) (Object) this;
        if (RenteMexMod.isAntiMergeItem(self.getUUID())) {
            // Setting the return value cancels the original method and makes it return false.
            cir.setReturnValue(false);
        }
    }

    /**
     * Bloqueia o pickup "vanilla" (walk-over) para itens comprimidos.
     */
    @Inject(method = "playerTouch", at = @At("HEAD"), cancellable = true)
    private void rentemex$preventVanillaPickup(Player player, CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        if (RenteMexMod.isCompressedItem(self.getUUID())) {
            ci.cancel();
        }
    }
}
