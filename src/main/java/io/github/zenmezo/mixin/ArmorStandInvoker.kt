/*
 * Mixin invoker that exposes class_1531's method_6922 and method_6902 as invokeSetSmall and
 * invokeSetMarker.
 */
package io.github.zenmezo.mixin

import net.minecraft.class_1531
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.gen.Invoker

@Mixin(class_1531::class)
interface ArmorStandInvoker {
    @Invoker("method_6922")
    fun invokeSetSmall(small: Boolean)

    @Invoker("method_6902")
    fun invokeSetMarker(marker: Boolean)
}
