package app.fentevia

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One saved Wi-Fi QR code: data is the content the code was made from, time when it was made.
 */
@Entity(tableName = "fente_via")
data class FenteViaEntity(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    var data: String = "",
    var time: Long = 0
)
