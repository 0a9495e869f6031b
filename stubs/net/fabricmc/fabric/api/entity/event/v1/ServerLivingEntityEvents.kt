// Stand-in for Fabric API's ServerLivingEntityEvents: ALLOW_DAMAGE and ALLOW_DEATH; false from any listener cancels.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_1282
import net.minecraft.class_1309

object ServerLivingEntityEvents {
    fun interface AllowDamage { fun allowDamage(entity: class_1309, source: class_1282, amount: Float): Boolean }
    fun interface AllowDeath { fun allowDeath(entity: class_1309, damageSource: class_1282, damageAmount: Float): Boolean }
    @JvmField val ALLOW_DAMAGE = Event<AllowDamage> { ls -> AllowDamage { e, s, a -> ls.all { it.allowDamage(e, s, a) } } }
    @JvmField val ALLOW_DEATH = Event<AllowDeath> { ls -> AllowDeath { e, s, a -> ls.all { it.allowDeath(e, s, a) } } }
}
