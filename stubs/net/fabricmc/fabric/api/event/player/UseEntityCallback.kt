// Stand-in for Fabric API's UseEntityCallback: a player right-clicks an entity; the first result that is not PASS wins.
package net.fabricmc.fabric.api.event.player

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1297
import net.minecraft.class_1657
import net.minecraft.class_1937

fun interface UseEntityCallback {
    fun interact(player: class_1657, world: class_1937, hand: class_1268, entity: class_1297, hitResult: Any?): class_1269

    companion object {
        @JvmField val EVENT = Event<UseEntityCallback> { ls ->
            UseEntityCallback { p, w, h, e, r ->
                ls.asSequence().map { it.interact(p, w, h, e, r) }.firstOrNull { it != class_1269.field_5811 } ?: class_1269.field_5811
            }
        }
    }
}
