// Stand-in for Fabric API's AttackEntityCallback: anything but PASS cancels the attack.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_3218;

public interface AttackEntityCallback {
    Event<AttackEntityCallback> EVENT = new Event<>();

    class_1269 interact(class_1297 player, class_3218 world, Object hand, class_1297 entity, Object hitResult);
}
