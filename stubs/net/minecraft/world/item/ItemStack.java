// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

public final class ItemStack {
    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares only the items; the game also compares data components.
        return a.item.equals(b.item);
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    public int getMaxStackSize() {
        return item.maxStackSize();
    }

    public ItemStack copy() {
        return new ItemStack(item, count);
    }
}
