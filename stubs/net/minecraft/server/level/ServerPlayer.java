// Stand-in for Minecraft's ServerPlayer, with the advancements it has done.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final Advancements advancements = new Advancements(new HashSet<>());

    public ServerPlayer(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }

    public Advancements getAdvancements() {
        return advancements;
    }

    public record Advancements(Set<AdvancementHolder> done) {
        public Progress getOrStartProgress(AdvancementHolder holder) {
            // Done is only set membership here; the game tracks progress per criterion.
            return new Progress(done.contains(holder));
        }
    }

    public record Progress(boolean isDone) {
    }
}
