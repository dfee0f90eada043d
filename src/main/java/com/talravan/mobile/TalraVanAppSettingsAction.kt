/*
 * Callback that sends the given AppSettings unchanged to SettingsRepository.update, doing nothing
 * else before or after.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository

internal class TalraVanAppSettingsAction(private val repo: SettingsRepository) : Function1<AppSettings, Unit> {
    override fun invoke(it: AppSettings) {
        repo.update(it)
    }
}
