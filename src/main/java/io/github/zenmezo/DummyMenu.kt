/*
 * Opens a chest-style editor for a dummy entity, backed by one 36-slot container that
 * refreshButtons fills from the dummy's current state. Column 0 holds label items and column 1
 * mirrors the dummy's four worn items. Slots 13 to 15 are buttons that rewrite the dummy's tags
 * and then redraw the container. Any other click goes through normal slot handling, and then the
 * four mirrored slots are copied back onto the dummy.
 */
package io.github.zenmezo

import net.minecraft.class_1277
import net.minecraft.class_1304
import net.minecraft.class_1309
import net.minecraft.class_1657
import net.minecraft.class_1707
import net.minecraft.class_1713
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_3917
import net.minecraft.class_747
import net.minecraft.class_9334

object DummyMenu {
    fun open(player: class_3222, dummy: class_1309) {
        // 36 slots make four rows of nine, so 0, 9, 18 and 27 start the rows and 1, 10, 19 and 28
        // sit right after them.
        val container = class_1277(36)
        refreshButtons(container, dummy)

        // The menu and the click handler capture the same container object, so whatever
        // refreshButtons writes is what the player sees.
        player.method_17355(class_747({ id, inv, _ ->
            object : class_1707(class_3917.field_18666, id, inv, container, 4) {
                override fun method_7593(slotIndex: Int, button: Int, clickType: class_1713, player: class_1657) {
                    // Info slots next to the armor slots are not clickable
                    if (slotIndex in listOf(0, 9, 18, 27)) return

                    when (slotIndex) {
                        13 -> { // SHIELD MODUS
                            // Cycles 0 to 1 to 2 and back, e.g. a stored 2 becomes (2 + 1) % 3 =
                            // 0, which is shown as OFF.
                            val next = (DamageDummyMod.getTagValue(dummy, DamageDummyMod.TAG_SHIELD) + 1) % 3
                            DamageDummyMod.setTagValue(dummy, DamageDummyMod.TAG_SHIELD, next)
                            refreshButtons(container, dummy)
                        }
                        14 -> { // TOTEM
                            // Toggles whether TAG_TOTEM is present, and the redraw reads the same
                            // tag to choose the ON or OFF label.
                            if (dummy.method_5752().contains(DamageDummyMod.TAG_TOTEM)) dummy.method_5738(DamageDummyMod.TAG_TOTEM)
                            else dummy.method_5780(DamageDummyMod.TAG_TOTEM)
                            refreshButtons(container, dummy)
                        }
                        15 -> { // EFFEKTE
                            // Effects are shown as ON while TAG_EFFECTS is absent, so adding the
                            // tag here switches them OFF.
                            if (dummy.method_5752().contains(DamageDummyMod.TAG_EFFECTS)) dummy.method_5738(DamageDummyMod.TAG_EFFECTS)
                            else dummy.method_5780(DamageDummyMod.TAG_EFFECTS)
                            refreshButtons(container, dummy)
                        }
                        else -> {
                            // Normal slot handling runs first, so the four mirrored slots already
                            // hold the result of the click when they are copied onto the dummy.
                            super.method_7593(slotIndex, button, clickType, player)
                            dummy.method_5673(class_1304.field_6169, container.method_5438(1))
                            dummy.method_5673(class_1304.field_6174, container.method_5438(10))
                            dummy.method_5673(class_1304.field_6172, container.method_5438(19))
                            dummy.method_5673(class_1304.field_6166, container.method_5438(28))
                        }
                    }
                }

                // The container is dropped with the menu, so items left in its unused slots go back
                // to the player.
                override fun method_7595(player: class_1657) {
                    super.method_7595(player)
                    // The skipped slots are the labels, the buttons and the four mirrored slots,
                    // whose items now belong to the dummy, so they are not handed back.
                    for (i in 0 until 36) {
                        if (i !in listOf(0, 1, 9, 10, 13, 14, 15, 18, 19, 27, 28)) player.method_31548().method_7398(container.method_5441(i))
                    }
                }
            }
        }, class_2561.method_43470("Dummy Editor")))
    }

    /**
     * Rewrites every managed slot from the dummy's state. It runs on open and after each toggle,
     * so the buttons keep no state of their own.
     */
    private fun refreshButtons(container: class_1277, dummy: class_1309) {
        setInfoItem(container, 0, class_1802.field_8743, "§7Helmet Slot ->")
        setInfoItem(container, 9, class_1802.field_8523, "§7Chestplate Slot ->")
        setInfoItem(container, 18, class_1802.field_8396, "§7Leggings Slot ->")
        setInfoItem(container, 27, class_1802.field_8660, "§7Boots Slot ->")

        // Copies the dummy's worn items into the slots beside the labels, and the click handler
        // writes these same four slots back.
        container.method_5447(1, dummy.method_6118(class_1304.field_6169))
        container.method_5447(10, dummy.method_6118(class_1304.field_6174))
        container.method_5447(19, dummy.method_6118(class_1304.field_6172))
        container.method_5447(28, dummy.method_6118(class_1304.field_6166))

        // Shield Button (Slot 13)
        val sMode = DamageDummyMod.getTagValue(dummy, DamageDummyMod.TAG_SHIELD)
        // Any value other than 0 or 1 is labelled ABOVE, which covers the 2 produced by the click
        // cycle.
        val sName = when(sMode) { 0 -> "§cOFF"; 1 -> "§aINFRONT"; else -> "§bABOVE" }
        val shield = class_1799(class_1802.field_8255)
        shield.method_57379(class_9334.field_49631, class_2561.method_43470("§6Shield: $sName"))
        container.method_5447(13, shield)

        // Totem Button (Slot 14)
        val tActive = dummy.method_5752().contains(DamageDummyMod.TAG_TOTEM)
        val totem = class_1799(class_1802.field_8288)
        totem.method_57379(class_9334.field_49631, class_2561.method_43470("§6Totem: ${if(tActive) "§aON" else "§cOFF"}"))
        container.method_5447(14, totem)

        // Effekte Button (Slot 15)
        val eOff = dummy.method_5752().contains(DamageDummyMod.TAG_EFFECTS)
        val effects = class_1799(class_1802.field_8574)
        effects.method_57379(class_9334.field_49631, class_2561.method_43470("§6Effekte: ${if(!eOff) "§aON" else "§cOFF"}"))
        container.method_5447(15, effects)
    }

    /**
     * Puts a renamed item into a slot and is used only for the four row labels.
     */
    private fun setInfoItem(container: class_1277, slot: Int, item: class_1792, label: String) {
        val stack = class_1799(item)
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(label))
        container.method_5447(slot, stack)
    }
}
