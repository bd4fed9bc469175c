/*
 * Runs the mod's main entrypoints, then its client entrypoints, once when the class loads. Each
 * instance then gets a server, its overworld and one player, with helpers to add advancements,
 * spawn entities along that player's view, tick the server and count entities. Fields are set in
 * declaration order before the constructor body, so the player exists when the constructor marks
 * advancements done. main walks through copying, waiting for items to fold, picking up the pile
 * and the V key, printing each result.
 */
package br.com.rentemex;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

// The example, as the host: starts the mod through the stand-in loader (once per JVM) and drives the game.
final class Host {
    static final Item DIAMOND = new Item("minecraft:diamond", 64);

    static {
        // Static, so it runs once however many Hosts are made; touching the class at all, even
        // through Host.client(), triggers it.
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /**
     * Order matters: level needs server and addPlayer needs level.
     */
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();
    final ServerPlayer player = addPlayer();

    Host(int advancements) {
        // Each i adds a displayed, done minecraft:story/i, so Host(6) starts with story/0 to
        // story/5.
        for (int i = 0; i < advancements; i++) {
            advancement("minecraft", "story/" + i, true, true);
        }
    }

    public static void main(String[] args) {
        Host host = new Host(6);
        host.advancement("minecraft", "recipes/misc/stick", false, true);
        host.advancement("othermod", "story/start", true, true);
        host.spawn(EntityType.ITEM, 6.0D);
        host.spawn(EntityType.ARROW, 8.0D).setDeltaMovement(new Vec3(0.0D, 0.0D, 2.0D));
        host.spawn(EntityType.PIG, 10.0D);
        host.tick(100);
        System.out.printf("5 s: %d items, %d arrows, %d pigs%n",
                host.count(EntityType.ITEM), host.count(EntityType.ARROW), host.count(EntityType.PIG));

        // Loops while a tick leaves the count no lower than before it, so it stops after the first
        // tick that lowers the item count and runs on until one does.
        for (long items = 0L; host.count(EntityType.ITEM) >= items; host.tick(1)) {
            items = host.count(EntityType.ITEM);
        }
        // get(0) throws if no item entity is left.
        ItemEntity pile = host.all(ItemEntity.class).get(0);
        System.out.println("pile shows " + pile.getItem().getCount());
        host.player.setPos(pile.getX(), pile.getY(), pile.getZ());
        host.tick(1);
        System.out.println("taken from it: " + host.player.getInventory().countItem(DIAMOND));

        Minecraft client = client();
        for (int press = 0; press < 2; press++) {
            KeyMapping.click(InputConstants.KEY_V);
            client.tick();
            System.out.println("sneak key down: " + client.options.keyShift.isDown());
        }
    }

    static Minecraft client() {
        Minecraft client = new Minecraft();
        client.player = new Player(EntityType.PLAYER, null);
        return client;
    }

    ServerPlayer addPlayer() {
        ServerPlayer added = EntityType.PLAYER.create(level, EntitySpawnReason.LOAD);
        level.addFreshEntity(added);
        return added;
    }

    void advancement(String namespace, String path, boolean display, boolean done) {
        // The path doubles as the title when display is true; otherwise the display is empty.
        AdvancementHolder holder = new AdvancementHolder(Identifier.fromNamespaceAndPath(namespace, path),
                new AdvancementHolder.Advancement(display ? Optional.of(path) : Optional.empty()));
        server.getAdvancements().getAllAdvancements().add(holder);
        if (done) {
            // Only this player is marked; players added later need the done set copied, as the
            // first test does.
            player.getAdvancements().done().add(holder);
        }
    }

    // On the player's line of sight, this far from its eyes.
    <T extends Entity> T spawn(EntityType<T> type, double distance) {
        T entity = type.create(level, EntitySpawnReason.LOAD);
        // A negative distance lands behind the player, as the first test's -6 does.
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(distance));
        entity.setPos(at.x, at.y, at.z);
        if (entity instanceof ItemEntity item) {
            item.setItem(new ItemStack(DIAMOND, 1));
        }
        level.addFreshEntity(entity);
        return entity;
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    <T> List<T> all(Class<T> type) {
        // Matches by class, subclasses included, so all(Projectile.class) returns arrows and
        // snowballs.
        return level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    long count(EntityType<?> type) {
        // Matches by exact EntityType identity, not by class.
        return level.getAllEntities().stream().filter(entity -> entity.getType() == type).count();
    }
}
