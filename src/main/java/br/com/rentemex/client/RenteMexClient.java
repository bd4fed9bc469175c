/*
 * Lets the player lock crouching on and off with one key on the client side. A key mapping, filed
 * under its own controls category, is registered when the class loads. At the end of every client
 * tick, each queued press flips the shared static flag, tells the player the new state in green or
 * red chat text, and lets go of the sneak key when the lock turns off. While the lock is on and a
 * player exists, the sneak key is held down every tick.
 */
package br.com.rentemex.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class RenteMexClient implements ClientModInitializer {

    private static boolean crouchLocked = false;

    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("rentemex", "controls"));

    // V = KEY_V (código LWJGL 86)
    private static final KeyMapping TOGGLE_CROUCH = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                    "key.rentemex.toggle_crouch",
                    InputConstants.Type.KEYSYM,
                    InputConstants.KEY_V,
                    CATEGORY
            )
    );

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Reads every press queued since the last tick, so two presses in one tick turn the
            // lock on and back off.
            while (TOGGLE_CROUCH.consumeClick()) {
                crouchLocked = !crouchLocked;

                if (client.player != null) {
                    client.player.sendSystemMessage(
                            Component.literal(crouchLocked ? "Agachar travado: ATIVADO" : "Agachar travado: DESATIVADO")
                                    .withStyle(crouchLocked ? ChatFormatting.GREEN : ChatFormatting.RED)
                    );
                }

                // Without this release the sneak key would stay down after unlocking, because the
                // tick code below no longer touches it.
                if (!crouchLocked) {
                    client.options.keyShift.setDown(false);
                }
            }

            // Set again on every tick, not just once, so the key stays held for as long as the
            // lock is on.
            if (crouchLocked && client.player != null) {
                client.options.keyShift.setDown(true);
            }
        });
    }
}
