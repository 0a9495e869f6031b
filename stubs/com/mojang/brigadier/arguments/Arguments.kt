// Stand-in for Brigadier's argument types: one word parsed into a value, or a CommandSyntaxException.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.CommandContext
import com.mojang.brigadier.CommandSyntaxException

fun interface ArgumentType<T> { fun parse(word: String): T }

class BoolArgumentType : ArgumentType<Boolean> {
    override fun parse(word: String) =
        word.toBooleanStrictOrNull() ?: throw CommandSyntaxException("Invalid boolean, expected true or false but found '$word'")

    companion object {
        @JvmStatic fun bool() = BoolArgumentType()
        @JvmStatic fun getBool(context: CommandContext<*>, name: String): Boolean = context.getArgument(name)
    }
}
