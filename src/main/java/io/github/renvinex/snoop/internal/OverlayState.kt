/*
 * Holds overlay visibility, panel-open flag and bubble drag offset as Compose snapshot state,
 * which outlives any single composition.
 */
package io.github.renvinex.snoop.internal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset

/** The overlay's shared state, kept across compositions. */
object OverlayState {
    var visible by mutableStateOf(true)
    var panelOpen by mutableStateOf(false)
    var bubbleOffset by mutableStateOf(Offset.Zero)
}
