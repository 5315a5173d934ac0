// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    final List<class_1297> entities = new ArrayList<>();
    private final MinecraftServer server;
    private final class_26 persistentStateManager;

    public class_3218(MinecraftServer server, class_26 persistentStateManager) {
        this.server = server;
        this.persistentStateManager = persistentStateManager;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** A copy, so an entity can be discarded while they are gone through. */
    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entities);
    }

    public boolean method_8608() {
        return false;
    }

    public MinecraftServer method_8503() {
        return server;
    }

    public void method_8649(class_1297 entity) {
        // Adds without checks; Minecraft refuses an entity whose UUID is already loaded.
        entities.add(entity);
    }
}
