/*
 * Callback that passes each AppSettings it receives directly to SettingsRepository.update, without
 * checking or altering it.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository

internal class TalraVanAppLoginAction(private val repo: SettingsRepository) : Function1<AppSettings, Unit> {
    override fun invoke(it: AppSettings) {
        repo.update(it)
    }
}
