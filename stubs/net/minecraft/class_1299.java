// Stand-in for Minecraft's EntityType (class_1299).
package net.minecraft;

import java.util.function.Function;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_8113.class_8122> field_42456 = new class_1299<>("item_display", class_8113.class_8122::new);

    private final String id;
    private final Function<class_3218, T> factory;

    private class_1299(String id, Function<class_3218, T> factory) {
        this.id = id;
        this.factory = factory;
    }

    public T method_5883(class_3218 world, class_3730 reason) {
        // Never null here; Minecraft returns null when the feature is off.
        T entity = factory.apply(world);
        entity.type = id;
        return entity;
    }
}
