// Stand-in for Fabric Loader's API: the entrypoint interfaces and the environment marker.
package net.fabricmc.api

interface ModInitializer { fun onInitialize() }
interface ClientModInitializer { fun onInitializeClient() }
enum class EnvType { CLIENT, SERVER }
annotation class Environment(val value: EnvType)
