// Stand-in for Minecraft's TagValueOutput: an entity's state, written straight into the tag.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public final class TagValueOutput extends CompoundTag {
    public static TagValueOutput createWithContext(ProblemReporter problems, Object registries) {
        // Both arguments are ignored; Minecraft's uses registries and reports problems.
        return new TagValueOutput();
    }

    public CompoundTag buildResult() {
        return this;
    }
}
