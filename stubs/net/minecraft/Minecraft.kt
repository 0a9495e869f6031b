// Stand-in for Minecraft under its intermediary names: a plain model of entities, items, worlds, menus and command
// sources, with what the mod calls and what the start and the tests need to act as the host. Not the game: no blocks,
// physics, AI, networking or rendering.
package net.minecraft

import com.mojang.brigadier.CommandContext
import com.mojang.brigadier.CommandSyntaxException
import com.mojang.brigadier.LiteralArgumentBuilder
import com.mojang.brigadier.RequiredArgumentBuilder
import com.mojang.brigadier.arguments.ArgumentType
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.server.MinecraftServer
import java.util.UUID
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

enum class class_124(private val label: String) { field_1061("red"), field_1054("yellow"); override fun toString() = label }
enum class class_1268 { field_5808, field_5810 } // Hand: main, off
enum class class_1269 { field_5811, field_5812 } // ActionResult: pass, success
enum class class_1304(private val label: String) { // EquipmentSlot
    field_6173("mainhand"), field_6171("offhand"), field_6169("head"), field_6174("chest"), field_6172("legs"), field_6166("feet");
    override fun toString() = label
}
enum class class_1294(private val label: String) { // StatusEffects
    field_5924("regeneration"), field_5898("absorption"), field_5918("fire_resistance"), field_5912("glowing");
    override fun toString() = label
}
enum class class_3417(private val label: String) { // SoundEvents
    field_15239("item.shield.break"), field_15150("item.shield.block"), field_14931("item.totem.use");
    override fun toString() = label
}
enum class class_1713 { field_7790 } // SlotActionType: pickup
enum class class_3419 { field_15251 } // SoundCategory: neutral
enum class class_3730 { field_16462 } // SpawnReason: command
enum class class_3917 { field_18666 } // ScreenHandlerType: 9x4
enum class class_5134 { field_23718 } // EntityAttributes: knockback resistance
enum class class_9334 { field_49631 } // DataComponentTypes: custom name
class class_2902 { enum class class_2903 { field_13203 } } // Heightmap.Type
class class_7157 // CommandRegistryAccess

open class class_2561(val string: String) { // Text
    var color: class_124? = null
    fun method_27692(formatting: class_124) = apply { color = formatting }
    override fun toString() = string + (color?.let { " [$it]" } ?: "")
    companion object { @JvmStatic fun method_43470(string: String) = class_2561(string) }
}

data class class_243(val field_1352: Double, val field_1351: Double, val field_1350: Double) { // Vec3d
    fun method_1031(x: Double, y: Double, z: Double) = class_243(field_1352 + x, field_1351 + y, field_1350 + z)
    fun method_1019(v: class_243) = method_1031(v.field_1352, v.field_1351, v.field_1350)
    fun method_1020(v: class_243) = method_1031(-v.field_1352, -v.field_1351, -v.field_1350)
    fun method_1021(f: Double) = class_243(field_1352 * f, field_1351 * f, field_1350 * f)
    fun method_1026(v: class_243) = field_1352 * v.field_1352 + field_1351 * v.field_1351 + field_1350 * v.field_1350
    fun method_1029() = sqrt(method_1026(this)).let { if (it < 1e-4) field_1353 else method_1021(1 / it) }
    override fun toString() = "(%.2f, %.2f, %.2f)".format(field_1352, field_1351, field_1350)
    companion object { @JvmField val field_1353 = class_243(0.0, 0.0, 0.0) }
}

class class_238(private val height: Double) { fun method_17940() = height } // Box
/**
 * Seeded with 0, so every run draws the same numbers, unlike the game's world random.
 */
class class_5819 : java.util.Random(0) { fun method_43057() = nextFloat() } // Random
class class_1324(private var base: Double) { fun method_6201() = base; fun method_6192(value: Double) { base = value } }
class class_1293(val effect: class_1294, var duration: Int, val amplifier: Int, ambient: Boolean = false, visible: Boolean = true)
class class_1282(private val attacker: class_1297?) { // DamageSource
    fun method_5526() = attacker
    fun method_5510() = attacker?.method_73189()
}

class class_1792 private constructor(private val id: String) { // Item: one object per id
    fun method_7876() = "item.minecraft.$id"
    fun method_7854() = class_1799(this)
    override fun toString() = id
    companion object {
        private val items = mutableMapOf<String, class_1792>()
        fun of(id: String) = id.removePrefix("minecraft:").let { items.getOrPut(it) { class_1792(it) } }
    }
}

