/*
 * Builds the /dummy command tree and registers it with the dispatcher. Its handlers spawn a tagged
 * living entity, act on the player's current selection through DummyManager, sweep every server
 * world for tagged entities, or print help text. Spawning ends by passing the new entity to
 * DummyManager.select, so the spawner's selection is what remove, knockback and ai later read.
 * Entities count as dummies only through the DamageDummyMod.TAG_DUMMY tag, and indicators only
 * through the literal "damage_indicator" tag. Every handler returns 1, except knockback and ai,
 * which return 0 when nothing is selected.
 */
package io.github.zenmezo

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.BoolArgumentType
import net.minecraft.class_1299
import net.minecraft.class_1308
import net.minecraft.class_1309
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2561
import net.minecraft.class_2902
import net.minecraft.class_3730
import net.minecraft.class_5134
import net.minecraft.class_7157
import net.minecraft.class_7733
import net.minecraft.class_7924
import kotlin.math.floor

object DummyCommand {
    fun register(dispatcher: CommandDispatcher<class_2168>, ctx: class_7157) {
        val root = class_2170.method_9247("dummy")

        // Spawn
        root.then(
            class_2170.method_9247("create")
                .then(class_2170.method_9244("type", class_7733.method_45603(ctx, class_7924.field_41266))
                    .executes { c ->
                        val type = class_7733.method_45610(c, "type").comp_349()
                        // Entities spawned by type get the custom name "Dummy", while the player
                        // mannequin below gets an empty name.
                        spawn(c.source, type, "Dummy")
                        1
                    }))

        // Spawn Player Mannequin
        root.then(class_2170.method_9247("player").executes { c ->
            spawn(c.source, class_1299.field_62515, "")
            1
        })

        // Remove (Glowing dummy)
        root.then(class_2170.method_9247("remove").executes { c ->
            val player = c.source.method_9207()
            // This is null when nothing was selected, when the 300-tick selection window has
            // passed, or when the entity is gone or no longer tagged.
            val dummy = DummyManager.getSelectedDummy(player)
            if (dummy != null) {
                dummy.method_31472()
                c.source.method_9226({ class_2561.method_43470("§aDummy removed!") }, false)
            } else {
                c.source.method_9213(class_2561.method_43470("§cNo dummy selected!"))
            }
            1
        })

        // Delete All
        root.then(class_2170.method_9247("deleteall").executes { c ->
            val player = c.source.method_9207()
            // The first call only stores a timestamp and warns. A repeat within 10 seconds
            // deletes. Each call refreshes the timestamp, so a third call soon after a delete
            // deletes again without another warning.
            if (DummyManager.isConfirmingDelete(player)) {
                var count = 0
                // This scans every loaded entity in every world of the server, not only the
                // player's world, and counts each tagged entity it discards.
                c.source.method_9211().method_3738().forEach { world ->
                    world.method_27909().forEach { entity ->
                        if (entity.method_5752().contains(DamageDummyMod.TAG_DUMMY)) {
                            entity.method_31472()
                            count++
                        }
                    }
                }
                c.source.method_9226({ class_2561.method_43470("§aDeleted $count dummies.") }, false)
            } else {
                c.source.method_9226({ class_2561.method_43470("§6Are you sure you want to delete every dummy? Repeat the command if you want to delete them.") }, false)
            }
            1
        })

        // Clear ALL Indicators in the world
        root.then(class_2170.method_9247("clear-indicators").executes { c ->
            var count = 0
            c.source.method_9211().method_3738().forEach { world ->
                world.method_27909().forEach { entity ->
                    if (entity.method_5752().contains("damage_indicator")) {
                        entity.method_31472()
                        count++
                    }
                }
            }
            c.source.method_9226({ class_2561.method_43470("§aCleared $count stuck indicators.") }, false)
            1
        })

        // Knockback & AI Toggles
        root.then(class_2170.method_9247("knockback").then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes { c ->
            val dummy = DummyManager.getSelectedDummy(c.source.method_9207()) ?: return@executes 0
            val on = BoolArgumentType.getBool(c, "enabled")
            // Turning knockback on stores 0.0 and turning it off stores 1.0. spawn also writes
            // 1.0, so a new dummy starts in the OFF state. The safe call skips entities that lack
            // this attribute.
            dummy.method_5996(class_5134.field_23718)?.method_6192(if(on) 0.0 else 1.0)
            c.source.method_9226({ class_2561.method_43470("§7Knockback: ${if(on) "§aON" else "§cOFF"}") }, false)
            1
        }))

