package ir.dalvevo.parental.agent.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Playful palette: saturated tile colours, a night gradient pair, and
 * cream/ink colours for surfaces and text.
 */
object GameColors {
    /**
     * tilePalette puts sunny after sky, so palette order differs from declaration order.
     * forIndex(-1) gives coral because (-1 % 6 + 6) % 6 = 5.
     */
    val grape = Color(0xFF7C5CFC)
    val bubblegum = Color(0xFFFF6FB5)
    val sunny = Color(0xFFFFC44D)
    val mint = Color(0xFF34E1C4)
    val sky = Color(0xFF4DA8FF)
    val coral = Color(0xFFFF7A5C)

    val nightTop = Color(0xFF2A1B4D)
    val nightBottom = Color(0xFF160E2E)

    val cream = Color(0xFFFFF7ED)
    val inkText = Color(0xFF241B3A)

    /** Six-colour rotation. */
    val tilePalette = listOf(grape, bubblegum, mint, sky, sunny, coral)

    // Wraps any index, including negative ones, into the palette.
    fun forIndex(index: Int): Color =
        tilePalette[((index % tilePalette.size) + tilePalette.size) % tilePalette.size]
}
