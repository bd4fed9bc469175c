// Stand-in for Minecraft's ServerLevel: entities, box queries, particles and the tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

public class ServerLevel {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final Random random = new Random();
    private int particlesSent;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Random getRandom() {
        return random;
    }

    /**
     * A duplicate UUID gives false as in the game, but here a ServerPlayer is also put on the
     * player list, which the game does on a separate path for joining players.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entities.stream().anyMatch(e -> e.getUUID().equals(entity.getUUID()))) {
            return false;
        }
        entities.add(entity);
        if (entity instanceof ServerPlayer player) {
            server.getPlayerList().getPlayers().add(player);
        }
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.getBoundingBox().intersects(box) && filter.test(e)).toList();
    }

    public void sendParticles(String type, double x, double y, double z, int count,
                              double xDist, double yDist, double zDist, double speed) {
        // Only counts particles; the game sends them to nearby players.
        particlesSent += count;
    }

    public int getParticlesSent() {
        return particlesSent;
    }

    // Entities tick, then each player touches the items around it, as in the game.
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isSpectator()) {
                getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(1.0D), ItemEntity::isAlive)
                        .forEach(item -> item.playerTouch(player));
            }
        }
    }
}
