// Stand-in for Minecraft's Entity: state, saved and loaded; no physics.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final ServerLevel level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private boolean removed;

    public Entity(EntityType<?> type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    /**
     * Does nothing; the game's base tick also handles fire, air and portals.
     */
    public void tick() {
    }

    /**
     * Writes only these six fields; the game also saves fall distance, fire, air, tags and more.
     */
    public void saveWithoutId(TagValueOutput output) {
        output.put("UUID", uuid);
        output.put("Pos", position);
        output.put("Motion", deltaMovement);
        output.put("YRot", yRot);
        output.put("XRot", xRot);
        output.put("NoGravity", noGravity);
    }

    public void load(TagValueInput input) {
        uuid = input.read("UUID", uuid);
        position = input.read("Pos", position);
        deltaMovement = input.read("Motion", deltaMovement);
        yRot = input.read("YRot", yRot);
        xRot = input.read("XRot", xRot);
        noGravity = input.read("NoGravity", noGravity);
    }

    public String problemPath() {
        return uuid.toString();
    }

    /**
     * Returns null, where the game returns the level's registry access.
     */
    public Object registryAccess() {
        return null;
    }

    /**
     * Does nothing, since no riding exists here.
     */
    public void stopRiding() {
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public ServerLevel level() {
        return level;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return position.subtract(other.position).lengthSqr();
    }

    public AABB getBoundingBox() {
        double half = type.width / 2.0D;
        return new AABB(position.add(new Vec3(-half, 0.0D, -half)), position.add(new Vec3(half, type.height, half)));
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    // The look vector from yaw and pitch, as the game computes it.
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
