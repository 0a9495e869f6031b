package io.github.zenmezo

import com.google.gson.JsonParser
import io.github.zenmezo.mixin.ArmorStandInvoker
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.*
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.spongepowered.asm.mixin.gen.Invoker

/** Each test boots the stand-in server (the mod is loaded once per run, as Fabric does) and plays as its player. */
class DummyTest {
    /**
     * JUnit makes a new test-class instance per test by default, so every test starts with its own
     * server, world and player, while entity ids keep counting across tests, which is why logs are
     * matched against d.id.
     */
    private val server = MinecraftServer()
    private val player = server.player
    private val world = server.world

    /**
     * Gives the command's result, which the assertions below expect to be 1 on success and 0 for a
     * rejected command.
     */
    private fun run(line: String) = server.command(line)
    /**
     * The newest chat line sent to the player; last() throws NoSuchElementException if nothing was
     * said yet.
     */
    private fun said() = player.messages.last()
    private fun ticks(n: Int = 1) = repeat(n) { server.tick() }
    /**
     * Takes the world's newest entity as the spawned one, which holds only when the command added
     * it; the cast fails for a non-living entity.
     */
    private fun create(type: String = "zombie") = run("/dummy create $type").let { world.entities.last() as class_1309 }
    /**
     * Matches whole command tags, so a tag that carries a suffix such as a value does not count.
     */
    private fun tagged(tag: String) = world.entities.filter { tag in it.method_5752() }
    private fun glows(e: class_1309) = class_1294.field_5912 in e.effects
    /**
     * Reads the base value of knockback resistance: the tests expect 1.0 while the dummy is pinned
     * and 0.0 once knockback is on; the stub hands back this one attribute whatever is asked.
     */
    private fun kb(e: class_1309) = e.method_5996(class_5134.field_23718)!!.method_6201()
    private fun shieldCooldown(e: class_1309) = DamageDummyMod.getTagValue(e, DamageDummyMod.TAG_SHIELD_COOLDOWN)
    /**
     * Reads a JSON object from the classpath root; a missing resource fails at the !! with a
     * NullPointerException.
     */
    private fun json(name: String) = JsonParser.parseReader(javaClass.getResourceAsStream(name)!!.reader()).asJsonObject
    /**
     * Items are one object per id in the stub, so a stack made here has the very item object the
     * mod's own constants hold.
     */
    private fun stack(item: String) = class_1792.of(item).method_7854()

    /** The player, standing at (x, y, z) with the item in hand, attacks; the dummy stands at z 3.5 facing +Z. */
    private fun hit(e: class_1309, amount: Float, item: String = "stick", y: Double = 64.0, z: Double = 7.0): Boolean {
        // With the dummy at z 3.5 facing +Z, the default z 7 puts the player in front of it and z
        // 0 behind; the source carries the player as attacker, which is what the knockback and the
        // shield checks look at.
        player.method_5814(0.5, y, z)
        player.method_5673(class_1304.field_6173, stack(item))
        // False means the damage was cancelled, as when the shield blocks it.
        return e.damage(class_1282(player), amount)
    }

    /** Sneak + right-click the dummy, click the editor's slots, close it. */
    private fun edit(e: class_1309, vararg slots: Int): class_1707 {
        // Sneaking is held only for this right-click, so later plain right-clicks select instead
        // of opening the editor.
        player.sneaking = true
        player.interact(e)
        player.sneaking = false
        // Slot numbers run over the four container rows first, 0 to 35, then the player's
        // inventory, so 36 is the player's main hand; in the stub each click swaps the cursor with
        // that slot.
        return player.screen!!.apply { slots.forEach { method_7593(it, 0, class_1713.field_7790, player) } }
    }

    /**
     * Spawned straight into the world rather than by the command, so it carries no damage_dummy
     * tag and the mod leaves it alone.
     */
    private fun outsider() = class_1299.registry["zombie"]!!.method_5883(world, class_3730.field_16462)!!.also { world.method_8649(it) } as class_1309

