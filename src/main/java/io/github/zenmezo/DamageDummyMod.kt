/*
 * Implements server-side behaviour for training dummies, meaning living entities that carry the
 * dummy tag. All per-dummy state lives in string tags, with numeric settings stored as
 * prefix_value and accessed through getTagValue and setTagValue. Each server tick runs
 * DummyManager.tick and then maintains every dummy's shield, pinning and totem item. Right-clicks
 * go to DummyMenu or DummyManager.select. The damage and death callbacks read the same tags to
 * decide on blocks, shield breaks, indicators and revivals.
 */
package io.github.zenmezo

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1282
import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1304
import net.minecraft.class_1309
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_5134

object DamageDummyMod : ModInitializer {
    const val MOD_ID = "damagedummy"

    /**
     * Marker tag checked first by every handler below; the other constants are flags or prefixes
     * for numeric tags.
     */
    const val TAG_DUMMY = "damage_dummy"
    const val TAG_SHIELD = "dummy_mode_shield"        // 0=none, 1=vertical, 2=horizontal
    const val TAG_SHIELD_COOLDOWN = "dummy_shield_cd" // ticks until shield returns
    const val TAG_TOTEM = "dummy_totem_active"        // totem visually present
    const val TAG_EFFECTS = "dummy_no_effects"        // skip effects on revive

    override fun onInitialize() {
        CommandRegistrationCallback.EVENT.register { dispatcher, ctx, _ ->
            DummyCommand.register(dispatcher, ctx)
        }

        // Server tick: shield upkeep, stun pin, totem restore
        ServerTickEvents.END_SERVER_TICK.register { server ->
            DummyManager.tick(server)

            // Scans all worlds each tick but acts only on living entities carrying the dummy tag.
            server.method_3738().forEach { world ->
                world.method_27909().filterIsInstance<class_1309>()
                    .filter { it.method_5752().contains(TAG_DUMMY) }
                    .forEach { entity ->
                        handleShieldTick(entity)

                        // Pin dummy to stay in place
                        if (entity.method_5996(class_5134.field_23718)?.method_6201() == 1.0) {
                            // Runs only when that attribute's value is exactly 1.0; a missing
                            // attribute yields null, which fails the comparison, so the entity
                            // keeps its motion.
                            entity.method_18799(class_243.field_1353)
                        }

                        // Restore totem visual
                        if (entity.method_5752().contains(TAG_TOTEM)) {
                            // Re-equips the totem item whenever the slot holds something else, so
                            // a consumed or removed item reappears on the next tick while the
                            // totem tag stays.
                            if (entity.method_6118(class_1304.field_6173).method_7909() != class_1802.field_8288) {
                                entity.method_5673(class_1304.field_6173, class_1802.field_8288.method_7854())
                            }
                        }
                    }
            }
        }

        // Interact: sneak + right-click opens menu, right-click selects
        UseEntityCallback.EVENT.register { player, world, hand, entity, _ ->
            if (world.method_8608()) return@register class_1269.field_5811
            // Acts only for one hand so a single click is processed once, and only on dummies;
            // anything else falls through to the pass result below.
            if (entity is class_1309 && entity.method_5752().contains(TAG_DUMMY) && hand == class_1268.field_5808) {
                val serverPlayer = player as class_3222
                if (serverPlayer.method_5715()) {
                    DummyMenu.open(serverPlayer, entity)
                } else {
                    DummyManager.select(serverPlayer, entity)
                    serverPlayer.method_64398(class_2561.method_43470("§aDummy selected!"))
                }
                return@register class_1269.field_5812
            }
            class_1269.field_5811
        }

        registerEvents()
    }

    private fun handleShieldTick(entity: class_1309) {
        val shieldMode = getTagValue(entity, TAG_SHIELD)
        val cooldown = getTagValue(entity, TAG_SHIELD_COOLDOWN)

        // The shield is up only with a nonzero mode and an expired cooldown; the first such tick
        // just places the item, and later ticks set the posture.
        if (shieldMode != 0 && cooldown <= 0) {
            // Ensure shield item in offhand
            if (entity.method_6118(class_1304.field_6171).method_7909() != class_1802.field_8255) {
                entity.method_5673(class_1304.field_6171, class_1802.field_8255.method_7854())
            } else {
                // Maintain block posture
                entity.method_36457(if (shieldMode == 2) -90f else 0f)
                entity.field_6004 = entity.method_36455()
                entity.field_6241 = entity.method_36454()
                // Starts using the offhand only when it is not already in use with that hand, so
                // an ongoing use is not restarted every tick.
                if (!entity.method_6115() || entity.method_6058() != class_1268.field_5810) {
                    entity.method_6019(class_1268.field_5810)
                }
            }
        } else {
            // Counts down once per tick: from 100 after an axe hit, it reaches 0 after 100 ticks
            // and the following tick raises the shield again.
            if (cooldown > 0) setTagValue(entity, TAG_SHIELD_COOLDOWN, cooldown - 1)
            if (entity.method_6115()) entity.method_6021()
            // Clears the offhand only when the mode is 0 and the item is the shield, so other
            // offhand items and a shield on cooldown are kept.
            if (shieldMode == 0 && entity.method_6118(class_1304.field_6171).method_7909() == class_1802.field_8255) {
                entity.method_5673(class_1304.field_6171, class_1799.field_8037)
            }
        }
    }

