/*
 * Callback that hands each received AppSettings unchanged to SettingsRepository.update, adding no
 * checks of its own.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository

internal class TalraVanAppGiftAction(private val repo: SettingsRepository) : Function1<AppSettings, Unit> {
    override fun invoke(it: AppSettings) {
        repo.update(it)
    }
}
