/*
 * Draws one AdSpec as a tappable row and reports its lifecycle through the three callbacks. The
 * impression fires when a creative is first composed, the click on any tap of the row, and dismiss
 * from the close button. What the callbacks do is up to the caller. The card opens the ad's link
 * itself, but it does not hide itself on dismiss.
 */
package ir.dalvevo.parental.agent.data.ads

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.dalvevo.parental.agent.ui.theme.GameColors

/**
 * An inline ad card: the ad's title, body and call to action, those that are set, and a dismiss
 * control when the ad allows it. Each ad it shows is reported as an impression once.
 */
@Composable
fun BannerView(ad: AdSpec, onImpression: () -> Unit, onClick: () -> Unit, onDismiss: () -> Unit) {
    val context = LocalContext.current
    // The effect is keyed on creativeId. Recompositions with the same creative don't report again,
    // but a new creative in the same slot does.
    LaunchedEffect(ad.creativeId) { onImpression() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(GameColors.cream)
            .clickable {
                // The click is reported before the link is tried, so it counts even when there is
                // no ctaUrl or nothing can open it.
                onClick()
                ad.ctaUrl?.let { url ->
                    runCatching {
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                }
            }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Takes the remaining width, so the dismiss button keeps its own size at the row's end.
        Column(Modifier.weight(1f)) {
            ad.title?.let { Text(it, color = GameColors.inkText, fontSize = 16.sp, fontWeight = FontWeight.Black) }
            ad.body?.let { Text(it, color = GameColors.inkText.copy(alpha = 0.7f), fontSize = 14.sp) }
            ad.ctaText?.let { Text(it, color = GameColors.grape, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
        }
        // Ads that are not dismissible get no close control at all.
        if (ad.dismissible) {
            TextButton(onClick = onDismiss) { Text("✕", color = GameColors.inkText) }
        }
    }
}
