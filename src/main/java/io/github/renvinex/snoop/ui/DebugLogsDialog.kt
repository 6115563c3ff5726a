/*
 * Supplies badge colours, a count pill and a dialog listing every recorded transaction. The dialog
 * reads the store's StateFlow with lifecycle awareness, so each record call recomposes the list.
 * Back press, outside tap and the Close button all end in the caller's onDismiss, and the caller
 * decides whether to close.
 */
package io.github.renvinex.snoop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.renvinex.snoop.Snoop

/** Badge states and the bubble; white reads on each. */
object NcColors {
    val err = Color(0xFFC62828)
    val pending = Color(0xFFB26A00)
    val ok = Color(0xFF2E7D32)
    val bubble = Color(0xFF263238)
}

/** A pill in [color] showing [count] in white. */
@Composable
fun NcBadge(count: Int, color: Color, modifier: Modifier = Modifier) {
    // Text's third positional argument is its colour, and the horizontal padding keeps a single
    // digit from looking like a bare circle.
    Text("$count", modifier.background(color, CircleShape).padding(horizontal = 6.dp), Color.White)
}

/** Lists the recorded transactions. */
@Composable
fun DebugLogsDialog(onDismiss: () -> Unit) {
    // Collection runs only while the lifecycle is at least STARTED, so a host without a resumed
    // owner sees no updates.
    val txs by Snoop.store.transactions.collectAsStateWithLifecycle()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onDismiss) { Text("Close") } },
        text = {
            LazyColumn { items(txs) { Text("${it.method} ${it.url} ${it.responseCode ?: it.status}") } }
        },
    )
}
