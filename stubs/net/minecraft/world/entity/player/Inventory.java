// Stand-in for Minecraft's Inventory.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final ItemStack[] slots = new ItemStack[36];

    // Fills equal stacks first, then empty slots; shrinks the given stack by what it took.
    public void add(ItemStack stack) {
        // Returns nothing and skips the game's preference for the selected hotbar slot and
        // offhand.
        for (boolean intoEmpty : new boolean[] {false, true}) {
            for (int i = 0; i < slots.length && !stack.isEmpty(); i++) {
                ItemStack slot = slots[i];
                if (intoEmpty ? slot == null : slot != null && ItemStack.isSameItemSameComponents(slot, stack)) {
                    if (slot == null) {
                        slot = slots[i] = new ItemStack(stack.getItem(), 0);
                    }
                    int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                    slot.setCount(slot.getCount() + moved);
                    stack.setCount(stack.getCount() - moved);
                }
            }
        }
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack slot : slots) {
            count += slot != null && slot.getItem().equals(item) ? slot.getCount() : 0;
        }
        return count;
    }
}
