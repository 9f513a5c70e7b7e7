/*
 * Plain JUnit tests, run without Robolectric, of model rules the app's jobs depend on. They cover
 * when SyncState.shouldBlock is true, the clamp on the recheck interval, the defaults the shared
 * json configuration fills in when the server omits fields, and how formatHms renders remaining
 * time. Each test builds values directly or decodes literal JSON, so no server or device state is
 * involved.
 */
package ir.dalvevo.parental.agent

import ir.dalvevo.parental.agent.data.ads.AdListResponse
import ir.dalvevo.parental.agent.data.ads.AdSpec
import ir.dalvevo.parental.agent.data.api.ApiClientFactory.json
import ir.dalvevo.parental.agent.data.model.EnrolledDevice
import ir.dalvevo.parental.agent.data.model.ProfileItem
import ir.dalvevo.parental.agent.data.model.ProfilesResponse
import ir.dalvevo.parental.agent.data.model.SelectProfileResponse
import ir.dalvevo.parental.agent.data.model.SyncState
import ir.dalvevo.parental.agent.ui.status.formatHms
import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

/** Reading the server's JSON, and the rules the jobs rest on. */
class ModelRulesTest {

    /**
     * Cases in order: an unknown state does not block; pause blocks even when allowed with stage
     * OK; the ACTION stage blocks with time left; BLOCKED blocks even when allowed; allowed false
     * blocks; zero seconds left blocks; with stage OK, zero seconds does not block; WARN2 with 10
     * seconds left does not.
     */
    @Test
    fun `shouldBlock blocks on pause, blocking stages, allowed false and an exhausted allowance unless OK`() {
        assertFalse(SyncState.unknown().shouldBlock)
        assertTrue(SyncState(paused = true, allowed = true, stage = SyncState.STAGE_OK).shouldBlock)
        assertTrue(SyncState(stage = SyncState.STAGE_ACTION, remainingSeconds = 100).shouldBlock)
        assertTrue(SyncState(stage = SyncState.STAGE_BLOCKED, allowed = true).shouldBlock)
        assertTrue(SyncState(allowed = false).shouldBlock)
        assertTrue(SyncState(remainingSeconds = 0).shouldBlock)
        // Stage OK outweighs an exhausted allowance, though by the earlier check it does not
        // outweigh pause.
        assertFalse(SyncState(remainingSeconds = 0, stage = SyncState.STAGE_OK).shouldBlock)
        assertFalse(SyncState(stage = SyncState.STAGE_WARN2, remainingSeconds = 10).shouldBlock)
    }

    /**
     * An unset value gives 30, 1 is raised to 5, 3600 is cut to 600, and 45 passes through
     * unchanged.
     */
    @Test
    fun `recheck interval defaults to 30 and is clamped to 5 to 600`() {
        assertEquals(30L, SyncState().recheckSecondsOrDefault)
        assertEquals(5L, SyncState(recheckInSeconds = 1).recheckSecondsOrDefault)
        assertEquals(600L, SyncState(recheckInSeconds = 3600).recheckSecondsOrDefault)
        assertEquals(45L, SyncState(recheckInSeconds = 45).recheckSecondsOrDefault)
    }

    @Test
    fun `the server's JSON decodes with the stated defaults`() {
        // An empty object equals a default-built SyncState, so every field has a default.
        assertEquals(SyncState(), json.decodeFromString<SyncState>("{}"))
        // The JSON key serverTime fills serverTimeIso, and the unknown key extra is skipped rather
        // than failing the decode.
        assertEquals("T", json.decodeFromString<SyncState>("""{"serverTime":"T","extra":1}""").serverTimeIso)
        // Omitted fields give shared false, no default child and an empty list.
        assertEquals(ProfilesResponse(false, null, emptyList()), json.decodeFromString<ProfilesResponse>("{}"))
        // A missing avatar decodes to null and a missing password flag to false.
        assertEquals(ProfileItem("a", "A", null, false), json.decodeFromString<ProfileItem>("""{"id":"a","name":"A"}"""))
        // With only childId given, endOfTimeAction falls back to OVERLAY.
        assertEquals("OVERLAY", json.decodeFromString<SelectProfileResponse>("""{"childId":"a"}""").endOfTimeAction)
        assertEquals(AdListResponse(emptyList(), 0), json.decodeFromString<AdListResponse>("{}"))
        val ad = json.decodeFromString<AdSpec>("{}")
        assertEquals("INLINE_BANNER", ad.displayMode)
        assertTrue(ad.dismissible)
        // childName is included here, so removing that exact fragment in the next step leaves an
        // otherwise valid device.
        val device = """{"id":"d","name":"n","type":"t","childName":"c","endOfTimeAction":"OVERLAY"}"""
        assertEquals("c", json.decodeFromString<EnrolledDevice>(device).childName)
        // Without childName the decode throws SerializationException, so that field is required
        // and has no default.
        val missing = runCatching { json.decodeFromString<EnrolledDevice>(device.replace(""","childName":"c"""", "")) }
        assertTrue(missing.exceptionOrNull() is SerializationException)
    }

    @Test
    fun `remaining time pads minutes and seconds, adds hours when there are any, and never goes negative`() {
        // The expected strings use ASCII digits, so the default locale is pinned to US for the
        // checks and restored in finally so later tests keep their own.
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            // 3725 s is 1 h 2 min 5 s, giving 1:02:05 with unpadded hours; 125 s has no hours and
            // gives 02:05; -5 is shown as 00:00.
            assertEquals("1:02:05", formatHms(3725))
            assertEquals("02:05", formatHms(125))
            assertEquals("00:00", formatHms(-5))
        } finally {
            Locale.setDefault(saved)
        }
    }
}