object class_1802 { // Items
    @JvmField val field_8255 = class_1792.of("shield")
    @JvmField val field_8288 = class_1792.of("totem_of_undying")
    @JvmField val field_8574 = class_1792.of("potion")
    @JvmField val field_8743 = class_1792.of("iron_helmet")
    @JvmField val field_8523 = class_1792.of("iron_chestplate")
    @JvmField val field_8396 = class_1792.of("iron_leggings")
    @JvmField val field_8660 = class_1792.of("iron_boots")
}

class class_1799(private val item: class_1792) { // ItemStack
    var name: class_2561? = null
    fun method_7909() = item
    fun method_57379(type: class_9334, value: class_2561?) { name = value }
    /**
     * Only this one shared stack counts as empty here; the game's ItemStack is also empty when it
     * holds air or a count of 0 or less, and stacks here have no count.
     */
    fun isEmpty() = this === field_8037
    override fun toString() = "$item" + (name?.let { " \"${it.string}\"" } ?: "")
    companion object { @JvmField val field_8037 = class_1799(class_1792.of("air")) }
}

open class class_1277(size: Int) { // SimpleInventory
    private val stacks = Array(size) { class_1799.field_8037 }
    fun method_5438(slot: Int) = stacks[slot]
    fun method_5447(slot: Int, stack: class_1799) { stacks[slot] = stack }
    fun method_5441(slot: Int) = stacks[slot].also { stacks[slot] = class_1799.field_8037 } // removeStack
}
class class_1661 : class_1277(36) { // PlayerInventory; slot 0 is the main hand
    val dropped = mutableListOf<class_1799>()
    /** Puts the stack in the first empty slot, or drops it when none is left. */
    fun method_7398(stack: class_1799) {
        // Only empty slots are tried; the game first merges into a matching stack with room, and
        // drops into the world.
        if (stack.isEmpty()) return
        (0 until 36).firstOrNull { method_5438(it).isEmpty() }?.let { method_5447(it, stack) } ?: dropped.add(stack)
    }
}

/** GenericContainerScreenHandler: the container's slots, then the player's inventory; a click swaps the cursor with a slot. */
open class class_1707(type: class_3917, syncId: Int, private val playerInventory: class_1661, private val inventory: class_1277, val rows: Int) {
    var cursor = class_1799.field_8037
    private fun slot(index: Int) = if (index < rows * 9) inventory to index else playerInventory to index - rows * 9
    fun stack(index: Int) = slot(index).let { (inv, i) -> inv.method_5438(i) }
    /**
     * The button is ignored and a click always swaps; in the game a pickup click merges stacks of
     * one item and a right-click takes or places half.
     */
    open fun method_7593(slotIndex: Int, button: Int, clickType: class_1713, player: class_1657) {
        val (inv, i) = slot(slotIndex)
        cursor = inv.method_5438(i).also { inv.method_5447(i, cursor) }
    }
    /** On close the cursor's stack goes back to the player. */
    open fun method_7595(player: class_1657) { player.method_31548().method_7398(cursor); cursor = class_1799.field_8037 }
}
class class_747(val factory: (Int, class_1661, class_1657) -> class_1707, val title: class_2561) // SimpleNamedScreenHandlerFactory

class class_1299<T : class_1297>(private val id: String, private val factory: (class_1299<*>, class_1937) -> T) { // EntityType
    fun method_5883(world: class_1937, reason: class_3730): T? = factory(this, world)
    override fun toString() = id
    companion object {
        val registry = mutableMapOf<String, class_1299<*>>()
        private fun <T : class_1297> add(id: String, factory: (class_1299<*>, class_1937) -> T) = class_1299(id, factory).also { registry[id] = it }
        @JvmField val field_6131 = add("armor_stand", ::class_1531)
        @JvmField val field_62515 = add("mannequin", ::class_1309)
        init { add("zombie", ::class_1308); add("snowball", ::class_1297) }
    }
}
object class_7924 { @JvmField val field_41266 = class_1299.registry } // RegistryKeys.ENTITY_TYPE
class class_6880<T>(private val value: T) { fun comp_349() = value } // RegistryEntry

/** RegistryEntryReferenceArgumentType: an id, with or without "minecraft:", of an entry of the registry. */
class class_7733<T>(private val registry: Map<String, T>) : ArgumentType<class_6880<T>> {
    override fun parse(word: String): class_6880<T> =
        class_6880(registry[word.removePrefix("minecraft:")] ?: throw CommandSyntaxException("Can't find element '$word'"))
    companion object {
        @JvmStatic fun <T> method_45603(access: class_7157, registry: Map<String, T>) = class_7733(registry)
        @JvmStatic fun method_45610(context: CommandContext<class_2168>, name: String): class_6880<class_1299<*>> = context.getArgument(name)
    }
}

