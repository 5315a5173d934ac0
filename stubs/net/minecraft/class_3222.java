// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1297 {
    private final String name;

    public class_3222(class_3218 world, UUID uuid, String name) {
        super(world, uuid);
        this.name = name;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Ignores overlay, which in Minecraft routes to the action bar.
        method_51469().method_8503().out.println("[" + name + "] " + message.getString());
    }

    public class_3218 method_51469() {
        return method_73183();
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public String method_5820() {
        return name;
    }
}
