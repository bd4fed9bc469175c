// Stand-in for Minecraft's AABB.
package net.minecraft.world.phys;

public class AABB {
    public final Vec3 min;
    public final Vec3 max;

    public AABB(Vec3 min, Vec3 max) {
        // Corners kept as given; Minecraft's sorts each axis into min and max.
        this.min = min;
        this.max = max;
    }

    public AABB inflate(double amount) {
        Vec3 by = new Vec3(amount, amount, amount);
        return new AABB(min.subtract(by), max.add(by));
    }

    public Vec3 getCenter() {
        return min.add(max).scale(0.5D);
    }

    public boolean intersects(AABB other) {
        return min.x < other.max.x && max.x > other.min.x
                && min.y < other.max.y && max.y > other.min.y
                && min.z < other.max.z && max.z > other.min.z;
    }
}
