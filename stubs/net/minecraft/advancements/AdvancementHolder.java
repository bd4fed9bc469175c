// Stand-in for Minecraft's AdvancementHolder; an advancement is only its display's title here.
package net.minecraft.advancements;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Advancement value) {
    public record Advancement(Optional<String> display) {
    }
}
