// Stand-in for Brigadier: a tree of literals and typed arguments, parsed one space-separated word at a time.
package com.mojang.brigadier

import com.mojang.brigadier.arguments.ArgumentType

class CommandSyntaxException(message: String) : Exception(message)

fun interface Command<S> { fun run(context: CommandContext<S>): Int }

class CommandContext<S>(val source: S, private val arguments: Map<String, Any?>) {
    /**
     * A name with no argument gives null here, unlike Brigadier, whose getArgument also takes a
     * class and throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V> getArgument(name: String): V = arguments[name] as V
}

open class ArgumentBuilder<S>(val name: String, val type: ArgumentType<*>?) {
    val children = mutableListOf<ArgumentBuilder<S>>()
    var command: Command<S>? = null
    fun then(child: ArgumentBuilder<S>) = apply { children += child }
    fun executes(command: Command<S>) = apply { this.command = command }
}

class LiteralArgumentBuilder<S>(name: String) : ArgumentBuilder<S>(name, null)
class RequiredArgumentBuilder<S, T>(name: String, type: ArgumentType<T>) : ArgumentBuilder<S>(name, type)

class CommandDispatcher<S> {
    private val root = ArgumentBuilder<S>("", null)

    fun register(command: LiteralArgumentBuilder<S>) { root.then(command) }

    /** Walks the tree word by word, literals before arguments, and runs the command of the last node. */
    fun execute(input: String, source: S): Int {
        val arguments = mutableMapOf<String, Any?>()
        var node = root
        for (word in input.trim().split(Regex(" +"))) {
            node = node.children.firstOrNull { it.type == null && it.name == word }
                ?: node.children.firstOrNull { it.type != null }?.also { arguments[it.name] = it.type!!.parse(word) }
                ?: throw CommandSyntaxException("Unknown or incomplete command: $input")
        }
        val command = node.command ?: throw CommandSyntaxException("Unknown or incomplete command: $input")
        return command.run(CommandContext(source, arguments))
    }
}
