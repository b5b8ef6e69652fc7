// Stand-in for libpag's PAGComposition (org.libpag, com.tencent.tav:libpag): the native PAG renderer cannot load on the
// JVM, so a composition here is only its asset path and a play time; nothing is decoded or rendered.
package org.libpag

/**
 * Duration is always one second here; libpag reads the file's.
 */
open class PAGComposition internal constructor(val path: String) {
    /** Play time of one repeat in microseconds, as libpag reports it. */
    fun duration(): Long = 1_000_000L

    override fun toString(): String = "PAGComposition($path)"
}
