// Stand-in for Minecraft's ItemEntity: pickup delay, merging and pickup by touch.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int pickupDelay;

    public ItemEntity(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    @Override
    public void tick() {
        // Only the pickup delay counts down; the game also ages items and despawns them.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (!isMergable()) {
            return;
        }
        for (ItemEntity other : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(0.5D),
                other -> other != this && other.isMergable())) {
            ItemStack theirs = other.getItem();
            // Merges only when the whole other stack fits; the game also moves part of a stack.
            if (ItemStack.isSameItemSameComponents(item, theirs)
                    && item.getCount() + theirs.getCount() <= item.getMaxStackSize()) {
                item.setCount(item.getCount() + theirs.getCount());
                other.discard();
            }
        }
    }

    public boolean isMergable() {
        return isAlive() && item.getCount() < item.getMaxStackSize();
    }

    public void playerTouch(Player player) {
        if (pickupDelay == 0) {
            player.getInventory().add(item);
            if (item.isEmpty()) {
                discard();
            }
        }
    }

    @Override
    public void saveWithoutId(TagValueOutput output) {
        super.saveWithoutId(output);
        output.put("Item", item.copy());
    }

    @Override
    public void load(TagValueInput input) {
        super.load(input);
        item = input.read("Item", item);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }
}