open class class_1297(val type: class_1299<*>, private val world: class_1937) { // Entity
    val id = ++lastId
    private val uuid = UUID.randomUUID()
    private val tags = mutableSetOf<String>()
    var pos = class_243.field_1353
    var velocity = class_243.field_1353
    var pitch = 0f
    var yaw = 0f
    var field_6004 = 0f // previous pitch
    var field_6037 = false // velocity modified
    var name: class_2561? = null
    val flags = sortedSetOf<String>()
    fun method_5667() = uuid
    fun method_5752() = tags
    /**
     * Tags have no cap here; the game refuses a new tag once an entity holds 1024.
     */
    fun method_5780(tag: String) = tags.add(tag)
    fun method_5738(tag: String) = tags.remove(tag)
    fun method_73183() = world
    fun method_73189() = pos
    fun method_23317() = pos.field_1352
    fun method_23318() = pos.field_1351
    fun method_23321() = pos.field_1350
    fun method_5814(x: Double, y: Double, z: Double) { pos = class_243(x, y, z) }
    fun method_18799(v: class_243) { velocity = v }
    fun method_36457(pitch: Float) { this.pitch = pitch }
    fun method_36455() = pitch
    fun method_36454() = yaw
    /**
     * tickDelta is ignored; the game blends the previous and current pitch and yaw by it.
     */
    fun method_5828(tickDelta: Float): class_243 { // the look vector
        val p = Math.toRadians(pitch.toDouble()); val y = Math.toRadians(yaw.toDouble())
        return class_243(-sin(y) * cos(p), -sin(p), cos(y) * cos(p))
    }
    fun method_5720() = method_5828(1f)
    fun method_5829() = class_238(1.8)
    fun method_5665(name: class_2561?) { this.name = name }
    private fun flag(name: String, on: Boolean) { if (on) flags += name else flags -= name }
    fun method_5880(visible: Boolean) = flag("name-shown", visible)
    fun method_5803(silent: Boolean) = flag("silent", silent)
    fun method_5648(invisible: Boolean) = flag("invisible", invisible)
    fun method_5875(noGravity: Boolean) = flag("no-gravity", noGravity)
    fun method_31472() { world.entities -= this } // discard
    open fun tick() { pos = pos.method_1019(velocity); velocity = velocity.method_1021(0.5) } // moves, then slows as on the ground
    companion object { private var lastId = 0 }
}

open class class_1309(type: class_1299<*>, world: class_1937) : class_1297(type, world) { // LivingEntity
    var health = 20f
    var field_6241 = 0f // head yaw
    private val equipment = mutableMapOf<class_1304, class_1799>()
    val effects = mutableMapOf<class_1294, class_1293>()
    private val knockbackResistance = class_1324(0.0)
    private var activeHand: class_1268? = null
    /**
     * Max health is fixed at 20, where the game reads the max-health attribute.
     */
    fun method_6063() = 20f
    fun method_6033(health: Float) { this.health = health.coerceIn(0f, method_6063()) }
    /**
     * Gives the one knockback-resistance instance for any attribute, where the game gives each
     * attribute's own instance or null.
     */
    fun method_5996(attribute: class_5134): class_1324? = knockbackResistance
    open fun method_6118(slot: class_1304) = equipment[slot] ?: class_1799.field_8037
    open fun method_5673(slot: class_1304, stack: class_1799) { equipment[slot] = stack }
    fun method_6047() = method_6118(class_1304.field_6173)
    /**
     * Replaces an existing effect outright and gives true only if none was there; the game
     * upgrades the existing effect instead.
     */
    fun method_6092(effect: class_1293) = effects.put(effect.effect, effect) == null
    fun method_6016(effect: class_1294) = effects.remove(effect) != null
    fun method_6115() = activeHand != null
    /**
     * Null while no hand is in use; the game's version always gives a hand, the main hand by
     * default.
     */
    fun method_6058() = activeHand
    /**
     * Sets the hand even if it holds nothing; the game starts using a hand only when its stack is
     * not empty and no use is under way.
     */
    fun method_6019(hand: class_1268) { activeHand = hand }
    fun method_6021() { activeHand = null }
    override fun tick() { super.tick(); effects.values.removeIf { --it.duration <= 0 } }