    @Test fun `fabric mod json names the three entrypoints and the mixin config its invoker`() {
        val entrypoints = json("/fabric.mod.json")["entrypoints"].asJsonObject
        // Loads the first class listed for the entrypoint and reads its static INSTANCE field,
        // which a Kotlin object exposes.
        fun entry(point: String) = Class.forName(entrypoints[point].asJsonArray[0].asJsonObject["value"].asString).getField("INSTANCE").get(null)
        assertSame(DamageDummyMod, entry("main"))
        assertTrue(entry("client") is ClientModInitializer && entry("fabric-datagen") is DataGeneratorEntrypoint)
        val mixins = json("/damagedummy.mixins.json")
        assertEquals(ArmorStandInvoker::class.java.name, mixins["package"].asString + "." + mixins["mixins"].asJsonArray.single().asString)
        // Each invoker method must name, by its @Invoker value, a method of the armor-stand class
        // that takes one primitive boolean; getDeclaredMethod throws NoSuchMethodException
        // otherwise and the test fails.
        for (m in ArmorStandInvoker::class.java.methods) class_1531::class.java.getDeclaredMethod(m.getAnnotation(Invoker::class.java).value, Boolean::class.java)
    }

    @Test fun `create spawns a selected, pinned, silent dummy ahead of the player, and only a living one`() {
        val d = create() as class_1308
        // The player starts at the origin facing +Z and the stub's ground is at height 64, so the
        // dummy stands 3.5 blocks ahead of the player on the ground.
        assertEquals(class_243(0.5, 64.0, 3.5), d.pos)
        assertEquals(setOf("damage_dummy"), d.method_5752())
        assertEquals("Dummy", d.name!!.string)
        assertEquals(sortedSetOf("name-shown", "silent"), d.flags)
        assertTrue(d.aiDisabled && d.persistent)
        assertEquals(1.0, kb(d))
        // Glowing for 300 ticks marks the new dummy as the selected one.
        assertEquals(300, d.effects[class_1294.field_5912]!!.duration)
        // A snowball is not a living entity, so nothing is spawned and the world keeps only the
        // player and the first dummy.
        run("/dummy create minecraft:snowball")
        assertEquals(listOf(player, d), world.entities)
    }

    @Test fun `player spawns a mannequin dummy with an empty name`() {
        run("/dummy player")
        val d = world.entities.last() as class_1309
        assertEquals("mannequin", "${d.type}")
        assertEquals("", d.name!!.string)
        assertTrue("damage_dummy" in d.method_5752() && glows(d))
    }

    @Test fun `remove removes the selected dummy, then finds none`() {
        val d = create()
        run("/dummy remove")
        assertEquals("§aDummy removed!", said())
        assertFalse(d in world.entities)
        run("/dummy remove")
        assertEquals("§cNo dummy selected!", said())
    }

    @Test fun `the selection runs out after 300 ticks`() {
        create()
        // After exactly 300 ticks the command still finds a selection and returns 1; one tick
        // later it returns 0.
        ticks(300)
        assertEquals(1, run("/dummy knockback true"))
        ticks()
        assertEquals(0, run("/dummy knockback true"))
    }

    @Test fun `deleteall asks first, then removes every dummy`() {
        create(); create()
        val other = outsider()
        // The first call only asks, so both dummies are still there after it.
        run("/dummy deleteall")
        assertTrue(said().startsWith("§6Are you sure"))
        assertEquals(2, tagged("damage_dummy").size)
        // The second call confirms; the zombie spawned by outsider() has no dummy tag and
        // survives.
        run("/dummy deleteall")
        assertEquals("§aDeleted 2 dummies.", said())
        assertEquals(listOf(player, other), world.entities)
    }

    @Test fun `clear-indicators removes every damage indicator`() {
        val d = create()
        // Each hit with no attacker leaves its own indicator entity, two in all, and the command
        // removes both but not the dummy.
        repeat(2) { d.damage(class_1282(null), 4f) }
        run("/dummy clear-indicators")
        assertEquals("§aCleared 2 stuck indicators.", said())
        assertEquals(listOf(player, d), world.entities)
    }

    @Test fun `knockback on lets a hit push the dummy, off pins it`() {
        // With no dummy selected yet, the command fails and returns 0.
        assertEquals(0, run("/dummy knockback true"))
        val d = create()
        run("/dummy knockback true")
        assertEquals("§7Knockback: §aON", said())
        // Knockback on sets resistance to 0.0, the reverse of the pinned 1.0.
        assertEquals(0.0, kb(d))
        // The stub pushes 0.4 × (1 − 0) away from the player at z 7, so the velocity is −0.4 on z
        // and one tick moves the dummy to 3.1, below 3.4.
        hit(d, 1f); ticks()
        assertTrue(d.pos.field_1350 < 3.4)
        run("/dummy knockback false")
        assertEquals(1.0, kb(d))
        val at = d.pos
        // With resistance back at 1.0 the push is 0.4 × (1 − 1) = 0, so the position does not
        // change.
        hit(d, 1f); ticks()
        assertEquals(at, d.pos)
        // The stub's own tick only halves a velocity of 1 to 0.5 after moving, so a zero velocity
        // shows the pinned dummy's velocity being cleared during the tick.
        d.method_18799(class_243(0.0, 0.0, 1.0)); ticks()
        assertEquals(class_243.field_1353, d.velocity)
    }

