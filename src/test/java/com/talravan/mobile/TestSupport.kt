package com.talravan.mobile

import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveRuntime
import com.talravan.stubs.TalraVanStubs

/**
 * The stand-in servers up, and no settings or runtime state left over from another test (both
 * are process-wide singletons, and Robolectric gives each test a new application).
 */
internal fun freshAppState(): SettingsRepository {
    TalraVanStubs.start()
    SettingsRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    LiveRuntime.set(RuntimeState())
    return SettingsRepository.get(ApplicationProvider.getApplicationContext())
}
