/*
 * Holds one composable lambda, built once as an object field and reused, that draws a bold label
 * inside a row scope such as a button's content slot.
 */
package ir.dalvevo.parental.agent.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal object ComposableSingletonsStatusScreenKt {
    // Bold "switch profile" label for a text button.
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            "\u062a\u0639\u0648\u06cc\u0636 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644",
            fontWeight = FontWeight.Bold,
        )
    }
}
