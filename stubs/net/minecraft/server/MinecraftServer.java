// Stand-in for Minecraft's server: one level and the tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList(new ArrayList<>());
    private final AdvancementList advancements = new AdvancementList(new ArrayList<>());
    private final ServerLevel overworld = new ServerLevel(this);

    public PlayerList getPlayerList() {
        return playerList;
    }

    public AdvancementList getAdvancements() {
        return advancements;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Ticks just the overworld and skips the start-tick event the real server fires.
     */
    public void tickServer() {
        overworld.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public record PlayerList(List<ServerPlayer> getPlayers) {
    }

    public record AdvancementList(Collection<AdvancementHolder> getAllAdvancements) {
    }
}
