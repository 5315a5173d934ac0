// Stand-in for Minecraft's Entity (class_1297).
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class class_1297 {
    public String type = "entity";
    private final UUID uuid;
    private final Set<String> tags = new LinkedHashSet<>();
    private final class_3218 world;
    private boolean removed;
    private double x, y, z;

    public class_1297(class_3218 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        // No cap here; Minecraft's addCommandTag refuses a new tag once an entity holds 1024.
        return tags.add(tag);
    }

    /** Discards the entity: it is gone from its world. */
    public void method_31472() {
        removed = true;
        world.entities.remove(this);
    }

    public boolean method_31481() {
        return removed;
    }

    public class_3218 method_73183() {
        return world;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }
}