    /** The host's damage: ALLOW_DAMAGE may cancel; then health drops, an attacker pushes, and at 0 ALLOW_DEATH or death. */
    fun damage(source: class_1282, amount: Float): Boolean {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false
        method_6033(health - amount)
        source.method_5526()?.let { attacker ->
            val away = pos.method_1020(attacker.pos).let { class_243(it.field_1352, 0.0, it.field_1350) }.method_1029()
            velocity = velocity.method_1019(away.method_1021(0.4 * (1 - knockbackResistance.method_6201())))
        }
        if (health <= 0f && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) method_31472()
        return true
    }
}

open class class_1308(type: class_1299<*>, world: class_1937) : class_1309(type, world) { // MobEntity
    var aiDisabled = false
    var persistent = false
    fun method_5977(disabled: Boolean) { aiDisabled = disabled }
    fun method_5971() { persistent = true }
}

class class_1531(type: class_1299<*>, world: class_1937) : class_1309(type, world) { // ArmorStandEntity
    var small = false
    var marker = false
    private fun method_6922(small: Boolean) { this.small = small } // reached through the mod's ArmorStandInvoker
    private fun method_6902(marker: Boolean) { this.marker = marker }
}

open class class_1657(type: class_1299<*>, world: class_1937) : class_1309(type, world) { // PlayerEntity
    val inventory = class_1661()
    var sneaking = false
    fun method_5715() = sneaking
    fun method_31548() = inventory
    override fun method_6118(slot: class_1304) = if (slot == class_1304.field_6173) inventory.method_5438(0) else super.method_6118(slot)
    override fun method_5673(slot: class_1304, stack: class_1799) =
        if (slot == class_1304.field_6173) inventory.method_5447(0, stack) else super.method_5673(slot, stack)
}

class class_3222(world: class_3218) : class_1657(PLAYER, world) { // ServerPlayerEntity
    val messages = mutableListOf<String>()
    var screen: class_1707? = null
    var screenTitle: class_2561? = null
    fun method_51469() = method_73183() as class_3218
    fun method_64398(message: class_2561) { messages += message.string; println(message) }
    fun method_17355(factory: class_747) { close(); screen = factory.factory(1, inventory, this); screenTitle = factory.title }
    /** Closes the open screen, as the game does before it opens another. */
    fun close() { screen?.method_7595(this); screen = null }
    /** A right-click as the game does it: main hand, then the off hand if that passed. Gives the hand that acted. */
    fun interact(entity: class_1297) = class_1268.entries.firstOrNull {
        UseEntityCallback.EVENT.invoker().interact(this, method_73183(), it, entity, null) != class_1269.field_5811
    }
    companion object { private val PLAYER = class_1299("player") { _, w -> class_3222(w as class_3218) } }
}

open class class_1937 { // World
    val entities = mutableListOf<class_1297>()
    val log = mutableListOf<String>()
    var time = 0L
    @JvmField val field_9229 = class_5819()
    fun method_8608() = false
    fun method_8649(entity: class_1297) = entities.add(entity)
    fun method_27909(): Iterable<class_1297> = entities.toList()
    fun method_66347(uuid: UUID) = entities.firstOrNull { it.method_5667() == uuid }
    fun method_75260() = time
    fun method_8624(type: class_2902.class_2903, x: Int, z: Int) = 64 // a flat surface
    private fun say(line: String) { log += line; println(line) }
    fun method_8421(entity: class_1297, status: Byte) = say("status ${entity.id} $status")
    fun method_60511(p: class_1657?, x: Double, y: Double, z: Double, sound: class_3417, c: class_3419, volume: Float, pitch: Float) =
        say("sound $sound at ${class_243(x, y, z)}")
    fun method_43128(p: class_1657?, x: Double, y: Double, z: Double, sound: class_3417, c: class_3419, volume: Float, pitch: Float) =
        method_60511(p, x, y, z, sound, c, volume, pitch)
    fun tick() { time++; method_27909().forEach { it.tick() } }
}
class class_3218(val server: MinecraftServer) : class_1937() // ServerWorld

class class_2168(private val player: class_3222) { // ServerCommandSource
    fun method_9207() = player
    fun method_9211() = player.method_51469().server
    /**
     * The broadcast flag is ignored; in the game true also sends the feedback to the server's
     * operators.
     */
    fun method_9226(feedback: () -> class_2561, broadcast: Boolean) = player.method_64398(feedback())
    /**
     * Sent as given; the game's sendError colors the message red.
     */
    fun method_9213(message: class_2561) = player.method_64398(message)
    fun method_45068(message: class_2561) = player.method_64398(message)
}

object class_2170 { // CommandManager
    enum class RegistrationEnvironment { DEDICATED }
    @JvmStatic fun method_9247(name: String) = LiteralArgumentBuilder<class_2168>(name)
    @JvmStatic fun <T> method_9244(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<class_2168, T>(name, type)
}
