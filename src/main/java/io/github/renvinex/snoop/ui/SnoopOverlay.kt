/*
 * Draws a floating debug bubble over the screen, coloured and badged from the live transaction
 * list in Snoop.store. Its position, visibility and panel-open flag live in OverlayState, so they
 * outlast this composable; the local offset mirrors OverlayState.bubbleOffset and is written back
 * on every drag step. Either a tap or a very short drag sets panelOpen, which shows
 * DebugLogsDialog.
 */
package io.github.renvinex.snoop.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.github.renvinex.snoop.Snoop
import io.github.renvinex.snoop.internal.OverlayState
import io.github.renvinex.snoop.model.TransactionStatus
import kotlin.math.abs
import kotlin.math.roundToInt

/** A draggable debug bubble with a transaction count badge. Tap opens the log dialog. */
@Composable
fun SnoopOverlay() {
    // When the overlay is hidden, nothing is composed, including the dialog, even if panelOpen is
    // still true.
    if (!OverlayState.visible) return
    val txs by Snoop.store.transactions.collectAsStateWithLifecycle()
    val count = txs.size
    // The checks run in priority order: one failed transaction makes the badge the error colour,
    // even when others are pending.
    val badgeColor = when {
        txs.any { it.isError() } -> NcColors.err
        txs.any { it.status == TransactionStatus.PENDING } -> NcColors.pending
        else -> NcColors.ok
    }

    // The offset is seeded once from OverlayState, so a bubble that is recomposed or re-entered
    // reappears where it was last dragged.
    var offset by remember { mutableStateOf(OverlayState.bubbleOffset) }
    // Accumulates finger travel for the current gesture; a drag moves the bubble, a short drag opens the panel.
    var travel by remember { mutableStateOf(0f) }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The offset is applied after the TopEnd alignment and padding, so an offset of (0, 0)
        // places the bubble 40dp from the top and 12dp from the right edge.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 40.dp, end = 12.dp)
                .offset { IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) },
            contentAlignment = Alignment.TopStart,
        ) {
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .shadow(8.dp, CircleShape)
                    .background(NcColors.bubble, CircleShape)
                    .border(2.dp, Color.White, CircleShape)
                    // Drag to move; a drag shorter than 10px still opens the panel.
                    .pointerInput(Unit) {
                        // Travel adds absolute x and y deltas. For example, moves of (3, -2) and
                        // then (4, 0) give 5 + 4 = 9, which is under 10, so the panel opens; one
                        // more pixel of movement would only move the bubble.
                        detectDragGestures(
                            onDragStart = { travel = 0f },
                            onDragEnd = { if (travel < 10f) OverlayState.panelOpen = true },
                            onDrag = { change, delta ->
                                change.consume()
                                offset += delta
                                OverlayState.bubbleOffset = offset
                                travel += abs(delta.x) + abs(delta.y)
                            },
                        )
                    }
                    .pointerInput(Unit) { detectTapGestures(onTap = { OverlayState.panelOpen = true }) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.BugReport,
                    contentDescription = "Snoop",
                    tint = Color.White,
                    modifier = Modifier.size(26.dp),
                )
            }
            // The badge is offset 4dp right and 4dp up, so it overhangs the bubble's top-right
            // corner.
            if (count > 0) {
                NcBadge(count, badgeColor, modifier = Modifier.align(Alignment.TopEnd).offset(x = 4.dp, y = (-4).dp))
            }
        }
    }

    // The dialog's dismiss callback clears the shared flag, and that closes it on the next
    // recomposition.
    if (OverlayState.panelOpen) {
        DebugLogsDialog(onDismiss = { OverlayState.panelOpen = false })
    }
}
