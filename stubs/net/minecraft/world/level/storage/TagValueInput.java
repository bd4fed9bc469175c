// Stand-in for Minecraft's TagValueInput.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueInput extends CompoundTag {
    /**
     * The problem reporter and registries are ignored; only the tag is copied.
     */
    public static TagValueInput create(ProblemReporter problems, Object registries, CompoundTag tag) {
        TagValueInput input = new TagValueInput();
        input.putAll(tag);
        return input;
    }

    @SuppressWarnings("unchecked")
    public <T> T read(String key, T fallback) {
        return (T) getOrDefault(key, fallback);
    }
}
