/*
 * Shows the kid-facing status screen: remaining screen time, a mascot whose mood follows the sync
 * state, a service indicator and one ad banner. StatusScreen reads the view model's sync state and
 * names, then passes the state down to RemainingCard, which picks the paused, blocked, countdown
 * or syncing text. AdSlot asks the view model to load ads once, shows one of them, and sends
 * impression, click and dismiss events back through reportAd. formatHms turns a second count into
 * clock text.
 */
package ir.dalvevo.parental.agent.ui.status

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dalvevo.parental.agent.R
import ir.dalvevo.parental.agent.data.ads.AdEventTypes
import ir.dalvevo.parental.agent.data.ads.BannerView
import ir.dalvevo.parental.agent.data.model.SyncState
import ir.dalvevo.parental.agent.ui.AgentViewModel
import ir.dalvevo.parental.agent.ui.theme.GameBackground
import ir.dalvevo.parental.agent.ui.theme.GameColors
import ir.dalvevo.parental.agent.ui.theme.Mascot
import ir.dalvevo.parental.agent.ui.theme.MascotMood

import java.util.Locale

/**
 * Kid-facing status screen showing how much screen time remains for the
 * currently active kid.
 *
 * The heading shows the active kid's name, falling back to the device's
 * child name. An optional button lets the caller switch profiles.
 *
 * If time is paused by the parent, says so instead of a countdown.
 */
@Composable
fun StatusScreen(
    viewModel: AgentViewModel,
    onSwitchProfile: (() -> Unit)? = null,
) {
    // The screen recomposes each time syncState emits, and nothing here ticks on its own, so the
    // countdown only changes as often as new states arrive.
    val state by viewModel.syncState.collectAsState()
    // If both names are null, the heading falls back to the unknown-child string.
    val displayName = viewModel.activeChildName() ?: viewModel.childName()

    // Mascot mood: sleepy when paused or blocked, locked when less than
    // five minutes remain, otherwise happy.
    val mascotMood = when {
        // The paused and blocked checks come first, so a low count while paused still shows
        // Sleepy. A null count becomes Long.MAX_VALUE and is never Locked. For example, 299
        // seconds gives Locked and 300 gives Happy.
        state.paused || state.shouldBlock -> MascotMood.Sleepy
        (state.remainingSeconds ?: Long.MAX_VALUE) < 5 * 60 -> MascotMood.Locked
        else -> MascotMood.Happy
    }

    GameBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header with optional switch-profile button.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = displayName ?: stringResource(R.string.status_unknown_child),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    color = GameColors.inkText
                )
                // With the default null callback, no button is drawn and the name sits alone in
                // the row.
                if (onSwitchProfile != null) {
                    TextButton(onClick = onSwitchProfile) {
                        Text("👤 ${stringResource(R.string.status_switch_kid)}")
                    }
                }
            }

            Mascot(
                mood = mascotMood,
                size = 120.dp,
                color = GameColors.grape
            )

            RemainingCard(state)

            ServiceRunningRow()

            // Advertising banner at the bottom of the column.
            Spacer(Modifier.height(4.dp))
            // AdSlot may draw nothing when no ad is available or the ad was dismissed, but the
            // spacer above is still laid out.
            AdSlot(viewModel)
        }
    }
}

/**
 * Advertising surface — loads ads and shows the first inline banner, or the
 * first ad of any kind if there is no inline banner.
 */
@Composable
private fun AdSlot(viewModel: AgentViewModel) {
    // The list starts from the flow's current value and recomposes the slot when loadAds updates
    // it.
    val ads by viewModel.ads.collectAsState()
    // Creative the user dismissed; it stays hidden while it is the chosen ad.
    val (dismissedCreativeId, setDismissedCreativeId) = remember { mutableStateOf<String?>(null) }
    // The Unit key runs this once each time the slot enters composition, not on recomposition. A
    // language change while the slot is shown does not reload ads.
    LaunchedEffect(Unit) {
        // Use the device's language family so banners match the UI language.
        val lang = if (Locale.getDefault().language.startsWith("fa")) "fa" else "en"
        viewModel.loadAds(lang)
    }
    // For example, [POPUP a, INLINE_BANNER b] picks b, while [POPUP a] picks a. An empty list
    // returns before anything is drawn.
    val ad = (ads.firstOrNull { it.displayMode == "INLINE_BANNER" } ?: ads.firstOrNull())
        ?: return
    // The dismissal lives in remember, so it is lost when the slot leaves composition. If a
    // different creative becomes first, it is shown again.
    if (ad.creativeId == dismissedCreativeId) return
    BannerView(
        ad = ad,
        onImpression = { viewModel.reportAd(ad, AdEventTypes.IMPRESSION) },
        onClick = { viewModel.reportAd(ad, AdEventTypes.CLICK) },
        onDismiss = {
            viewModel.reportAd(ad, AdEventTypes.DISMISS)
            setDismissedCreativeId(ad.creativeId)
        }
    )
}

/**
 * Draws the large remaining-time card from a single SyncState snapshot.
 */
@Composable
private fun RemainingCard(state: SyncState) {
    val shape = RoundedCornerShape(28.dp)
    // Box stacks both layers in the same place. The opposing 7dp top and bottom paddings shift
    // them against each other, and the dark layer keeps a fixed 150dp height whatever the card's
    // content height.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Flatter "neumorphism" via a dark offset layer + white fill.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 7.dp)
                .clip(shape)
                .background(Color.Black.copy(alpha = 0.12f))
                .height(150.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 7.dp)
                .clip(shape)
                .background(Color.White)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.status_remaining_label),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = GameColors.inkText.copy(alpha = 0.6f)
            )
            Spacer(Modifier.height(8.dp))

            val remaining = state.remainingSeconds
            // Paused wins over blocked, which wins over the count. So a paused state with 90
            // seconds left shows the paused text, and a null count with neither flag set shows the
            // syncing text.
            val display = when {
                state.paused -> stringResource(R.string.status_paused)
                state.shouldBlock -> stringResource(R.string.status_blocked)
                remaining != null -> formatHms(remaining)
                else -> stringResource(R.string.status_syncing)
            }
            Text(
                text = display,
                fontSize = 46.sp,
                fontWeight = FontWeight.Black,
                color = GameColors.grape
            )
        }
    }
}

/**
 * Always shows the green dot and the service-on text; it reads no state.
 */
@Composable
private fun ServiceRunningRow() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(
            modifier = Modifier
                .size(12.dp)
                .clip(CircleShape)
                .background(GameColors.mint)
        )
        Text(
            text = stringResource(R.string.status_service_on),
            fontSize = 14.sp,
            color = GameColors.inkText.copy(alpha = 0.7f)
        )
    }
}

internal fun formatHms(totalSeconds: Long): String {
    // A negative input is clamped, so -5 formats as 00:00.
    val s = totalSeconds.coerceAtLeast(0)
    val hours = s / 3600
    val minutes = (s % 3600) / 60
    val seconds = s % 60
    // Hours appear only when at least one is left. For example, 3725 gives 1:02:05 and 125 gives
    // 02:05. String.format uses the default locale, so digit shapes follow that locale.
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%02d:%02d", minutes, seconds)
    }
}
