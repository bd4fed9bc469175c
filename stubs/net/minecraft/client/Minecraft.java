// Stand-in for Minecraft's client.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.world.entity.player.Player;

public final class Minecraft {
    public final Options options = new Options();
    public Player player;

    public void tick() {
        // Only fires the end-tick event, unlike the game's full tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public static final class Options {
        public final KeyMapping keyShift =
                new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, null);
    }
}
