/*
 * Client entrypoint object for the mod; its client initializer registers nothing.
 */
package io.github.zenmezo

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object DamageDummyClient : ClientModInitializer {
    override fun onInitializeClient() {
    }
}
