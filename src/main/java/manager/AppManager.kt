package manager

import android.content.Context

/**
 * Holds the application context for code that has no context of its own.
 */
class AppManager private constructor() {
    var context: Context? = null
        private set

    fun init(context: Context) {
        this.context = context
    }

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
