/*
 * Maps a nullable name to enum T: null gives null, an unknown name throws from enumValueOf.
 */
package net.milabex.smallappframework

private inline fun <reified T: Enum<T>>safeValueOf(type: String?): T? {
    return type?.let { enumValueOf<T>(it) }
}