        root.then(class_2170.method_9247("ai").then(class_2170.method_9244("enabled", BoolArgumentType.bool()).executes { c ->
            val dummy = DummyManager.getSelectedDummy(c.source.method_9207()) ?: return@executes 0
            val on = BoolArgumentType.getBool(c, "enabled")
            // The flag is inverted before it is passed. Only class_1308 entities are affected, but
            // the ON/OFF message is sent for any dummy.
            if (dummy is class_1308) dummy.method_5977(!on)
            c.source.method_9226({ class_2561.method_43470("§7AI: ${if(on) "§aON" else "§cOFF"}") }, false)
            1
        }))

        // Info Command
        root.then(class_2170.method_9247("info").executes { c ->
            val p = c.source
            p.method_45068(class_2561.method_43470("§b▬▬▬▬▬▬▬▬▬ §c§lDAMAGE DUMMY §b▬▬▬▬▬▬▬▬▬"))
            p.method_45068(class_2561.method_43470("§b➤ §lInteraction:"))
            p.method_45068(class_2561.method_43470("  §fRight-Click §7- §fSelect (Glows 15s)"))
            p.method_45068(class_2561.method_43470("  §fShift + Right-Click §7- §fOpen GUI Editor"))
            p.method_45068(class_2561.method_43470(""))
            p.method_45068(class_2561.method_43470("§b➤ §lCommands:"))
            p.method_45068(class_2561.method_43470("  §c/dummy create <type> §7- §fSpawn a dummy"))
            p.method_45068(class_2561.method_43470("  §c/dummy player §7- §fSpawn player-mannequin"))
            p.method_45068(class_2561.method_43470("  §c/dummy remove §7- §fDelete selected dummy"))
            p.method_45068(class_2561.method_43470("  §c/dummy deleteall §7- §fClear ALL dummies"))
            p.method_45068(class_2561.method_43470("  §c/dummy ..... §7- §fMore Commands you can discover"))
            p.method_45068(class_2561.method_43470(""))
            p.method_45068(class_2561.method_43470("§b➤ §lFeatures:"))
            p.method_45068(class_2561.method_43470("  §fDirectional Shields §7(Forward/Up)"))
            p.method_45068(class_2561.method_43470("  §fAxe-Shield-Break §7(5s Cooldown)"))
            p.method_45068(class_2561.method_43470("  §fAuto-Refill Totems §7& §fDamage Indicators"))
            p.method_45068(class_2561.method_43470("For more infos visti: https://project-page.example/mod"))
            p.method_45068(class_2561.method_43470("§b▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬"))
            1
        })

        dispatcher.register(root)
    }

    private fun spawn(source: class_2168, type: class_1299<*>, name: String) {
        val player = source.method_9207()
        val world = player.method_51469()
        // The target point is the player position plus a direction vector scaled by 3.0. Only its
        // X and Z are kept, because Y is replaced on the next line.
        val spawnPos = player.method_73189().method_1019(player.method_5720().method_1021(3.0))
        // Y comes from a world query on the floored column, so negative coordinates round down.
        // For example, x = -0.4 uses column -1 while the entity keeps x = -0.4.
        val y = world.method_8624(class_2902.class_2903.field_13203, floor(spawnPos.field_1352).toInt(), floor(spawnPos.field_1350).toInt())

        // If creation returns null or the result is not a class_1309, nothing is spawned and no
        // message is sent, yet the command still returns 1.
        val entity = type.method_5883(world, class_3730.field_16462) ?: return
        val living = entity as? class_1309 ?: return

        living.method_5814(spawnPos.field_1352, y.toDouble(), spawnPos.field_1350)
        living.method_5780(DamageDummyMod.TAG_DUMMY)
        living.method_5665(class_2561.method_43470(name))
        living.method_5880(true)
        living.method_5803(true)

        // Only class_1308 entities receive these two calls, with true matching the state that
        // "/dummy ai false" sets.
        if (living is class_1308) {
            living.method_5977(true)
            living.method_5971()
        }
        living.method_5996(class_5134.field_23718)?.method_6192(1.0)

        // The entity is added to the world before select, so the later UUID lookup in
        // getSelectedDummy can find it.
        world.method_8649(living)
        DummyManager.select(player, living)
    }
}
