// Stand-in for Fabric API's Event: listeners in the order they register, and an invoker that calls them.
package net.fabricmc.fabric.api.event

class Event<T>(private val combine: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()
    fun register(listener: T) { listeners += listener }
    fun invoker(): T = combine(listeners)
}