    @Test fun `ai turns the selected mob's AI on and off`() {
        val d = create() as class_1308
        run("/dummy ai true")
        assertEquals("§7AI: §aON", said())
        assertFalse(d.aiDisabled)
        run("/dummy ai false")
        assertTrue(d.aiDisabled)
    }

    @Test fun `info prints the help text`() {
        assertEquals(1, run("/dummy info"))
        assertTrue(player.messages.any { "§c/dummy create <type>" in it })
    }

    @Test fun `right-click selects a dummy, the last one stops glowing, other entities and the off hand pass`() {
        val a = create()
        val b = create()
        // Creating b moved the selection to it, so a no longer glows.
        assertFalse(glows(a))
        // The main hand acts on the first try; the stub's interact gives the first hand whose
        // callback did not pass.
        assertEquals(class_1268.field_5808, player.interact(a))
        assertEquals("§aDummy selected!", said())
        assertTrue(glows(a) && !glows(b))
        // An off-hand click on a dummy passes, so it cannot select b.
        assertEquals(class_1269.field_5811, UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5810, b, null))
        val other = outsider()
        // Both hands pass for an entity that is not a dummy, so interact gives null.
        assertNull(player.interact(other))
        assertFalse(glows(other) || glows(b))
    }

    @Test fun `the editor's labels stay, its buttons toggle the dummy, its armor column equips it, other slots give back on close`() {
        val d = create()
        val screen = edit(d, 0)
        assertEquals("Dummy Editor", player.screenTitle!!.string)
        assertEquals(4, screen.rows)
        // The labels sit in column 0 of each of the four rows, at slots 0, 9, 18 and 27.
        assertEquals(listOf("§7Helmet Slot ->", "§7Chestplate Slot ->", "§7Leggings Slot ->", "§7Boots Slot ->"), listOf(0, 9, 18, 27).map { screen.stack(it).name!!.string })
        // Clicking the label in slot 0 left the cursor empty, so the label did not move.
        assertTrue(screen.cursor.isEmpty())
        // Each click on slot 13 steps the shield mode from OFF to INFRONT (1), ABOVE (2) and back
        // to OFF (0), kept as a tag value on the dummy.
        for ((label, mode) in listOf("§aINFRONT" to 1, "§bABOVE" to 2, "§cOFF" to 0)) {
            screen.method_7593(13, 0, class_1713.field_7790, player)
            assertEquals("§6Shield: $label", screen.stack(13).name!!.string)
            assertEquals(mode, DamageDummyMod.getTagValue(d, DamageDummyMod.TAG_SHIELD))
        }
        // A new editor on the same dummy shows the states its clicks set.
        edit(d, 14, 15)
        assertEquals("§6Totem: §aON", player.screen!!.stack(14).name!!.string)
        assertEquals("§6Effekte: §cOFF", player.screen!!.stack(15).name!!.string)
        assertTrue(d.method_5752().containsAll(listOf(DamageDummyMod.TAG_TOTEM, DamageDummyMod.TAG_EFFECTS)))
        player.method_5673(class_1304.field_6173, stack("iron_helmet"))
        // Slot 36 is the player's main hand: the first click lifts the helmet onto the cursor, the
        // second drops it into slot 1, beside the helmet label, and the dummy wears it.
        edit(d, 36, 1)
        assertEquals("iron_helmet", "${d.method_6118(class_1304.field_6169).method_7909()}")
        // Clicking slot 1 again lifts the helmet off the dummy; it stays on the cursor until the
        // next editor opens and closes this one.
        edit(d, 1)
        assertTrue(d.method_6118(class_1304.field_6169).isEmpty())
        // Opening this editor closes the last one, so the cursor's helmet goes to the first empty
        // inventory slot, the main hand; the clicks then move it into slot 2, outside the armor
        // column.
        edit(d, 36, 2)
        // Closing gives slot 2's helmet back to the player, into the now empty main hand.
        player.close()
        assertEquals("iron_helmet", "${player.method_6118(class_1304.field_6173).method_7909()}")
    }

    @Test fun `each tick the shield is equipped, then raised in front or above, and taken away when off, the totem is kept`() {
        val d = create()
        // A pitch of 30 shows when the mod starts setting the head.
        d.method_36457(30f)
        edit(d, 13); ticks()
        // The first tick only equips the shield in the off hand; the pitch stays 30 until the
        // second tick raises it.
        assertEquals(class_1802.field_8255, d.method_6118(class_1304.field_6171).method_7909())
        assertEquals(30f, d.pitch)
        ticks()
        // INFRONT levels the head to pitch 0 and uses the off hand.
        assertEquals(0f, d.pitch)
        assertEquals(class_1268.field_5810, d.method_6058())
        edit(d, 13); ticks()
        // ABOVE turns the head straight up, to pitch −90.
        assertEquals(-90f, d.pitch)
        // Slot 13 steps the mode to OFF and slot 14 turns the totem on: the shield leaves the off
        // hand, nothing is in use and the main hand holds a totem.
        edit(d, 13, 14); ticks()
        assertTrue(d.method_6118(class_1304.field_6171).isEmpty() && !d.method_6115())
        assertEquals(class_1802.field_8288, d.method_6047().method_7909())
    }

    @Test fun `a hit from the front is blocked by the shield, one from behind lands with its indicator`() {
        val d = create()
        // Two ticks: one to equip the shield, one to raise it.
        edit(d, 13); ticks(2)
        assertFalse(hit(d, 7f))
        // A block shows as status 29 and the block sound at the dummy's position.
        assertEquals(listOf("status ${d.id} 29", "sound item.shield.block at (0.50, 64.00, 3.50)"), world.log)
        // From behind (z 0) the hit lands: 20 − 7 = 13 health, no push while pinned, and an
        // indicator of 7 / 2 = 3.5 hearts.
        assertTrue(hit(d, 7f, z = 0.0))
        assertEquals(13f, d.health)
        assertEquals(class_243.field_1353, d.velocity)
        assertEquals("§l3.5 ❤", tagged("damage_indicator").single().name!!.string)
    }

    @Test fun `ABOVE blocks only from above, and damage with no attacker is never blocked`() {
        val d = create()
        // Two clicks on slot 13 select ABOVE.
        edit(d, 13, 13); ticks(2)
        // A level hit from the front gets past ABOVE: 20 − 1 = 19.
        assertTrue(hit(d, 1f))
        // From y 70, just in front of the dummy, the hit comes from above and is blocked.
        assertFalse(hit(d, 1f, y = 70.0, z = 3.6))
        // With no attacker there is nothing to block against, so health drops to 18.
        assertTrue(d.damage(class_1282(null), 1f))
        assertEquals(18f, d.health)
    }

    @Test fun `only an axe breaks a shield, only one that it hits, and the shield is back after 100 ticks`() {
        val d = create()
        edit(d, 13); ticks(2)
        // A pickaxe is blocked without harm to the shield: status 29 and no cooldown.
        assertFalse(hit(d, 1f, "diamond_pickaxe"))
        assertEquals("status ${d.id} 29", world.log.first())
        assertEquals(0, shieldCooldown(d))
        // An axe from behind misses the shield and simply lands, 20 − 2 = 18.
        assertTrue(hit(d, 2f, "diamond_axe", z = 0.0))
        assertEquals(18f, d.health)
        // The axe hit from the front is blocked but breaks the shield: status 30, the break sound
        // and a 100-tick cooldown.
        assertFalse(hit(d, 1f, "diamond_axe"))
        assertEquals(listOf("status ${d.id} 30", "sound item.shield.break at (0.50, 64.00, 3.50)"), world.log.takeLast(2))
        assertEquals(100, shieldCooldown(d))
        // The cooldown drops by one per tick, and while it runs the shield is lowered, so a front
        // hit lands.
        ticks()
        assertEquals(99, shieldCooldown(d))
        assertFalse(d.method_6115())
        assertTrue(hit(d, 1f))
        // From 99, 100 more ticks let the cooldown reach 0 and the shield be raised once more.
        ticks(100)
        assertEquals(class_1268.field_5810, d.method_6058())
        assertFalse(hit(d, 1f))
    }

    @Test fun `indicators show half the damage, yellow up to 5 and red above, and vanish 20 ticks after they appear`() {
        val d = create()
        // 10 damage shows as 5.0 hearts, which is at most 5, so yellow.
        d.damage(class_1282(null), 10f)
        val first = tagged("damage_indicator").single()
        assertEquals("§l5.0 ❤ [yellow]", "${first.name}")
        // The flags come from the stub's setters: hidden body, name shown, no gravity.
        assertEquals(sortedSetOf("invisible", "name-shown", "no-gravity"), first.flags)
        // The first indicator appears at tick 0 and the second at tick 10, so at tick 20 only the
        // second is left and by tick 30 both are gone; 10.2 damage gives 5.1 hearts, above 5, so
        // red.
        ticks(10)
        d.damage(class_1282(null), 10.2f)
        ticks(10)
        assertEquals("§l5.1 ❤ [red]", "${tagged("damage_indicator").single().name}")
        ticks(10)
        assertEquals(emptyList<class_1297>(), tagged("damage_indicator"))
    }

    @Test fun `a dummy with a totem revives, with effects unless they are off, without one it cannot die`() {
        val d = create()
        // Slot 14 turns the totem on.
        edit(d, 14)
        d.damage(class_1282(null), 30f)
        // Status 35 and the totem sound mark the revive; health goes back to the full 20.
        assertEquals(listOf("status ${d.id} 35", "sound item.totem.use at (0.50, 64.00, 3.50)"), world.log)
        assertEquals(20f, d.health)
        // Glowing is the selection marker and is left out; the revive gives regeneration at
        // amplifier 1 for 900 ticks, absorption at 1 for 100 and fire resistance at 0 for 800.
        assertEquals(mapOf(class_1294.field_5924 to (1 to 900), class_1294.field_5898 to (1 to 100), class_1294.field_5918 to (0 to 800)),
            d.effects.filterKeys { it != class_1294.field_5912 }.mapValues { it.value.amplifier to it.value.duration })
        d.effects.clear()
        // Slot 15 turns effects off: the revive still heals but adds no effects.
        edit(d, 15)
        d.damage(class_1282(null), 30f)
        assertTrue(d.effects.isEmpty() && d.health == 20f)
        // A third click on slot 14 turns the totem off: the dummy takes 30, ends at 20 and logs no
        // new status, so the two statuses are the two revives.
        edit(d, 14)
        d.damage(class_1282(null), 30f)
        assertEquals(20f, d.health)
        assertEquals(2, world.log.count { it.startsWith("status") })
        assertTrue(d in world.entities)
    }

    @Test fun `entities that are not dummies are hurt and die as usual, with no indicator`() {
        val other = outsider()
        // Outsiders follow the stub's plain damage: 20 − 5 = 15, then 20 more brings health to 0
        // and the entity is discarded.
        other.damage(class_1282(null), 5f)
        assertEquals(15f, other.health)
        other.damage(class_1282(null), 20f)
        assertEquals(listOf(player), world.entities)
    }

    @Test fun `tag values read 0 when missing or not a number, and a new value replaces the old`() {
        val d = create()
        assertEquals(0, shieldCooldown(d))
        // A tag with the shield prefix but no number after it reads as 0.
        d.method_5780("${DamageDummyMod.TAG_SHIELD}_x")
        assertEquals(0, DamageDummyMod.getTagValue(d, DamageDummyMod.TAG_SHIELD))
        // Writing the cooldown twice leaves one tag, holding the newer 7.
        DamageDummyMod.setTagValue(d, DamageDummyMod.TAG_SHIELD_COOLDOWN, 40)
        DamageDummyMod.setTagValue(d, DamageDummyMod.TAG_SHIELD_COOLDOWN, 7)
        assertEquals(7, shieldCooldown(d))
        assertEquals(1, d.method_5752().count { it.startsWith(DamageDummyMod.TAG_SHIELD_COOLDOWN) })
    }

    @Test fun `an unknown entity type and a bad boolean are rejected`() {
        // The stub's argument parser rejects the unknown id, so the command returns 0 and the
        // error reaches the player.
        assertEquals(0, run("/dummy create minecraft:dragonfly"))
        assertEquals("§cCan't find element 'minecraft:dragonfly'", said())
        val d = create()
        // A bad boolean stops the command before it runs, so resistance stays at 1.0.
        assertEquals(0, run("/dummy knockback maybe"))
        assertEquals("§cInvalid boolean, expected true or false but found 'maybe'", said())
        assertEquals(1.0, kb(d))
    }
}
