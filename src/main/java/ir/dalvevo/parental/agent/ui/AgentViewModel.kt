/*
 * Backs the agent's screens by turning calls into the shared repository into state flows the UI
 * can observe. Each action launches a coroutine in the view model scope, calls one repository
 * method and writes the outcome into a flow. Enrollment and profile selection each move a small
 * state machine from Idle to Loading to Success or Error, and start the enforcement service on
 * success. Sync state mirrors the repository, while ads and profiles hold the latest fetch result.
 */
package ir.dalvevo.parental.agent.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import ir.dalvevo.parental.agent.data.AgentRepository
import ir.dalvevo.parental.agent.data.ads.AdSpec
import ir.dalvevo.parental.agent.data.api.ApiClientFactory
import ir.dalvevo.parental.agent.data.model.ProfilesResponse
import ir.dalvevo.parental.agent.data.model.SyncState
import ir.dalvevo.parental.agent.service.EnforcementService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AgentViewModel(app: Application) : AndroidViewModel(app) {
  private val repo = AgentRepository.get(app)

  /**
   * Shared eagerly and seeded with the repository's current value, so a collector gets a state at
   * once, even before any fetch finishes.
   */
  val syncState: StateFlow<SyncState> = repo.state
    .stateIn(viewModelScope, SharingStarted.Eagerly, repo.state.value)

  private val _enrollState = MutableStateFlow<EnrollUiState>(EnrollUiState.Idle)
  val enrollState: StateFlow<EnrollUiState> = _enrollState.asStateFlow()

  private val _ads = MutableStateFlow<List<AdSpec>>(emptyList())
  val ads: StateFlow<List<AdSpec>> = _ads.asStateFlow()

  private val _profiles = MutableStateFlow<ProfilesResponse?>(null)
  val profiles: StateFlow<ProfilesResponse?> = _profiles.asStateFlow()

  private val _selectState = MutableStateFlow<SelectUiState>(SelectUiState.Idle)
  val selectState: StateFlow<SelectUiState> = _selectState.asStateFlow()

  fun loadAds(locale: String) {
    viewModelScope.launch {
      // Whatever fetchAds returns replaces the previous list as a whole.
      _ads.value = repo.fetchAds(locale)
    }
  }

  fun reportAd(ad: AdSpec, type: String) {
    viewModelScope.launch {
      repo.reportAdEvent(ad, type)
    }
  }

  fun isEnrolled(): Boolean = repo.isEnrolled()
  fun childName(): String? = repo.childName()

  fun loadProfiles() {
    viewModelScope.launch {
      val result = repo.fetchProfiles()
      // On failure fall back to an empty default response
      _profiles.value = result.getOrElse { ProfilesResponse() }
    }
  }

  fun selectProfile(childId: String, password: String?) {
    // Set before the coroutine starts, so Loading shows right away, ahead of the repository call.
    _selectState.value = SelectUiState.Loading
    viewModelScope.launch {
      repo.selectProfile(childId, password)
        .onSuccess {
          // The service is started only after the repository reports success, and then the state
          // becomes Success.
          EnforcementService.start(getApplication<Application>())
          _selectState.value = SelectUiState.Success
        }
        .onFailure { e -> _selectState.value = SelectUiState.Error(e.message ?: "error") }
    }
  }

  fun activeChildId(): String? = repo.activeChildId()
  fun activeChildName(): String? = repo.activeChildName()

  fun switchProfile() {
    // Clears the stored active child and resets selection to Idle so a later selectProfile starts
    // fresh; the enforcement service is not stopped here.
    repo.clearActiveChild()
    _selectState.value = SelectUiState.Idle
  }

  /**
   * Asks the store for the base URL, passing the factory default as the argument.
   */
  fun defaultBaseUrl(): String = repo.store.getBaseUrl(ApiClientFactory.defaultBaseUrl())

  fun enroll(secret: String, baseUrlOverride: String?) {
    // A blank secret such as "   " gets Error("empty_secret") without calling the repository.
    if (secret.isBlank()) {
      _enrollState.value = EnrollUiState.Error("empty_secret")
      return
    }
    _enrollState.value = EnrollUiState.Loading
    viewModelScope.launch {
      repo.enroll(secret, baseUrlOverride)
        .onSuccess {
          EnforcementService.start(getApplication<Application>())
          _enrollState.value = EnrollUiState.Success
        }
        .onFailure { e ->
          _enrollState.value = EnrollUiState.Error(e.message ?: "enroll_failed")
        }
    }
  }

  /**
   * Enrollment state stays at Success or Error until this puts it back to Idle.
   */
  fun resetEnrollState() {
    _enrollState.value = EnrollUiState.Idle
  }

  /**
   * Error's reason is either a fixed code or the failure's message.
   */
  sealed interface EnrollUiState {
    data object Idle : EnrollUiState
    data object Loading : EnrollUiState
    data object Success : EnrollUiState
    data class Error(val reason: String) : EnrollUiState
  }

  /**
   * Error's code is the failure's message, or "error" when there is none.
   */
  sealed interface SelectUiState {
    data object Idle : SelectUiState
    data object Loading : SelectUiState
    data object Success : SelectUiState
    data class Error(val code: String) : SelectUiState
  }
}
