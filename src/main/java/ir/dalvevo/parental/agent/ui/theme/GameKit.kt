/*
 * Paints the app's game-style visuals with Compose: a gradient backdrop with faint circles behind
 * any content, a bobbing cartoon mascot, and a raised two-layer button. Mascot animates a vertical
 * offset and hands each frame to drawMascot, which lays out every shape as fractions of the canvas
 * size, so the drawing scales with the size parameter. Only the eyes and mouth depend on the mood.
 * ChunkyButton and the mascot body both darken a color through lerpTo.
 */
package ir.dalvevo.parental.agent.ui.theme

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Chunky, game-like building blocks: a cartoon mascot drawn with Canvas (one
 * drawing, every mood), a chunky button, and ambient background dust.
 */

@Composable
fun GameBackground(
    modifier: Modifier = Modifier,
    dark: Boolean = false,
    content: @Composable BoxScope.() -> Unit,
) {
    val gradient = if (dark) Brush.verticalGradient(listOf(GameColors.nightTop, GameColors.nightBottom))
    else Brush.verticalGradient(listOf(Color(0xFFFFE6F2), Color(0xFFE8E1FF), Color(0xFFDFF6FF)))
    // The Box draws the gradient first, then the Canvas, then content, so the circles always sit
    // behind the caller's children.
    Box(modifier.fillMaxSize().background(gradient)) {
        // Soft ambient bubbles, the calm "dust" behind the content.
        val dust = Color.White.copy(alpha = if (dark) 0.05f else 0.35f)
        Canvas(Modifier.fillMaxSize()) {
            // Radii scale with the shorter side and centers with each axis, so the circles stay
            // round on any aspect ratio; on a 400x800 screen this first one has radius 112
            // centered at (48, 128).
            drawCircle(dust, size.minDimension * 0.28f, Offset(size.width * 0.12f, size.height * 0.16f))
            drawCircle(dust, size.minDimension * 0.18f, Offset(size.width * 0.88f, size.height * 0.30f))
            drawCircle(dust, size.minDimension * 0.22f, Offset(size.width * 0.80f, size.height * 0.85f))
            drawCircle(dust, size.minDimension * 0.14f, Offset(size.width * 0.20f, size.height * 0.78f))
        }
        content()
    }
}

/** One mascot, many moods: the mood changes the face, never the character. */
@Composable
fun Mascot(
    mood: MascotMood,
    modifier: Modifier = Modifier,
    size: Dp = 132.dp,
    color: Color = GameColors.grape,
) {
    val t = rememberInfiniteTransition(label = "mascot")
    // Swings from -6 to 6 over 1400 ms and back, a 2800 ms cycle. graphicsLayer applies it as
    // translationY in pixels, so only the layer moves and the drawing is not recomputed.
    val bob by t.animateFloat(
        -6f,
        6f,
        infiniteRepeatable(tween(1400), RepeatMode.Reverse),
        label = "bob",
    )
    Canvas(modifier.size(size).graphicsLayer { translationY = bob }) {
        drawMascot(mood, color)
    }
}

/**
 * All coordinates derive from the canvas size. For a 132x132 canvas, headTop is 21.12, headH
 * 97.68, headW 108.24 and headLeft 11.88, which centers the head horizontally.
 */
