// Stand-in for libpag's PAGFile (org.libpag): loads nothing from the asset, it names the composition that PAGView plays.
package org.libpag

import android.content.res.AssetManager

class PAGFile private constructor(path: String) : PAGComposition(path) {
    companion object {
        /** Like libpag, null when there is no asset manager to load from. */
        @JvmStatic
        fun Load(manager: AssetManager?, path: String): PAGFile? = manager?.let { PAGFile(path) }
    }
}
