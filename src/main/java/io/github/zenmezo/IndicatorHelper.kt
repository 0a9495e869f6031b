/*
 * Spawns a floating armor-stand label near a damaged entity that shows the damage in hearts, then
 * tags it and registers it with DummyManager.
 */
package io.github.zenmezo

import net.minecraft.class_124
import net.minecraft.class_1299
import net.minecraft.class_1309
import net.minecraft.class_1531
import net.minecraft.class_2561
import net.minecraft.class_3218
import kotlin.math.roundToInt

object IndicatorHelper {
    fun spawn(entity: class_1309, amount: Float) {
        val world = entity.method_73183() as? class_3218 ?: return
        // Halves the amount and rounds to one decimal, so 7.0 becomes 3.5.
        val value = (amount / 2.0f * 10).roundToInt() / 10.0
        // Values above 5.0, such as 5.5 from an amount of 11, get field_1061, and all others get
        // field_1054.
        val text = class_2561.method_43470("§l$value ❤").method_27692(if (value > 5.0) class_124.field_1061 else class_124.field_1054)
        // Scatters the label up to 0.75 each way horizontally.
        val pos = entity.method_73189().method_1031((Math.random() - 0.5) * 1.5, entity.method_5829().method_17940() * 0.1 + Math.random() * 0.5, (Math.random() - 0.5) * 1.5)
        val stand = class_1531(class_1299.field_6131, world).apply {
            method_5814(pos.field_1352, pos.field_1351, pos.field_1350)
            method_5665(text)
            method_5880(true)
            method_5648(true)
            method_5875(true)
        }
        world.method_8649(stand)
        DummyManager.addIndicator(stand)
        stand.method_5780("damage_indicator")
    }
}
