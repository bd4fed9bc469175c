/*
 * Copies non-player entities that a player is looking at, every server tick, at a rate set by how
 * many displayed vanilla advancements that player has completed. Entities become sources when they
 * load, except players and the mod's own fresh copies, which are briefly held in GENERATED so the
 * load event skips them. Each source/player pair builds fractional credit that is spent on copies.
 * Item copies are marked anti-merge, and crowds of more than 300 such items are compacted into one
 * head entity per item kind with a virtual count that nearby players collect in bulk. All state
 * lives in static maps shared by the entity events and the tick handler, with serverTick as the
 * clock for expiry.
 */
package br.com.rentemex;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RenteMexMod implements ModInitializer {
    public static final String MOD_ID = "rentemex";

    /**
     * Entities that may be copied, keyed by UUID; filled on load and emptied on unload, on death
     * or removal each tick, or when compaction or pickup discards the entity.
     */
    private static final Map<UUID, SourceEntity> SOURCES = new ConcurrentHashMap<>();
    /**
     * UUIDs of copies spawned here, mapped to their spawn tick; the load handler consumes an entry
     * and skips that entity, so copies never become sources themselves.
     */
    private static final Map<UUID, Long> GENERATED = new ConcurrentHashMap<>();
    /**
     * Fractional spawn credit for each source/player pair, dropped once the pair has gone 200
     * ticks without being looked at.
     */
    private static final Map<SpawnKey, SpawnProgress> SPAWN_PROGRESS = new ConcurrentHashMap<>();
    /**
     * Item entities used or made by item copying, mapped to the tick they were last marked; only
     * these count toward compaction, and entries expire after 12000 ticks.
     */
    private static final Map<UUID, Long> ANTI_MERGE_ITEMS = new ConcurrentHashMap<>();
    /**
     * Virtual piles keyed by the UUID of their visible head entity.
     */
    private static final Map<UUID, CompressedPile> COMPRESSED_PILES = new ConcurrentHashMap<>();

    /**
     * Incremented once per END_SERVER_TICK and used as the clock for every timestamp above.
     */
    private static long serverTick = 0L;

    // The looked-at entity must be within range, inside a narrow cone of the player's view
    // and in line of sight.
    private static final double MAX_VIEW_DISTANCE = 32.0D;
    /**
     * Cosine of 8 degrees, about 0.990; a dot product of unit vectors at or above this means the
     * angle is at most 8 degrees.
     */
    private static final double VIEW_DOT_THRESHOLD = Math.cos(Math.toRadians(8.0D));
    /**
     * Compaction starts only when strictly more than this many marked items are in one area.
     */
    private static final int ITEM_ANTI_CRASH_THRESHOLD = 300;
    /**
     * Blocks added on every side of the centre item's bounding box when searching for crowded
     * items.
     */
    private static final double ITEM_ANTI_CRASH_RADIUS = 8.0D;
    // Raio em que o jogador coleta uma pilha comprimida.
    private static final double COMPRESSED_PICKUP_RADIUS = 1.35D;

    @Override
    public void onInitialize() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (!(world instanceof ServerLevel level)) {
                return;
            }

            if (entity instanceof ServerPlayer) {
                return;
            }

            // Removing the entry both consumes it and reports whether this entity is one of the
            // mod's own copies.
            if (GENERATED.remove(entity.getUUID()) != null) {
                return;
            }

            // put replaces any earlier record for the same UUID, so a reloaded entity starts again
            // with fresh shot data and ring index.
            SOURCES.put(entity.getUUID(), new SourceEntity(level, entity));
        });

        ServerEntityEvents.ENTITY_UNLOAD.register((entity, world) -> SOURCES.remove(entity.getUUID()));
        ServerTickEvents.END_SERVER_TICK.register(RenteMexMod::onServerTick);
    }

    /**
     * Dead sources are dropped first so later steps see only live ones; the HUD refreshes every 10
     * ticks, compaction runs every 20 ticks, and pickup and copying run every tick.
     */
    private static void onServerTick(MinecraftServer server) {
        serverTick++;
        removeDeadSources();

        if (serverTick % 10L == 0L) {
            updateMultiplierHud(server);
        }

        if (serverTick % 20L == 0L) {
            runItemAntiCrashCompaction();
        }
        runCompressedPilePickup(server);

        runContinuousMultiplication(server);

        // GENERATED entries that no load event consumed are dropped after 200 ticks.
        long cutoff = serverTick - 200L;
        GENERATED.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        long antiMergeCutoff = serverTick - 12000L;
        ANTI_MERGE_ITEMS.entrySet().removeIf(entry -> entry.getValue() < antiMergeCutoff);
    }

    /**
     * Shows the player's stage on the action bar; for example 0 advancements gives "X1 / 3s", 1
     * gives "X1 / 1,5s", 2 gives "X1" because its interval is exactly one second, and 3 gives
     * "X2".
     */
    private static void updateMultiplierHud(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Stage stage = stageFor(countCompletedAdvancements(player));
            Component hud = Component.literal("X").withStyle(ChatFormatting.DARK_GREEN)
                    .append(Component.literal(Integer.toString(stage.displayMultiplier()))
                            .withStyle(ChatFormatting.GREEN));

            if (stage.intervalSeconds() > 1.0D) {
                // Only stages 0 and 1 have intervals above one second, 3.0 and 1.5, so these two
                // labels cover every case that reaches here.
                String interval = stage.intervalSeconds() == 3.0D ? "3s" : "1,5s";
                hud = hud.copy().append(Component.literal(" / " + interval)
                        .withStyle(ChatFormatting.GREEN));
            }

            player.sendSystemMessage(hud, true);
        }
    }

    private static void runContinuousMultiplication(MinecraftServer server) {
        long staleBefore = serverTick - 200L;
        SPAWN_PROGRESS.entrySet().removeIf(e -> e.getValue().lastSeenTick < staleBefore);

        for (SourceEntity source : SOURCES.values()) {
            Entity original = source.entity;
            if (original.isRemoved() || !original.isAlive()) {
                continue;
            }

            // Arrow shot data is refreshed before any copy of this source is made this tick.
            source.captureProjectileMotionIfNeeded();

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Sneaking pauses copying; the distance test compares squared values, 32 squared
                // being 1024.
                if (player.level() != source.level
                        || player.isSpectator()
                        || !player.isAlive()
                        || player.isShiftKeyDown()
                        || player.distanceToSqr(original) > MAX_VIEW_DISTANCE * MAX_VIEW_DISTANCE
                        || !isPlayerLookingAt(player, original)) {
                    continue;
                }

                // The stage is looked up per player, so players with different progress copy the
                // same source at different rates.
                Stage stage = stageFor(countCompletedAdvancements(player));
                SpawnKey key = new SpawnKey(original.getUUID(), player.getUUID());
                SpawnProgress progress = SPAWN_PROGRESS.computeIfAbsent(key, k -> new SpawnProgress());
                progress.lastSeenTick = serverTick;
                // Credit grows by copies per second over 20 ticks; at stage 0 that is about 0.0167
                // per tick, reaching 1 after 60 ticks, which is the shown 3 seconds. With 7
                // advancements (28 per second) it grows 1.4 per tick: 1.4 gives one copy leaving
                // 0.4, then 1.8 gives one leaving 0.8, then 2.2 gives two.
                progress.credit += stage.entitiesPerSecond() / 20.0D;

                int safety = 0;
                // At most 512 copies per pair per tick; the loop also stops at the first failed
                // spawn, and the unspent credit carries over to the next tick.
                while (progress.credit >= 1.0D && safety < 512 && spawnCopy(source)) {
                    progress.credit -= 1.0D;
                    safety++;
                }
            }
        }
    }

    /**
     * Checks line of sight first, then aims at the target's X/Z at its bounding-box centre height;
     * an eye sitting on that point counts as looking, since no direction can be formed there.
     */
    private static boolean isPlayerLookingAt(ServerPlayer player, Entity target) {
        if (!player.hasLineOfSight(target)) {
            return false;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 targetPos = new Vec3(target.getX(), target.getBoundingBox().getCenter().y, target.getZ());
        Vec3 toTarget = targetPos.subtract(eye);
        if (toTarget.lengthSqr() < 1.0E-8D) {
            return true;
        }

        return player.getLookAngle().normalize().dot(toTarget.normalize()) >= VIEW_DOT_THRESHOLD;
    }

    /**
     * Uses the iterator's remove so entries are dropped in place during the walk.
     */
    private static void removeDeadSources() {
        Iterator<Map.Entry<UUID, SourceEntity>> iterator = SOURCES.entrySet().iterator();
        while (iterator.hasNext()) {
            SourceEntity source = iterator.next().getValue();
            if (source.entity.isRemoved() || !source.entity.isAlive()) {
                iterator.remove();
            }
        }
    }

    /**
     * Makes a new entity of the same type, loads the original's saved data into it, places it
     * according to its kind, and returns whether the level accepted it.
     */
    private static boolean spawnCopy(SourceEntity source) {
        Entity original = source.entity;
        ServerLevel level = source.level;
        if (original.isRemoved() || !original.isAlive()) {
            return false;
        }

        Entity copy = original.getType().create(level, EntitySpawnReason.LOAD);
        if (copy == null) {
            return false;
        }

        CompoundTag tag;
        try (ProblemReporter.ScopedCollector problems = new ProblemReporter.ScopedCollector(
                original.problemPath(), LogUtils.getLogger()
        )) {
            TagValueOutput output = TagValueOutput.createWithContext(problems, original.registryAccess());
            original.saveWithoutId(output);
            tag = output.buildResult();
        }

        // Without UUID the copy keeps the fresh UUID it got from create; without Passengers riders
        // are not duplicated along with it.
        tag.remove("UUID");
        tag.remove("Passengers");
        try (ProblemReporter.ScopedCollector problems = new ProblemReporter.ScopedCollector(
                copy.problemPath(), LogUtils.getLogger()
        )) {
            copy.load(TagValueInput.create(problems, copy.registryAccess(), tag));
        }

        copy.stopRiding();

        if (original instanceof AbstractArrow originalArrow && copy instanceof AbstractArrow arrowCopy) {
            spawnArrowCopy(source, originalArrow, arrowCopy);
        } else if (original instanceof ItemEntity && copy instanceof ItemEntity itemCopy) {
            spawnItemCopy(source, itemCopy);
        } else {
            // Generic entities appear up to 0.45 blocks away on X and Z and 0.03 above the
            // original.
            double dx = (level.getRandom().nextDouble() - 0.5D) * 0.9D;
            double dz = (level.getRandom().nextDouble() - 0.5D) * 0.9D;
            copy.setPos(original.getX() + dx, original.getY() + 0.03D, original.getZ() + dz);
            copy.setYRot(original.getYRot());
            copy.setXRot(original.getXRot());

            // The copy drifts back toward the original's column at 0.07 horizontal speed and rises
            // at least 0.24; a near-zero offset is left unnormalized to avoid dividing by zero.
            Vec3 pull = new Vec3(-dx, 0.0D, -dz);
            if (pull.lengthSqr() > 1.0E-8D) {
                pull = pull.normalize().scale(0.07D);
            }
            copy.setDeltaMovement(pull.x, Math.max(0.24D, original.getDeltaMovement().y), pull.z);

            if (original instanceof Projectile op && copy instanceof Projectile cp) {
                cp.setOwner(op.getOwner());
            }
        }

        // Registered before addFreshEntity so the load event fired for the copy finds the entry;
        // the entry is withdrawn if the level rejects the copy.
        GENERATED.put(copy.getUUID(), serverTick);
        boolean added = level.addFreshEntity(copy);
        if (added) {
            level.sendParticles(
                    ParticleTypes.SMOKE,
                    original.getX(), original.getBoundingBox().getCenter().y, original.getZ(),
                    7,
                    0.18D, 0.18D, 0.18D,
                    0.025D
            );
        } else {
            GENERATED.remove(copy.getUUID());
        }

        return added;
    }

    /**
     * Quando uma area tem mais de ITEM_ANTI_CRASH_THRESHOLD itens marcados como anti-merge, compacta-os
     * em poucas ItemEntity "cabeça de pilha", uma por tipo de item, com contagem virtual.
     */
    private static void runItemAntiCrashCompaction() {
        // Records every item already handled in this pass, so one crowd is compacted once even
        // when several of its items are sources.
        Set<UUID> processed = new HashSet<>();
        for (SourceEntity source : SOURCES.values()) {
            if (!(source.entity instanceof ItemEntity center) || center.isRemoved() || !center.isAlive()) {
                continue;
            }

            // Only items marked anti-merge can act as the centre of a crowd.
            if (!ANTI_MERGE_ITEMS.containsKey(center.getUUID()) || !processed.add(center.getUUID())) {
                continue;
            }

            AABB area = center.getBoundingBox().inflate(ITEM_ANTI_CRASH_RADIUS);
            List<ItemEntity> nearby = source.level.getEntitiesOfClass(
                    ItemEntity.class,
                    area,
                    candidate -> candidate.isAlive()
                            && !candidate.isRemoved()
                            && ANTI_MERGE_ITEMS.containsKey(candidate.getUUID())
            );

            if (nearby.size() <= ITEM_ANTI_CRASH_THRESHOLD) {
                continue;
            }

            // Every member is marked so none of them starts a second compaction of the same crowd
            // in this pass.
            for (ItemEntity item : nearby) {
                processed.add(item.getUUID());
            }
            compressIntoVirtualPiles(source.level, nearby);
        }
    }

    /** Consolida os itens em ItemEntity (cabeça de pilha) com contagem virtual. */
    private static void compressIntoVirtualPiles(ServerLevel level, List<ItemEntity> items) {
        // Agrupa por tipo de item (ignorando contagem).
        List<List<ItemEntity>> groups = new ArrayList<>();
        // Items are grouped by a linear search over the groups so far, matching item and
        // components and ignoring count; dead items and empty stacks get no group.
        for (ItemEntity entity : items) {
            if (entity.isRemoved() || !entity.isAlive()) continue;
            ItemStack stack = entity.getItem();
            if (stack.isEmpty()) continue;
            List<ItemEntity> found = null;
            for (List<ItemEntity> group : groups) {
                ItemStack sample = group.get(0).getItem();
                if (ItemStack.isSameItemSameComponents(sample, stack)) {
                    found = group;
                    break;
                }
            }
            if (found == null) {
                found = new ArrayList<>();
                groups.add(found);
            }
            found.add(entity);
        }
        if (groups.isEmpty()) {
            return;
        }

        // The centroid averages every item passed in that is not removed, including ones left out
        // of the groups.
        double cx = 0.0D;
        double cy = 0.0D;
        double cz = 0.0D;
        int n = 0;
        for (ItemEntity item : items) {
            if (item.isRemoved()) continue;
            cx += item.getX();
            cy += item.getY();
            cz += item.getZ();
            n++;
        }
        if (n == 0) return;

        cx /= n;
        cy /= n;
        cz /= n;

        double spacing = 0.55D;
        // Heads sit in a row along X centred on the centroid; with 3 groups they land at cx -
        // 0.55, cx and cx + 0.55.
        double startX = cx - (groups.size() - 1) * spacing * 0.5D;

        for (int gi = 0; gi < groups.size(); gi++) {
            List<ItemEntity> group = groups.get(gi);
            if (group.isEmpty()) continue;

            ItemEntity keeper = group.get(0);
            ItemStack prototype = keeper.getItem().copy();

            // Soma os totais (pilhas virtuais existentes + contagem das entidades).
            long total = 0L;
            for (ItemEntity item : group) {
                // An item that is already a pile head adds its virtual total rather than its
                // visible stack, so compacting again loses nothing and counts nothing twice.
                CompressedPile existing = COMPRESSED_PILES.remove(item.getUUID());
                if (existing != null) {
                    total += existing.totalCount;
                    continue;
                }
                total += Math.max(0, item.getItem().getCount());
            }
            if (total <= 0L) continue;

            // A entidade visivel nunca passa do tamanho maximo da pilha; o restante fica na
            // contagem virtual.
            int visible = (int) Math.min(prototype.getMaxStackSize(), total);

            prototype.setCount(Math.max(1, visible));
            keeper.setItem(prototype);
            keeper.setPos(startX + gi * spacing, cy, cz);
            // The head is stopped in place and can be picked up at once.
            keeper.setDeltaMovement(Vec3.ZERO);
            keeper.setPickUpDelay(0);

            ANTI_MERGE_ITEMS.put(keeper.getUUID(), serverTick);
            // The pile keeps its own copy of the stack, separate from the one shown by the entity.
            CompressedPile pile = new CompressedPile(level, keeper, prototype.copy(), total);
            COMPRESSED_PILES.put(keeper.getUUID(), pile);

            // Descarta as demais entidades do grupo.
            for (int i = 1; i < group.size(); i++) {
                // Donors are removed from all maps before being discarded, so no later step treats
                // them as live; any virtual count a donor held is already in total.
                ItemEntity donor = group.get(i);
                ANTI_MERGE_ITEMS.remove(donor.getUUID());
                COMPRESSED_PILES.remove(donor.getUUID());
                SOURCES.remove(donor.getUUID());
                donor.discard();
            }
        }
    }

    /**
     * Each tick, any player in the same level within 1.35 blocks of a pile's head receives it in
     * chunks of up to min(64, stack limit) until the pile is empty or the inventory takes nothing.
     */
    private static void runCompressedPilePickup(MinecraftServer server) {
        Iterator<Map.Entry<UUID, CompressedPile>> it = COMPRESSED_PILES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, CompressedPile> entry = it.next();
            UUID id = entry.getKey();
            CompressedPile pile = entry.getValue();
            ItemEntity itemEntity = pile.entity;

            // Entidade sumiu por fora (chunk unload, despawn vanilla, etc) — limpa metadata.
            if (itemEntity == null || itemEntity.isRemoved() || !itemEntity.isAlive()) {
                it.remove();
                ANTI_MERGE_ITEMS.remove(id);
                continue;
            }

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player.level() != pile.level || !player.isAlive() || player.isSpectator()) {
                    continue;
                }
                if (player.distanceToSqr(itemEntity) > COMPRESSED_PICKUP_RADIUS * COMPRESSED_PICKUP_RADIUS) {
                    continue;
                }

                while (pile.totalCount > 0L) {
                    int maxPerPickup = Math.min(64, pile.prototype.getMaxStackSize());
                    int give = (int) Math.min(maxPerPickup, pile.totalCount);
                    ItemStack chunk = pile.prototype.copy();
                    chunk.setCount(give);

                    int before = chunk.getCount();
                    player.getInventory().add(chunk);
                    // Inventory.add shrinks the stack it is given by the amount stored, so the
                    // difference is what the player received; for example 1000 items with room for
                    // 320 gives five chunks of 64, and the sixth inserts nothing and stops the
                    // loop, leaving 680.
                    int inserted = before - chunk.getCount();
                    if (inserted <= 0) {
                        break;
                    }
                    pile.totalCount -= inserted;
                }

                // An emptied pile removes its head and all its entries, and the player loop ends
                // because the head is gone.
                if (pile.totalCount <= 0L) {
                    ANTI_MERGE_ITEMS.remove(id);
                    SOURCES.remove(id);
                    itemEntity.discard();
                    it.remove();
                    break;
                }

                // The head's visible stack is recounted after a partial pickup, capped at the
                // stack limit.
                ItemStack visible = pile.prototype.copy();
                visible.setCount((int) Math.min(visible.getMaxStackSize(), pile.totalCount));
                itemEntity.setItem(visible);
            }
        }
    }

    public static boolean isCompressedItem(UUID uuid) {
        return COMPRESSED_PILES.containsKey(uuid);
    }

    private static void spawnItemCopy(SourceEntity source, ItemEntity copy) {
        Entity original = source.entity;
        // Both the original and the copy become anti-merge items, which makes them eligible for
        // compaction.
        ANTI_MERGE_ITEMS.put(original.getUUID(), serverTick);
        ANTI_MERGE_ITEMS.put(copy.getUUID(), serverTick);

        // Each copy from the same source turns by about 137.5 degrees from the one before, fanning
        // successive copies around the source instead of stacking them along one line.
        double step = source.nextItemRingIndex++ * 2.399963229728653D; // angulo aureo
        double dx = Math.cos(step);
        double dz = Math.sin(step);
        copy.setPos(original.getX() + dx * 0.025D, original.getY() + 0.035D, original.getZ() + dz * 0.025D);
        copy.setDeltaMovement(dx * 0.145D, 0.205D, dz * 0.145D);
        // A 12-tick delay before pickup lets the copy fly clear of the source.
        copy.setPickUpDelay(12);
    }

    public static boolean isAntiMergeItem(UUID uuid) {
        return ANTI_MERGE_ITEMS.containsKey(uuid);
    }

    private static void spawnArrowCopy(SourceEntity source, AbstractArrow original, AbstractArrow copy) {
        // The recorded first-flight velocity lets copies keep flying even when the original has
        // come to rest; the current velocity is used only if none was recorded.
        Vec3 motion = source.shotMotion;
        if (motion.lengthSqr() < 1.0E-8D) {
            motion = original.getDeltaMovement();
        }

        double speed = motion.length();
        Vec3 spreadMotion = motion;
        Vec3 spawnOffset = Vec3.ZERO;

        if (speed > 1.0E-8D) {
            Vec3 forward = motion.normalize();
            // The helper axis is world up unless the flight is nearly vertical, in which case X is
            // used so the cross product does not collapse to zero.
            Vec3 helper = Math.abs(forward.y) < 0.9D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 right = forward.cross(helper).normalize();
            Vec3 up = right.cross(forward).normalize();
            double maxSpread = Math.tan(Math.toRadians(7.0D));
            // The square root spreads directions evenly over a disc whose radius is tan(7
            // degrees), about 0.123, so each copy deviates up to 7 degrees while keeping the
            // original speed.
            double radius = Math.sqrt(source.level.getRandom().nextDouble()) * maxSpread;
            double angle = source.level.getRandom().nextDouble() * Math.PI * 2.0D;

            spreadMotion = forward
                    .add(right.scale(Math.cos(angle) * radius))
                    .add(up.scale(Math.sin(angle) * radius))
                    .normalize()
                    .scale(speed);

            // The start point is also shifted up to 0.18 blocks sideways from the flight line.
            double offsetRadius = source.level.getRandom().nextDouble() * 0.18D;
            double offsetAngle = source.level.getRandom().nextDouble() * Math.PI * 2.0D;
            spawnOffset = right.scale(Math.cos(offsetAngle) * offsetRadius)
                    .add(up.scale(Math.sin(offsetAngle) * offsetRadius));
        }

        copy.setPos(original.getX() + spawnOffset.x, original.getY() + spawnOffset.y, original.getZ() + spawnOffset.z);
        copy.setYRot(source.shotYRot);
        copy.setXRot(source.shotXRot);
        copy.setOwner(original.getOwner());
        copy.setCritArrow(original.isCritArrow());
        copy.setNoPhysics(original.isNoPhysics());
        copy.setNoGravity(original.isNoGravity());
        copy.setDeltaMovement(spreadMotion);
    }

    /**
     * Counts only advancements in the minecraft namespace that the player has finished.
     */
    private static int countCompletedAdvancements(ServerPlayer player) {
        int count = 0;
        for (AdvancementHolder holder : player.level().getServer().getAdvancements().getAllAdvancements()) {
            if (!"minecraft".equals(holder.id().getNamespace())) {
                continue;
            }
            // Advancements without a display (such as recipe unlocks) are not counted.
            if (holder.value().display().isEmpty()) {
                continue;
            }
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Negative counts are treated as 0. Counts 0 to 2 all show X1 with 1/3, 2/3 and 1 copies per
     * second, counts 3 to 6 double each step up to 16, and beyond that each advancement adds 12: 7
     * gives 28 and 8 gives 40, with an interval of one over the multiplier.
     */
    public static Stage stageFor(int achievements) {
        int clamped = Math.max(0, achievements);
        if (clamped == 0) {
            return new Stage(1, 3.0D, 1.0D / 3.0D);
        }
        if (clamped == 1) {
            return new Stage(1, 1.5D, 2.0D / 3.0D);
        }
        if (clamped == 2) {
            return new Stage(1, 1.0D, 1.0D);
        }
        if (clamped == 3) {
            return new Stage(2, 0.5D, 2.0D);
        }
        if (clamped == 4) {
            return new Stage(4, 0.25D, 4.0D);
        }
        if (clamped == 5) {
            return new Stage(8, 0.125D, 8.0D);
        }
        if (clamped == 6) {
            return new Stage(16, 0.0625D, 16.0D);
        }

        int multiplier = 16 + ((clamped - 6) * 12);
        return new Stage(multiplier, 1.0D / multiplier, multiplier);
    }

    /**
     * The multiplier shown on the HUD, the seconds between copies shown beside it, and the copies
     * per second that feed the spawn credit.
     */
    public record Stage(int displayMultiplier, double intervalSeconds, double entitiesPerSecond) {
    }

    /**
     * Per-source data: the level to copy into, the entity itself, the arrow shot data, and the
     * counter for the item fan angle.
     */
    private static final class SourceEntity {
        private final ServerLevel level;
        private final Entity entity;
        private Vec3 shotMotion;
        private float shotYRot;
        private float shotXRot;
        private long nextItemRingIndex = 0L;

        private SourceEntity(ServerLevel level, Entity entity) {
            this.level = level;
            this.entity = entity;
            // Only arrows record a shot velocity; other entities keep zero, which spawnArrowCopy
            // never reads for them.
            this.shotMotion = entity instanceof AbstractArrow ? entity.getDeltaMovement() : Vec3.ZERO;
            this.shotYRot = entity.getYRot();
            this.shotXRot = entity.getXRot();
        }

        /**
         * Records an arrow's velocity and rotation the first tick it is seen moving, if it was
         * still when registered; after that the recorded values never change.
         */
        private void captureProjectileMotionIfNeeded() {
            if (!(entity instanceof AbstractArrow)) {
                return;
            }
            if (shotMotion.lengthSqr() < 1.0E-8D && entity.getDeltaMovement().lengthSqr() >= 1.0E-8D) {
                shotMotion = entity.getDeltaMovement();
                shotYRot = entity.getYRot();
                shotXRot = entity.getXRot();
            }
        }
    }

    /**
     * Virtual item pile: totalCount is the full amount including the stack the head entity shows,
     * and level restricts pickup to players in the same level.
     */
    private static final class CompressedPile {
        private final ServerLevel level;
        private final ItemEntity entity;
        private final ItemStack prototype;
        private long totalCount;

        private CompressedPile(ServerLevel level, ItemEntity entity, ItemStack prototype, long totalCount) {
            this.level = level;
            this.entity = entity;
            this.prototype = prototype;
            this.totalCount = totalCount;
        }
    }

    /**
     * The credit spent by the copy loop, and the tick this pair was last seen, set at creation so
     * a new entry is not purged at once.
     */
    private static final class SpawnProgress {
        private double credit = 0.0D;
        private long lastSeenTick = serverTick;
    }

    /**
     * Compares by both UUIDs, so each player keeps separate credit for each source.
     */
    private record SpawnKey(UUID sourceId, UUID playerId) {
    }
}