    private fun registerEvents() {
        // Damage interception
        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, source, amount ->
            if (!entity.method_5752().contains(TAG_DUMMY)) return@register true

            val shieldMode = getTagValue(entity, TAG_SHIELD)
            val cooldown = getTagValue(entity, TAG_SHIELD_COOLDOWN)
            val attacker = source.method_5526()
            // Counts as an axe only when the attacker is a living entity whose held item's key
            // string ends with _axe.
            val isAxe = attacker is class_1309 && attacker.method_6047().method_7909().method_7876().endsWith("_axe")

            entity.method_18799(class_243.field_1353)
            entity.field_6037 = true

            // An axe breaks the shield only where the shield blocks the hit; from elsewhere it lands.
            // Returning false cancels the damage and skips the indicator.
            if (shieldMode > 0 && cooldown == 0 && isBlocked(entity, source)) {
                if (isAxe) {
                    // Puts the shield on a 100-tick cooldown; handleShieldTick then keeps it
                    // lowered and counts down.
                    setTagValue(entity, TAG_SHIELD_COOLDOWN, 100)
                    entity.method_6021()
                    // Shield break status
                    entity.method_73183().method_8421(entity, 30.toByte())
                    entity.method_73183().method_60511(
                        null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                        class_3417.field_15239, class_3419.field_15251,
                        1f, 0.8f + entity.method_73183().field_9229.method_43057() * 0.4f
                    )
                    // The breaking hit deals no health damage; only the shield is lost.
                    return@register false
                }

                // Shield block status
                entity.method_73183().method_8421(entity, 29.toByte())
                entity.method_73183().method_60511(
                    null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                    class_3417.field_15150, class_3419.field_15251,
                    1f, 0.8f + entity.method_73183().field_9229.method_43057() * 0.4f
                )
                return@register false
            }

            // Only hits that got past the shield check reach this point, and the indicator shows
            // the amount passed to this callback.
            IndicatorHelper.spawn(entity, amount)
            true
        }

        // Totem / Revive
        ServerLivingEntityEvents.ALLOW_DEATH.register { entity, _, _ ->
            if (!entity.method_5752().contains(TAG_DUMMY)) return@register true

            // The totem tag is never removed here, so a totem dummy revives on every lethal hit
            // while the tick loop restores the held item.
            if (entity.method_5752().contains(TAG_TOTEM)) {
                // Totem use status
                entity.method_73183().method_8421(entity, 35.toByte())
                entity.method_73183().method_43128(
                    null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                    class_3417.field_14931, class_3419.field_15251, 1f, 1f
                )

                if (entity.method_5752().contains(TAG_EFFECTS)) {
                    // With the no-effects flag set, the revive only resets health to 20.
                    entity.method_6033(20f)
                } else {
                    // Three effects lasting 900, 100 and 800 ticks with amplifiers 1, 1 and 0,
                    // followed by the same health reset.
                    entity.method_6092(class_1293(class_1294.field_5924, 900, 1))
                    entity.method_6092(class_1293(class_1294.field_5898, 100, 1))
                    entity.method_6092(class_1293(class_1294.field_5918, 800, 0))
                    entity.method_6033(20f)
                }
                return@register false
            }

            // Unkillable
            entity.method_6033(entity.method_6063())
            // Dummies without a totem are refilled from method_6063 and never die.
            false
        }
    }

    private fun isBlocked(entity: class_1309, source: class_1282): Boolean {
        val shieldMode = getTagValue(entity, TAG_SHIELD)
        // A source without a position is never blocked, so its damage always lands.
        val sourcePos = source.method_5510() ?: return false
        val dir = sourcePos.method_1020(entity.method_73189()).method_1029()
        // Mode 2 blocks only when the field_1351 component of the unit direction exceeds 0.5,
        // which means within 60 degrees of that axis. Other modes block when the direction's dot
        // product with the facing vector is positive: a source straight ahead gives 1 and is
        // blocked, while one directly behind gives -1 and lands.
        return if (shieldMode == 2) dir.field_1351 > 0.5
        else dir.method_1026(entity.method_5828(1f)) > 0.0
    }

    /**
     * Parses the text after the first tag starting with prefix_; an absent or non-numeric tag
     * gives 0. For example, dummy_shield_cd_42 gives 42 for TAG_SHIELD_COOLDOWN.
     */
    fun getTagValue(entity: class_1309, prefix: String): Int =
        entity.method_5752().find { it.startsWith("${prefix}_") }
            ?.removePrefix("${prefix}_")?.toIntOrNull() ?: 0

    fun setTagValue(entity: class_1309, prefix: String, value: Int) {
        // Removes every tag that starts with the prefix before adding prefix_value, so only one
        // value tag per prefix remains for getTagValue to read.
        entity.method_5752().removeIf { it.startsWith(prefix) }
        entity.method_5780("${prefix}_$value")
    }
}
