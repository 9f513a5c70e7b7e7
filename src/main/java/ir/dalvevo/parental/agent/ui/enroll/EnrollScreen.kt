/*
 * Collects the view model's enrollState and keeps the two text fields as remembered local state.
 * While loading, both fields and the button are disabled, and the mascot and button label change.
 * An error shows one message, and success calls onEnrolled. Editing either field also calls
 * resetEnrollState, and the button passes both field texts, unchanged, to viewModel.enroll.
 */
package ir.dalvevo.parental.agent.ui.enroll

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import ir.dalvevo.parental.agent.R
import ir.dalvevo.parental.agent.ui.AgentViewModel
import ir.dalvevo.parental.agent.ui.theme.ChunkyButton
import ir.dalvevo.parental.agent.ui.theme.GameBackground
import ir.dalvevo.parental.agent.ui.theme.GameColors
import ir.dalvevo.parental.agent.ui.theme.Mascot
import ir.dalvevo.parental.agent.ui.theme.MascotMood

/**
 * First run: the parent types the device secret (and, if needed, the server's address). Once the
 * server accepts it, [onEnrolled] hands on to the next screen.
 */
@Composable
fun EnrollScreen(viewModel: AgentViewModel, onEnrolled: () -> Unit) {
    // Every state the view model emits recomposes the screen.
    val state by viewModel.enrollState.collectAsState()
    // The secret starts empty and is never pre-filled from storage.
    var secret by remember { mutableStateOf("") }
    // The URL is seeded once from the view model. The field's text, edited or not, is what the
    // button passes on.
    var baseUrl by remember { mutableStateOf(viewModel.defaultBaseUrl()) }
    // Derived on each recomposition, it drives the enabled flags, the mascot's mood and the button
    // label together.
    val busy = state is AgentViewModel.EnrollUiState.Loading

    // LaunchedEffect(Unit) runs once while this branch stays composed, so later recompositions in
    // Success don't call onEnrolled again.
    if (state is AgentViewModel.EnrollUiState.Success) {
        LaunchedEffect(Unit) { onEnrolled() }
    }

    GameBackground {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            // The mascot turns excited only while the request is in flight.
            Mascot(mood = if (busy) MascotMood.Excited else MascotMood.Happy, size = 104.dp)
            Text(
                text = stringResource(R.string.enroll_title),
                color = GameColors.inkText,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            Text(
                text = stringResource(R.string.enroll_subtitle),
                color = GameColors.inkText.copy(alpha = 0.7f),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
            )
            // The input is masked, and singleLine keeps a newline out of the secret.
            OutlinedTextField(
                value = secret,
                onValueChange = { secret = it; viewModel.resetEnrollState() },
                label = { Text(stringResource(R.string.enroll_secret_label)) },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            )
            // Nothing on this screen checks the address, so a malformed one only fails once enroll
            // builds a client from it.
            OutlinedTextField(
                value = baseUrl,
                onValueChange = { baseUrl = it; viewModel.resetEnrollState() },
                label = { Text(stringResource(R.string.enroll_baseurl_label)) },
                singleLine = true,
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            )
            // The same message shows whatever made the attempt fail.
            if (state is AgentViewModel.EnrollUiState.Error) {
                Text(
                    text = stringResource(R.string.enroll_error),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The button is not disabled for an empty secret, so that is submitted like any other
            // value.
            ChunkyButton(
                text = stringResource(if (busy) R.string.enroll_loading else R.string.enroll_button),
                onClick = { viewModel.enroll(secret, baseUrl) },
                enabled = !busy,
            )
        }
    }
}
