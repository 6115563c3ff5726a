/*
 * Drives the overlay through OverlayState and the shared store. Each test runs inside overlay(),
 * which resets OverlayState, because the object keeps its values between tests in one JVM. It also
 * hosts SnoopOverlay under a resumed lifecycle owner so lifecycle-aware collection runs. The store
 * is never cleared, so badge counts build up across tests in a JVM.
 */
@file:OptIn(ExperimentalTestApi::class)

package io.github.renvinex.snoop

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.*
import androidx.compose.ui.test.*
import androidx.compose.ui.unit.dp
import androidx.lifecycle.*
import androidx.lifecycle.compose.LocalLifecycleOwner
import io.github.renvinex.snoop.internal.OverlayState
import io.github.renvinex.snoop.model.Transaction
import io.github.renvinex.snoop.model.TransactionStatus.*
import io.github.renvinex.snoop.ui.*
import org.junit.Assert.*
import org.junit.Test

/** The overlay in a resumed lifecycle, as a window gives it. */
private fun overlay(test: ComposeUiTest.() -> Unit) = runComposeUiTest {
    OverlayState.run { visible = true; panelOpen = false; bubbleOffset = Offset.Zero }
    val owner = object : LifecycleOwner {
        // createUnsafe skips the main-thread check, so the test thread can set RESUMED directly.
        override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    }
    setContent { CompositionLocalProvider(LocalLifecycleOwner provides owner) { SnoopOverlay() } }
    test()
}

private fun ComposeUiTest.record(tx: Transaction, color: Color? = null) {
    Snoop.store.record(tx)
    // The badge is looked up by the store's total size, so the expected text includes every
    // earlier record in this JVM.
    val badge = onNodeWithText("${Snoop.store.transactions.value.size}").assertExists()
    // Samples the pixel at the horizontal centre, one row from the top, expecting the pill
    // background rather than the white digits.
    if (color != null) badge.captureToImage().toPixelMap().run { assertEquals(color, get(width / 2, 1)) }
}

private val ComposeUiTest.bubble get() = onNodeWithContentDescription("Snoop")

class SnoopOverlayTest {
    @Test
    fun recordedFailureShowsRedCountOnTopEndBubble() = overlay {
        bubble.assertPositionInRootIsEqualTo(975.dp, 51.dp)
        record(Transaction("GET", "u2", FAILED), NcColors.err)
        assertEquals("u2", Snoop.store.transactions.value.last().url)
    }

    @Test
    fun dragMovesBubbleWhichComesBack() = overlay {
        bubble.performTouchInput { swipe(center, center + Offset(-200f, 100f)) }
        val at = OverlayState.bubbleOffset
        assertTrue(at.x < -150 && at.y > 50 && !OverlayState.panelOpen)
        OverlayState.visible = false
        waitForIdle()
        OverlayState.visible = true
        // After hiding and reshowing, the bubble is expected at the start position shifted by the
        // stored offset, with the offset's raw values added as dp.
        bubble.assertPositionInRootIsEqualTo((975 + at.x).dp, (51 + at.y).dp)
    }

    @Test
    fun tapOrShortDragOpens() = overlay {
        bubble.performClick()
        onNodeWithText("Close").assertExists()
        OverlayState.panelOpen = false
        // A move just past touch slop is still expected to open the panel, the same as a tap.
        bubble.performTouchInput { swipe(center, center + Offset(viewConfiguration.touchSlop + 5, 0f)) }
        assertTrue(OverlayState.panelOpen)
    }

    @Test
    fun hiddenShowsNothing() = overlay {
        OverlayState.panelOpen = true
        OverlayState.visible = false
        bubble.assertDoesNotExist()
        onNodeWithText("Close").assertDoesNotExist()
    }

    @Test
    fun dialogListsRowsAndCloses() = overlay {
        record(Transaction("GET", "u3", COMPLETED, 200))
        record(Transaction("PUT", "u4", PENDING))
        OverlayState.panelOpen = true
        onNodeWithText("GET u3 200").assertExists()
        onNodeWithText("PUT u4 PENDING").assertExists()
        onNodeWithText("Close").performClick()
        assertFalse(OverlayState.panelOpen)
    }
}

/** In a JVM of its own (forkMode), so the store starts empty. */
class BadgeColourTest {
    @Test
    fun errorBeatsPendingBeatsOk() = overlay {
        onNodeWithText("0").assertDoesNotExist()
        record(Transaction("GET", "u1", COMPLETED, 200), NcColors.ok)
        record(Transaction("GET", "u2", PENDING), NcColors.pending)
        record(Transaction("GET", "u3", COMPLETED, 404), NcColors.err)
    }
}
