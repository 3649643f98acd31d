/*
 * Internal enum with four states, NORMAL, MINIMIZED, MOVING and GONE, and no behavior.
 */
package net.milabex.smallappframework

enum class WindowState {
    NORMAL,
    MINIMIZED,
    MOVING,
    GONE,
}
