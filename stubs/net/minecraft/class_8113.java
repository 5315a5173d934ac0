// Stand-in for Minecraft's DisplayEntity (class_8113), ItemDisplayEntity and BillboardMode.
package net.minecraft;

import java.util.UUID;

public class class_8113 extends class_1297 {
    /**
     * These setters fill plain fields; Minecraft's display entity keeps them in tracked data sent
     * to clients.
     */
    public class_8114 billboard;
    public int teleportDuration;
    public class_4590 transformation;

    public class_8113(class_3218 world) {
        super(world, UUID.randomUUID());
    }

    public void method_48847(class_8114 billboard) {
        this.billboard = billboard;
    }

    public void method_52526(int teleportDuration) {
        this.teleportDuration = teleportDuration;
    }

    public void method_48849(class_4590 transformation) {
        this.transformation = transformation;
    }

    public enum class_8114 {
        field_42409
    }

    public static class class_8122 extends class_8113 {
        public class_1799 item;

        public class_8122(class_3218 world) {
            super(world);
        }

        public void method_48897(class_1799 item) {
            this.item = item;
        }
    }
}
