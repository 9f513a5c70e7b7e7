/*
 * Defines fixed light and dark Material 3 colour schemes from a small private palette, plus a
 * theme wrapper that picks one by a dark-mode flag, which defaults to the system setting.
 */
package ir.dalvevo.parental.agent.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Indigo = Color(0xFF4F6DF5)
private val IndigoDark = Color(0xFF2E45B8)
private val Teal = Color(0xFF1FB6A6)
private val Ink = Color(0xFF101418)
private val Cloud = Color(0xFFF5F7FB)

private val LightColors: ColorScheme = lightColorScheme(
    primary = Indigo,
    secondary = Teal,
    background = Cloud,
    surface = Color.White,
)

private val DarkColors: ColorScheme = darkColorScheme(
    primary = Indigo,
    secondary = Teal,
    background = Ink,
    surface = Color(0xFF1A1F26),
)

@Composable
fun ParentalAgentTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Typography is taken from the enclosing MaterialTheme, so only the colours change here.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = MaterialTheme.typography,
        content = content,
    )
}
