package com.talravan.mobile

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.stubs.TalraVanStubs
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The stand-in servers up, and no settings or runtime state left over from another test (both
 * are process-wide singletons, and Robolectric gives each test a new application).
 */
internal fun freshAppState(): SettingsRepository {
    TalraVanStubs.start()
    TalraVanStubs.setJussGifts("[]")
    TalraVanStubs.clearLibrary()
    TalraVanStubs.clearTypecast()
    TalraVanStubs.latestRelease = null
    TalraVanStubs.clearLeagues()
    SettingsRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    LiveRuntime.set(RuntimeState())
    return SettingsRepository.get(ApplicationProvider.getApplicationContext())
}

/** Behind the login (the licence check stays in force): the main content as the app composes it. */
internal fun ComposeContentTestRule.setMainContent(repo: SettingsRepository) = setContent {
    val colors = uiLightColors
    TalraVanAppMainContent(
        colors.card, colors.textPrimary, colors.textSecondary, remember { mutableStateOf(true) }, remember { mutableStateOf("") },
        repo.settings.collectAsState(), repo, LiveRuntime.state.collectAsState(), remember { mutableStateOf(false) },
        colors.segmentBg, false, colors.fieldBg, remember { mutableStateOf(0) },
    )
}

/**
 * Robolectric starts no service by itself: this hands each intent the app sent with
 * LiveForegroundService.start to one service instance, as Android would.
 */
internal class ServiceDriver {
    private var controller: ServiceController<LiveForegroundService>? = null
    private var startId = 0
    val instance get() = controller?.get()

    fun deliver() {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        while (true) {
            val intent = app.nextStartedService ?: return
            val current = controller ?: Robolectric.buildService(LiveForegroundService::class.java, intent).create().also { controller = it }
            current.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** Starts the service with [action] as the app does, and hands it on. */
    fun send(action: String) {
        LiveForegroundService.start(ApplicationProvider.getApplicationContext(), action)
        deliver()
    }

    fun destroy() {
        controller?.destroy()
        controller = null
    }
}

/** Waits for the service's background work, running what it posts to the main thread. */
internal fun waitFor(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out waiting for $what: ${LiveRuntime.state.value}", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Runs Robolectric's clock, by which the sounds play, until the condition holds. */
internal fun playUntil(what: String, condition: () -> Boolean) =
    waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)).let { condition() } }
