/*
 * Seeds the store with a completed, a pending and a failed transaction, then opens a desktop
 * window showing the overlay; closing the window exits.
 */
package io.github.renvinex.snoop

import androidx.compose.ui.window.*
import io.github.renvinex.snoop.model.Transaction
import io.github.renvinex.snoop.model.TransactionStatus.*
import io.github.renvinex.snoop.ui.SnoopOverlay

/** The host app's part. */
fun main() {
    Snoop.store.run {
        record(Transaction("GET", "https://x.io/a", COMPLETED, 200))
        record(Transaction("POST", "https://x.io/b", PENDING))
        record(Transaction("PUT", "https://x.io/c", FAILED, 500))
    }
    application { Window(::exitApplication) { SnoopOverlay() } }
}
