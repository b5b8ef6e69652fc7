// Stand-in for libpag's PAGFile (org.libpag): opens the asset but decodes nothing, it names the composition that PAGView plays.
package org.libpag

import android.content.res.AssetManager
import java.io.IOException

class PAGFile private constructor(path: String) : PAGComposition(path) {
    companion object {
        /** Like libpag, null when there is no asset manager or the asset can't be opened. */
        @JvmStatic
        fun Load(manager: AssetManager?, path: String): PAGFile? = manager?.let {
            try {
                it.open(path).close()
                PAGFile(path)
            } catch (e: IOException) {
                null
            }
        }
    }
}
