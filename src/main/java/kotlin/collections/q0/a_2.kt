/*
 * Mutable set of map entries whose final contains and remove forward to the abstract e (through d)
 * and f, which subclasses implement.
 */
package kotlin.collections.q0

abstract class a_2<E : Map.Entry<K, V>, K, V> : kotlin.collections.AbstractMutableSet<E>() {
    final override fun contains(element: E): Boolean = d(element)

    fun d(element: E): Boolean = e(element)

    final override fun remove(element: E): Boolean = f(element)

    abstract fun e(element: Map.Entry<K, V>): Boolean

    abstract fun f(element: Map.Entry<*, *>): Boolean
}
