/*
 * Keeps per-player dummy selections, per-player delete-confirmation timestamps and countdowns for
 * indicator stands in in-memory maps. tick must run once per server tick for indicator stands to
 * be discarded. Selections are not swept; they expire lazily when getSelectedDummy reads them.
 */
package io.github.zenmezo

import net.minecraft.class_1293
import net.minecraft.class_1294
import net.minecraft.class_1309
import net.minecraft.class_1531
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import java.util.UUID

object DummyManager {
    /**
     * Maps a player UUID to the selected dummy's UUID and the world tick when it was selected.
     */
    private val selections = mutableMapOf<UUID, Pair<UUID, Long>>()
    /**
     * Maps each indicator stand to its remaining ticks. addIndicator sets 20, so a stand is
     * discarded on the 20th tick call.
     */
    private val indicators = mutableMapOf<class_1531, Int>()
    private val deleteConfirmations = mutableMapOf<UUID, Long>()
    /**
     * This value sets both the glow effect's length and how long a selection stays valid.
     */
    private const val GLOW_DURATION = 300L

    fun tick(server: MinecraftServer) {
        val iterator = indicators.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            entry.setValue(entry.value - 1)
            if (entry.value <= 0) {
                entry.key.method_31472()
                iterator.remove()
            }
        }
    }

    fun addIndicator(stand: class_1531) {
        indicators[stand] = 20
    }

    fun select(player: class_3222, dummy: class_1309) {
        // The glow is cleared from the previous selection before it is overwritten. That lookup
        // may also drop an expired entry.
        getSelectedDummy(player)?.method_6016(class_1294.field_5912)
        val currentTick = player.method_51469().method_75260()
        selections[player.method_5667()] = Pair(dummy.method_5667(), currentTick)
        dummy.method_6092(class_1293(class_1294.field_5912, GLOW_DURATION.toInt(), 0, false, false))
    }

    fun getSelectedDummy(player: class_3222): class_1309? {
        val data = selections[player.method_5667()] ?: return null
        val (dummyId, startTick) = data
        val currentTick = player.method_51469().method_75260()
        // A selection made at tick 1000 is still valid at 1300 and dropped at 1301.
        if (currentTick - startTick > GLOW_DURATION) {
            selections.remove(player.method_5667())
            return null
        }
        // The lookup uses the player's current world, so a dummy in another world reads as no
        // selection.
        val entity = player.method_51469().method_66347(dummyId)
        return if (entity is class_1309 && entity.method_5752().contains(DamageDummyMod.TAG_DUMMY)) entity else null
    }

    fun isConfirmingDelete(player: class_3222): Boolean {
        val now = System.currentTimeMillis()
        val last = deleteConfirmations[player.method_5667()] ?: 0L
        deleteConfirmations[player.method_5667()] = now
        return now - last < 10000 // 10 Seconds window
    }
}
