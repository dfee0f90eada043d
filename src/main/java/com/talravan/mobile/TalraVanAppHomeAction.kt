/*
 * Callback that forwards the received AppSettings as-is to SettingsRepository.update, with no
 * filtering or changes.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository

internal class TalraVanAppHomeAction(private val repo: SettingsRepository) : Function1<AppSettings, Unit> {
    override fun invoke(it: AppSettings) {
        repo.update(it)
    }
}
