/*
 * Checks RenteMexMod through Host: copying what the player looks at, the stage set by done
 * advancements, folding many items into one pile that hands its contents out, and the V crouch
 * lock. Each test builds a fresh Host, but the mod's entrypoints ran once in Host's static block,
 * so its listeners and V mapping are shared across tests.
 */
package br.com.rentemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class RenteMexModTest {

    @Test
    void lookedAtEntitiesAreCopiedByKindForPlayersWhoCanSeeThemAndCopiesAreNoSources() {
        Host host = new Host(2); // x1 per second
        for (int situation = 0; situation < 4; situation++) {
            ServerPlayer other = host.addPlayer(); // sneaking, spectating, too far, looking 9 degrees away
            // Same done set, so each extra player is at the host's stage and differs only by its
            // one trait.
            other.getAdvancements().done().addAll(host.player.getAdvancements().done());
            other.setShiftKeyDown(situation == 0);
            other.setSpectator(situation == 1);
            other.setPos(0.0D, 0.0D, situation == 2 ? -40.0D : 0.0D);
            other.setYRot(situation == 3 ? 9.0F : 0.0F);
        }
        host.spawn(EntityType.ITEM, -6.0D);
        host.spawn(EntityType.ITEM, -6.0D);
        host.spawn(EntityType.PIG, 6.0D);
        host.spawn(EntityType.SNOWBALL, 9.0D).setOwner(host.player);
        AbstractArrow arrow = host.spawn(EntityType.ARROW, 12.0D);
        Vec3 shot = new Vec3(0.4D, 0.2D, 2.5D);
        arrow.setDeltaMovement(shot);
        arrow.setOwner(host.player);
        host.spawn(EntityType.ITEM, 15.0D);
        host.tick(100);

        long pigs = host.count(EntityType.PIG);
        // The original counts too, so 5 or 6 pigs means 4 or 5 copies in 100 ticks at one a
        // second.
        assertTrue(pigs == 5 || pigs == 6, "5 s at x1: " + pigs);
        host.all(Projectile.class).forEach(copy -> assertEquals(host.player, copy.getOwner()));
        for (AbstractArrow copy : host.all(AbstractArrow.class)) {
            // cos 7° is about 0.9925; the 1e-9 slack lets an arrow exactly 7 degrees off still
            // pass.
            double cos = shot.normalize().dot(copy.getDeltaMovement().normalize());
            assertTrue(cos >= Math.cos(Math.toRadians(7.0D)) - 1.0E-9D, "spread over 7 degrees");
        }
        // The two items behind merge; copied ones stay apart.
        List<ItemEntity> items = host.all(ItemEntity.class);
        // Relies on the merged pair coming first in the level's order.
        assertEquals(2, items.get(0).getItem().getCount());
        // Besides the pair, the items are the looked-at original plus its copies, like the pigs,
        // so both kinds got equally many copies.
        assertEquals(pigs, items.size() - 1);
        // The sublist holds the looked-at original item too, so it must be marked as well.
        items.subList(1, items.size()).forEach(item -> assertTrue(RenteMexMod.isAntiMergeItem(item.getUUID())));
        // 7 smoke particles a copy; all but five players and five originals are copies.
        assertEquals(7 * (host.all(Entity.class).size() - 10), host.level.getParticlesSent());
    }

    @Test
    void stageAndActionBarFollowDoneMinecraftAdvancementsWithADisplay() {
        Host host = new Host(0);
        // None of these may raise the stage: no display, another namespace, not done.
        host.advancement("minecraft", "recipes/misc/stick", false, true);
        host.advancement("othermod", "story/start", true, true);
        host.advancement("minecraft", "story/not_done", true, false);

        // Stage 0 is one copy every 3 s and stage 1 one every 1.5 s, written with a decimal comma.
        String[] huds = {"X1 / 3s", "X1 / 1,5s", "X1", "X2", "X4", "X8", "X16", "X28"};
        double[] perSecond = {1.0D / 3.0D, 2.0D / 3.0D, 1.0D, 2.0D, 4.0D, 8.0D, 16.0D, 28.0D};
        for (int n = 0; n < huds.length; n++) {
            host.tick(10);
            assertEquals(huds[n], host.player.getLastMessage().getString());
            assertEquals(ChatFormatting.DARK_GREEN, host.player.getLastMessage().getColor());
            assertEquals(perSecond[n], RenteMexMod.stageFor(n).entitiesPerSecond(), 1.0E-12D);
            // Each done story advancement with a display raises the stage by one for the next
            // pass.
            host.advancement("minecraft", "story/" + n, true, true);
        }
    }

    @Test
    void overThreeHundredItemsFoldIntoOnePileHandedOutOnlyByTheMod() {
        Host host = new Host(6); // x16 per second: at most one copy a tick
        host.spawn(EntityType.ITEM, 6.0D);
        // 300 items stay apart, even through the 40-tick wait.
        growTo(host, 300);
        assertEquals(300, host.count(EntityType.ITEM));
        growTo(host, 301);
        ItemEntity pile = host.all(ItemEntity.class).get(0);
        assertEquals(1, host.count(EntityType.ITEM));
        assertEquals(64, pile.getItem().getCount());

        // Room for 256: the rest stays in the pile.
        ServerPlayer crowded = host.addPlayer();
        crowded.setShiftKeyDown(true);
        crowded.getInventory().add(new ItemStack(new Item("minecraft:stone", 64), 32 * 64));
        crowded.setPos(pile.getX(), pile.getY(), pile.getZ());
        host.tick(1);
        assertEquals(256, crowded.getInventory().countItem(Host.DIAMOND));
        // 301 - 256 = 45 remain, shown whole since 45 is under 64.
        assertEquals(45, pile.getItem().getCount());

        host.player.setPos(pile.getX(), pile.getY(), pile.getZ());
        host.tick(1);
        assertEquals(45, host.player.getInventory().countItem(Host.DIAMOND));
        assertTrue(pile.isRemoved());
    }

    @Test
    void vTogglesTheCrouchLockThatHoldsTheSneakKey() {
        Minecraft client = Host.client();
        // Host.client() loads Host, whose static block registered the V mapping this click
        // reaches.
        KeyMapping.click(InputConstants.KEY_V);
        client.tick();
        assertEquals("Agachar travado: ATIVADO", client.player.getLastMessage().getString());
        assertEquals(ChatFormatting.GREEN, client.player.getLastMessage().getColor());
        // Released by hand; while locked, the next tick must press it again.
        client.options.keyShift.setDown(false);
        client.tick();
        assertTrue(client.options.keyShift.isDown());

        KeyMapping.click(InputConstants.KEY_V);
        client.tick();
        assertEquals(ChatFormatting.RED, client.player.getLastMessage().getColor());
        assertFalse(client.options.keyShift.isDown());
    }

    // Looks until there are this many items, then sneaks while compaction runs.
    private static void growTo(Host host, int items) {
        host.player.setShiftKeyDown(false);
        // Checked after every tick, so at one copy a tick at most the loop cannot pass the target.
        while (host.count(EntityType.ITEM) < items) {
            host.tick(1);
        }
        host.player.setShiftKeyDown(true);
        host.tick(40);
    }
}
