/*
 * Wraps a stored entity. data reads the entity's field on every access, and checked starts false.
 */
package com.xx.wf.ui.qr.history

import app.fentevia.FenteViaEntity

/**
 * A history row: the stored code plus its selection in edit mode.
 */
class FenteViaShell(val entity: FenteViaEntity, var checked: Boolean = false) {
    val data: String
        get() = entity.data
}
