// Stand-in for the Minecraft server and Fabric Loader, and the start: a server with one world and one player, which
// loads the mod from fabric.mod.json as Fabric does and reads what the player does, a line at a time, from standard input.
package net.minecraft.server

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.CommandSyntaxException
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.*

class MinecraftServer {
    val world = class_3218(this)
    val player = class_3222(world).apply { // on the surface, facing +Z
        method_5814(0.5, world.method_8624(class_2902.class_2903.field_13203, 0, 0).toDouble(), 0.5)
        world.method_8649(this)
    }
    val dispatcher = CommandDispatcher<class_2168>()

    init { CommandRegistrationCallback.EVENT.invoker().register(dispatcher, class_7157(), class_2170.RegistrationEnvironment.DEDICATED) }

    fun method_3738(): Iterable<class_3218> = listOf(world)

    fun tick() { world.tick(); ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this) }

    /** A line the player types in chat; a line that fails to parse shows the dispatcher's error to the player. */
    fun command(line: String) = try {
        dispatcher.execute(line.removePrefix("/"), class_2168(player))
    } catch (e: CommandSyntaxException) {
        player.method_64398(class_2561.method_43470("§c${e.message}")); 0
    }

    // Fabric Loader's part, once per run as Fabric loads a mod once: onInitialize() of each `main` entrypoint (a Kotlin object).
    companion object {
        init {
            val mod = JsonParser.parseReader(MinecraftServer::class.java.getResourceAsStream("/fabric.mod.json")!!.reader()).asJsonObject
            for (entry in mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                val name = if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString
                (Class.forName(name).getField("INSTANCE").get(null) as ModInitializer).onInitialize()
            }
        }
    }
}

private const val USAGE = "usage: /<command> | tick [n] | use <id> | sneak on|off | hold [item] | hit <id> <amount> | " +
    "hurt <id> <amount> | tp <x> <y> <z> | click <slot> | close | list"

fun main() {
    val server = MinecraftServer()
    val player = server.player
    for (line in generateSequence(::readLine)) {
        val a = line.trim().split(Regex(" +"))
        val entity by lazy { server.world.entities.first { it.id == a[1].toInt() } }
        try {
            when {
                line.startsWith("/") -> server.command(line)
                a[0] == "tick" -> repeat(a.getOrNull(1)?.toInt() ?: 1) { server.tick() }
                a[0] == "use" -> player.interact(entity)
                a[0] == "sneak" -> player.sneaking = a[1] == "on"
                a[0] == "hold" -> player.method_5673(class_1304.field_6173, a.getOrNull(1)?.let { class_1792.of(it).method_7854() } ?: class_1799.field_8037)
                a[0] == "hit" || a[0] == "hurt" -> (entity as class_1309).damage(class_1282(player.takeIf { a[0] == "hit" }), a[2].toFloat())
                a[0] == "tp" -> player.method_5814(a[1].toDouble(), a[2].toDouble(), a[3].toDouble())
                a[0] == "click" -> player.screen!!.method_7593(a[1].toInt(), 0, class_1713.field_7790, player)
                a[0] == "close" -> player.close()
                a[0] == "list" -> list(server)
                else -> println(USAGE)
            }
        } catch (e: RuntimeException) {
            println("cannot do that ($e); $USAGE")
        }
    }
}

private fun list(server: MinecraftServer) {
    for (e in server.world.method_27909()) {
        var line = "#${e.id} ${e.type} name=${e.name ?: ""} pos=${e.pos} vel=${e.velocity} pitch=${e.pitch} tags=${e.method_5752()} ${e.flags}"
        if (e is class_1309) {
            val equipment = class_1304.entries.map { it to e.method_6118(it) }.filterNot { it.second.isEmpty() }.toMap()
            line += " hp=${e.health}/${e.method_6063()} kb=${e.method_5996(class_5134.field_23718)?.method_6201()} eq=$equipment" +
                " effects=${e.effects.values.map { "${it.effect} ${it.amplifier + 1} ${it.duration}t" }}"
            if (e.method_6058() == class_1268.field_5810) line += " using-offhand"
        }
        if (e is class_1308 && e.aiDisabled) line += " ai-off"
        println(line)
    }
    val screen = server.player.screen ?: return
    println("screen \"${server.player.screenTitle?.string}\" cursor=${screen.cursor}")
    for (i in 0 until screen.rows * 9 + 36) screen.stack(i).takeUnless { it.isEmpty() }?.let { println("  slot $i: $it") }
}
