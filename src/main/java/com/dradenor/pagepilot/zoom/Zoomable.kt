/*
 * Adds pinch zoom, panning and tap detection to a page. ZoomState holds scale and offset as
 * Compose state. The first pointer handler updates that state, a second one reports single and
 * double taps, and the graphics layer reads the state back when drawing, so a zoom changes only
 * the layer.
 */
package com.dradenor.pagepilot.zoom

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput

/** Scale and pan of a zoomed page; one state can serve every page. */
class ZoomState {
    var scale by mutableFloatStateOf(1f)
    /**
     * Translation in pixels; zoomable bounds it so that the scaled page always covers its own box.
     */
    var offset by mutableStateOf(Offset.Zero)
}

@Composable
fun rememberZoomState(): ZoomState = remember { ZoomState() }

/**
 * Pinch zooms (1x to 5x) and a drag pans while zoomed. Taps are not consumed, so a parent's
 * clickable still sees them; at scale 1 a one-finger drag is left to the parent (a pager).
 */
fun Modifier.zoomable(zoomState: ZoomState, onTap: () -> Unit = {}, onDoubleTap: () -> Unit = {}): Modifier =
    pointerInput(zoomState) {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            do {
                val event = awaitPointerEvent()
                if (event.changes.size > 1 || zoomState.scale > 1f) {
                    val zoom = event.calculateZoom()
                    val pan = event.calculatePan()
                    val scale = (zoomState.scale * zoom).coerceIn(1f, MAX_SCALE)
                    // The layer scales around its centre, so each side may overflow by half the
                    // growth: a 1000 px wide page at scale 2 may move 500 px either way, and at
                    // scale 1 the bound is 0, which snaps the offset back.
                    val maxX = size.width * (scale - 1) / 2
                    val maxY = size.height * (scale - 1) / 2
                    val moved = zoomState.offset + pan
                    zoomState.scale = scale
                    zoomState.offset = Offset(moved.x.coerceIn(-maxX, maxX), moved.y.coerceIn(-maxY, maxY))
                    // Only real movement is consumed, so a still press stays free for the tap
                    // detector and for a parent's clickable.
                    if (zoom != 1f || pan != Offset.Zero) event.changes.forEach { it.consume() }
                }
            } while (event.changes.any { it.pressed })
        }
    }.pointerInput(zoomState) {
        awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            // A press whose up is consumed, as after a pinch or pan, counts as no tap.
            if (waitForUpOrCancellation() == null) return@awaitEachGesture
            val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) {
                awaitFirstDown(requireUnconsumed = false)
            }
            // A single tap is reported only after the double-tap timeout passes with no second
            // press.
            if (second == null) {
                onTap()
            } else if (waitForUpOrCancellation() != null) {
                onDoubleTap()
            }
        }
    }.graphicsLayer {
        scaleX = zoomState.scale
        scaleY = zoomState.scale
        translationX = zoomState.offset.x
        translationY = zoomState.offset.y
    }

private const val MAX_SCALE = 5f
