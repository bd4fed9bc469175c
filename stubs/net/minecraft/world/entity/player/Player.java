// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class Player extends Entity {
    private final Inventory inventory = new Inventory();
    private boolean spectator;
    private Component lastMessage;

    public Player(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Vec3 getEyePosition() {
        // Eye height is fixed at 1.62; the game lowers it when crouching.
        return new Vec3(getX(), getY() + 1.62D, getZ());
    }

    // The stand-in world is empty: nothing blocks the view.
    public boolean hasLineOfSight(Entity target) {
        return true;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        // Prints to standard output instead of sending a packet.
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
        lastMessage = message;
    }

    public Component getLastMessage() {
        return lastMessage;
    }
}
