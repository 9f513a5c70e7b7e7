/*
 * Shows the available profiles as a grid of tiles and runs profile selection through
 * AgentViewModel. Tapping a tile stores it as pending; an unprotected profile is selected right
 * away with a null password, while a protected one opens a password dialog that submits the typed
 * text. The view model's selectState then drives the screen: Loading locks the dialog, Error shows
 * a message, and Success reports the pending profile's id through onSelected. Cancelling the
 * dialog clears pending and calls switchProfile on the view model.
 */
package ir.dalvevo.parental.agent.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dalvevo.parental.agent.data.model.ProfileItem
import ir.dalvevo.parental.agent.data.model.ProfilesResponse
import ir.dalvevo.parental.agent.ui.AgentViewModel
import ir.dalvevo.parental.agent.ui.theme.GameBackground
import ir.dalvevo.parental.agent.ui.theme.GameColors
import ir.dalvevo.parental.agent.ui.theme.Mascot
import ir.dalvevo.parental.agent.ui.theme.MascotMood

/**
 * Profile chooser. Picking an unprotected profile selects it immediately;
 * a password-protected profile asks for its password first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    viewModel: AgentViewModel,
    profiles: ProfilesResponse,
    onSelected: (profileId: String) -> Unit,
) {
    // Every emission of selectState recomposes the screen, so the dialog's busy and error state
    // always follow the latest request.
    val selState by viewModel.selectState.collectAsState()
    // The last tapped profile stays here after the tap, so that a later Success can be traced back
    // to an id and the dialog knows which profile it belongs to.
    var pending by remember { mutableStateOf<ProfileItem?>(null) }
    // The typed password lives only in composition state and is never sent until the confirm
    // button is pressed.
    var password by remember { mutableStateOf("") }

    // Once the selection succeeds, hand the chosen profile id to the caller, once per state change
    // and only for a profile picked here.
    LaunchedEffect(selState) {
        // The profile is read when the effect runs, so the id reported is that of the most recent
        // tap; if pending is null, for example after a cancel, a Success reports nothing.
        if (selState is AgentViewModel.SelectUiState.Success) pending?.let { onSelected(it.id) }
    }

    GameBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            Mascot(mood = MascotMood.Excited, size = 104.dp, color = GameColors.grape)
            Text(
                text = "کی داره بازی می‌کنه؟",
                modifier = Modifier.padding(top = 8.dp),
                color = GameColors.inkText,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "پروفایلِ خودت رو انتخاب کن",
                color = GameColors.inkText.copy(alpha = 0.7f),
                fontSize = 15.sp,
            )
            Spacer(Modifier.height(20.dp))
            LazyVerticalGrid(
                columns = GridCells.Adaptive(140.dp),
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Keying by id keeps each tile's remembered click handler with its profile when
                // the list changes; LazyVerticalGrid requires these keys to be unique.
                itemsIndexed(profiles.profiles, key = { _, item -> item.id }) { index, item ->
                    val onClick = remember(item, viewModel) {
                        {
                            // Reset the password field for the newly chosen profile.
                            password = ""
                            // For a protected profile, this assignment is what makes the password
                            // dialog below appear on the next composition.
                            pending = item
                            // Unprotected profiles skip the dialog and are submitted at once with
                            // no password.
                            if (!item.hasPassword) viewModel.selectProfile(item.id, null)
                        }
                    }
                    // The colour comes from the tile's position, not from the profile, so
                    // reordering the list recolours the tiles.
                    ProfileTile(
                        item = item,
                        color = GameColors.forIndex(index),
                        onClick = onClick,
                    )
                }
            }
        }
    }

    // Copying the state into a local val lets the null check smart-cast, and gives the dialog's
    // lambdas a fixed non-null profile to submit.
    val protectedPending = pending
    if (protectedPending != null && protectedPending.hasPassword) {
        // Only an Error state yields a code; any other state hides the error text.
        val err = (selState as? AgentViewModel.SelectUiState.Error)?.code
        // While a request is in flight, the dialog cannot be dismissed, so pending cannot be
        // cleared before a Success arrives to be reported.
        val busy = selState is AgentViewModel.SelectUiState.Loading
        // A back press or an outside tap goes through onDismissRequest, which does the same as the
        // cancel button but is ignored while busy.
        AlertDialog(
            onDismissRequest = {
                if (!busy) { pending = null; viewModel.switchProfile() }
            },
            confirmButton = {
                TextButton(
                    enabled = !busy && password.isNotBlank(),
                    onClick = { viewModel.selectProfile(protectedPending.id, password) },
                ) { Text(if (busy) "…" else "ورود", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(enabled = !busy, onClick = { pending = null; viewModel.switchProfile() }) { Text("انصراف") }
            },
            title = { Text("رمزِ ${protectedPending.name} 🔒", fontWeight = FontWeight.Black) },
            text = {
                Column(horizontalAlignment = Alignment.Start) {
                    // The field is masked, and the confirm button stays disabled until it holds a
                    // non-blank value.
                    OutlinedTextField(
                        value = password,
                        onValueChange = { password = it },
                        label = { Text("رمز") },
                        visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
                        singleLine = true,
                    )
                    // The message stays visible while the state remains Error, even as the user
                    // retypes, until the next submit changes the state.
                    if (err != null) {
                        Spacer(Modifier.height(8.dp))
                        // Any error code containing WRONG gets the wrong-password message; every
                        // other code gets a generic retry message.
                        Text(
                            if (err.contains("WRONG")) "رمز اشتباهه، دوباره امتحان کن"
                            else "خطا، دوباره تلاش کن",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
        )
    }
}

/**
 * Draws one square-ish profile card with a drop shadow, a round avatar badge, the name, and a lock
 * mark for protected profiles, and calls onClick when the card is tapped.
 */
@Composable
private fun ProfileTile(item: ProfileItem, color: Color, onClick: () -> Unit) {
    // The shadow and the card share one shape so their rounded corners line up.
    val shape = RoundedCornerShape(28.dp)
    // A darker copy of the card, shifted down, sits behind it so the card
    // looks raised off the surface.
    Box(modifier = Modifier.fillMaxWidth().aspectRatio(0.92f), contentAlignment = Alignment.Center) {
        // With the same size as the card but 7 dp of top padding, this shadow shows only in the 7
        // dp strip below the card, which leaves that strip uncovered through its bottom padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.92f)
                .padding(top = 7.dp)
                .clip(shape)
                .background(Color.Black.copy(alpha = 0.18f)),
        )
        // The click handler comes after the clip so the touch ripple follows the rounded corners;
        // the inner padding comes after it so the whole card stays tappable.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.92f)
                .padding(bottom = 7.dp)
                .clip(shape)
                .background(color)
                .clickable(onClick = onClick)
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.9f)),
                contentAlignment = Alignment.Center,
            ) {
                // A null or blank avatar falls back to a default child emoji.
                Text(item.avatar?.takeIf { it.isNotBlank() } ?: "🧒", fontSize = 38.sp)
            }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(item.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Black)
                // The lock mark follows the same hasPassword flag that decides whether the
                // password dialog opens.
                if (item.hasPassword) {
                    Spacer(Modifier.size(4.dp))
                    Text("🔒", fontSize = 13.sp)
                }
            }
        }
    }
}
