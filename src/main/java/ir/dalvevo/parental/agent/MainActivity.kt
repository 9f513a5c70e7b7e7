/*
 * Hosts the agent's Compose UI and picks the screen from two pieces of state: whether the device
 * is enrolled, and the profiles the view model loads. The activity wraps its base context through
 * LocaleSupport, then renders AgentApp inside the theme. AgentApp keeps enrolled and activeChildId
 * as remembered local state seeded from the view model. The screens change that state through
 * their callbacks, and the view model does not push changes back into it.
 */
package ir.dalvevo.parental.agent

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import ir.dalvevo.parental.agent.ui.AgentViewModel
import ir.dalvevo.parental.agent.ui.enroll.EnrollScreen
import ir.dalvevo.parental.agent.ui.profile.ProfileScreen
import ir.dalvevo.parental.agent.ui.status.StatusScreen
import ir.dalvevo.parental.agent.ui.theme.GameBackground
import ir.dalvevo.parental.agent.ui.theme.ParentalAgentTheme
import ir.dalvevo.parental.agent.util.LocaleSupport

/** The agent's one screen: enrollment first, then the profile chooser on a shared device, then status. */
class MainActivity : ComponentActivity() {

    /**
     * This runs before onCreate, so the wrapped context is the one the activity's resources and
     * strings resolve against.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleSupport.wrap(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ParentalAgentTheme {
                AgentApp(viewModel())
            }
        }
    }
}

@Composable
private fun AgentApp(viewModel: AgentViewModel) {
    // This is read once and then kept by remember. Only EnrollScreen's onEnrolled callback sets it
    // to true after that.
    var enrolled by remember { mutableStateOf(viewModel.isEnrolled()) }
    if (!enrolled) {
        EnrollScreen(viewModel, onEnrolled = { enrolled = true })
        return
    }
    // It is keyed on Unit, so profiles load once after the enrolled branch is first composed, not
    // on every recomposition.
    LaunchedEffect(Unit) { viewModel.loadProfiles() }
    val profiles by viewModel.profiles.collectAsState()
    var activeChildId by remember { mutableStateOf(viewModel.activeChildId()) }
    val loaded = profiles
    when {
        // While profiles is still null, only the background is drawn.
        loaded == null -> GameBackground {}
        // A device that is not shared goes straight to status, with no profile chooser and no
        // switch callback.
        !loaded.shared -> StatusScreen(viewModel)
        // A shared device with no active child gets the chooser, and picking a child sets
        // activeChildId, which moves to the else branch. Switching profile there clears it, which
        // brings the chooser back.
        activeChildId == null -> ProfileScreen(viewModel, loaded, onSelected = { activeChildId = it })
        else -> StatusScreen(viewModel, onSwitchProfile = {
            viewModel.switchProfile()
            activeChildId = null
        })
    }
}
