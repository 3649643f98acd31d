/*
 * Swaps two elements of a mutable list in place through a temporary; invalid indices fail in the
 * list's own get or set.
 */
package net.milabex.smallapp.smallwidget.util

fun <T> MutableList<T>.swap(index1: Int, index2: Int) {
    val tmp = get(index1)
    set(index1, get(index2))
    set(index2, tmp)
}
