// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

public final class EntityType<T extends Entity> {
    public static final EntityType<Entity> PIG = new EntityType<>(Entity::new, 0.9D, 0.9D);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>(ItemEntity::new, 0.25D, 0.25D);
    public static final EntityType<AbstractArrow> ARROW =
            new EntityType<>((type, level) -> new AbstractArrow(type, level) { }, 0.5D, 0.5D);
    public static final EntityType<Projectile> SNOWBALL =
            new EntityType<>((type, level) -> new Projectile(type, level) { }, 0.25D, 0.25D);
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>(ServerPlayer::new, 0.6D, 1.8D);

    private final BiFunction<EntityType<T>, ServerLevel, T> factory;
    final double width;
    final double height;

    private EntityType(BiFunction<EntityType<T>, ServerLevel, T> factory, double width, double height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /**
     * The spawn reason is ignored and creation never fails; the game's create returns null when
     * the type's feature is disabled.
     */
    public T create(ServerLevel level, EntitySpawnReason reason) {
        return factory.apply(this, level);
    }
}
