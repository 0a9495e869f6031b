// Stand-in for Fabric API's ServerTickEvents: END_SERVER_TICK, fired after every server tick.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

object ServerTickEvents {
    fun interface EndTick { fun onEndTick(server: MinecraftServer) }
    @JvmField val END_SERVER_TICK = Event<EndTick> { ls -> EndTick { s -> ls.forEach { it.onEndTick(s) } } }
}
