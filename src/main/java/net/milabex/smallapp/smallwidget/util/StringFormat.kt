/*
 * Zero-pads an Int to len digits through a %0Nd pattern, so 7.format(3) gives "007".
 */
package net.milabex.smallapp.smallwidget.util

fun Int.format(len: Int) = "%0${len}d".format(this)