private fun DrawScope.drawMascot(mood: MascotMood, color: Color) {
    val w = size.width
    val h = size.height
    val headTop = h * 0.16f
    val headH = h * 0.74f
    val headW = w * 0.82f
    val headLeft = (w - headW) / 2f

    // Ground shadow, then the squishy rounded body.
    drawOval(
        color = Color.Black.copy(alpha = 0.12f),
        topLeft = Offset(headLeft + w * 0.06f, headTop + headH * 0.92f),
        size = androidx.compose.ui.geometry.Size(headW * 0.78f, h * 0.10f),
    )
    // The gradient runs exactly over the head's height, from the base color to an 18% darker
    // shade. A corner radius of 42% of the width makes the body nearly a pill.
    drawRoundRect(
        brush = Brush.verticalGradient(listOf(color, color.lerpTo(Color.Black, 0.18f)), startY = headTop, endY = headTop + headH),
        topLeft = Offset(headLeft, headTop),
        size = androidx.compose.ui.geometry.Size(headW, headH),
        cornerRadius = CornerRadius(headW * 0.42f),
    )
    // Two stub ears on top.
    val earY = headTop - h * 0.02f
    // The ears sit slightly above headTop, and each is drawn after the body, so its lower half
    // overlaps the head in the same color.
    drawCircle(color, w * 0.06f, Offset(headLeft + headW * 0.26f, earY))
    drawCircle(color, w * 0.06f, Offset(headLeft + headW * 0.74f, earY))

    // Rosy cheeks, always.
    val cheek = GameColors.bubblegum.copy(alpha = 0.55f)
    val cheekY = headTop + headH * 0.52f
    drawCircle(cheek, w * 0.07f, Offset(headLeft + headW * 0.22f, cheekY))
    drawCircle(cheek, w * 0.07f, Offset(headLeft + headW * 0.78f, cheekY))

    // Eyes: personality lives here.
    val eyeY = headTop + headH * 0.40f
    val leftEye = headLeft + headW * 0.36f
    val rightEye = headLeft + headW * 0.64f
    val eye = w * 0.075f
    // Sleepy and Locked have their own eyes, and every other mood shares the open eyes with pupils
    // and highlights.
    when (mood) {
        MascotMood.Sleepy -> {
            val arc = Stroke(width = w * 0.022f)
            // Angles start at 3 o'clock and sweep clockwise with y pointing down, so 200 to 340
            // degrees traces the upper part of the circle, a closed, arched eyelid.
            drawArc(Color.White, 200f, 140f, false, Offset(leftEye - eye, eyeY - eye), androidx.compose.ui.geometry.Size(eye * 2, eye * 2), style = arc)
            drawArc(Color.White, 200f, 140f, false, Offset(rightEye - eye, eyeY - eye), androidx.compose.ui.geometry.Size(eye * 2, eye * 2), style = arc)
        }
        MascotMood.Locked -> {
            // Hollow ring eyes.
            val ring = Stroke(width = w * 0.022f)
            drawCircle(Color.White, eye * 0.8f, Offset(leftEye, eyeY), style = ring)
            drawCircle(Color.White, eye * 0.8f, Offset(rightEye, eyeY), style = ring)
        }
        else -> {
            drawCircle(Color.White, eye, Offset(leftEye, eyeY))
            drawCircle(Color.White, eye, Offset(rightEye, eyeY))
            val pupil = eye * 0.5f
            // Pupils sit slightly below the eye center, and the small white highlight is drawn
            // after them, offset up and right, so it shows on top.
            drawCircle(GameColors.inkText, pupil, Offset(leftEye, eyeY + eye * 0.1f))
            drawCircle(GameColors.inkText, pupil, Offset(rightEye, eyeY + eye * 0.1f))
            drawCircle(Color.White, eye * 0.18f, Offset(leftEye + eye * 0.25f, eyeY - eye * 0.2f))
            drawCircle(Color.White, eye * 0.18f, Offset(rightEye + eye * 0.25f, eyeY - eye * 0.2f))
        }
    }

    // Mouth.
    val mouthY = headTop + headH * 0.62f
    val mouthW = headW * 0.3f
    when (mood) {
        MascotMood.Sleepy -> drawCircle(Color.White.copy(alpha = 0.85f), w * 0.03f, Offset(headLeft + headW * 0.5f, mouthY))
        MascotMood.Locked -> drawLine(Color.White, Offset(headLeft + headW * 0.42f, mouthY), Offset(headLeft + headW * 0.58f, mouthY), strokeWidth = w * 0.025f)
        // useCenter true with a 0 to 180 degree sweep fills the lower half of the oval, giving an
        // open grin, while the default mood strokes only a 10 to 170 degree arc as a thin smile.
        MascotMood.Excited -> drawArc(Color.White, 0f, 180f, true, Offset(headLeft + headW * 0.5f - mouthW / 2, mouthY - mouthW * 0.2f), androidx.compose.ui.geometry.Size(mouthW, mouthW * 0.7f))
        else -> drawArc(Color.White, 10f, 160f, false, Offset(headLeft + headW * 0.5f - mouthW / 2, mouthY - mouthW * 0.35f), androidx.compose.ui.geometry.Size(mouthW, mouthW * 0.7f), style = Stroke(width = w * 0.028f))
    }
}

/**
 * This is a per-channel linear blend, with alpha always set to 1 whatever either color's alpha is.
 * For example, red 0.5 blended toward black at t = 0.18 becomes 0.5 + (0 - 0.5) * 0.18 = 0.41.
 */
private fun Color.lerpTo(other: Color, t: Float) = Color(
    red = red + (other.red - red) * t,
    green = green + (other.green - green) * t,
    blue = blue + (other.blue - blue) * t,
    alpha = 1f,
)

/** A chunky 3D-ish button with a bottom shadow lip. */
@Composable
fun ChunkyButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = GameColors.sunny,
    textColor: Color = GameColors.inkText,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(22.dp)
    // The outer Box takes its size from the face Box, and the lip uses matchParentSize so it
    // copies that size without changing it.
    Box(modifier, contentAlignment = Alignment.Center) {
        // The lip underneath (the "depth" of a physical block).
        Box(
            Modifier.matchParentSize().offset(y = 6.dp)
                .clip(shape).background((if (enabled) color else color.copy(alpha = 0.5f)).lerpTo(Color.Black, 0.22f)),
        )
        // Declared after the lip, so it draws on top. Clipping before background and clickable
        // keeps the fill and the press ripple inside the rounded shape. Padding after clickable
        // makes the padded area tappable.
        Box(
            Modifier
                .clip(shape)
                .background(if (enabled) color else color.copy(alpha = 0.5f))
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = 28.dp, vertical = 16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(text, color = textColor, fontWeight = FontWeight.Black)
        }
    }
}
