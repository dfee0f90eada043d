/*
 * Chooses one of three top-level states from the auto-login flag and the logged-in setting. In the
 * logged-in state it lays out a header, a tab bar and the screen for the selected tab. Every piece
 * of state arrives as a Compose State holder, so reading .value here makes this composable
 * recompose when those values change. User input flows back through action objects built around
 * repo, tab and showExitConfirm, which are passed to the child screens as callbacks.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.data.SettingsRepository

// Shows the auto-login screen, then the login screen, then the tabbed main content once logged in.
@Composable
internal fun TalraVanAppMainContent(
    card: Color, text: Color, sub: Color, autoLoginChecked: MutableState<Boolean>, autoLoginMessage: MutableState<String>,
    settings: State<AppSettings>, repo: SettingsRepository,
    runtime: State<RuntimeState>, showExitConfirm: MutableState<Boolean>, segmentBg: Color, isDark: Boolean, fieldBg: Color,
    tab: MutableState<Int>,
) {

        // The auto-login check takes precedence, so a stored logged-in flag is not acted on until
        // autoLoginChecked becomes true.
        if (!autoLoginChecked.value) {
            AutoLoginScreen(card, text, sub, autoLoginMessage.value)
        } else if (!settings.value.isLoggedIn) {
            LoginScreen(settings.value, card, text, sub, TalraVanAppLoginAction(repo = repo), autoLoginMessage.value)
        } else {
            Column(Modifier.fillMaxSize()) {
                HeroHeader(
                    card,
                    text,
                    sub,
                    runtime.value.connected,
                    runtime.value.connecting,
                    settings.value.uniqueId,
                    runtime.value,
                    settings.value.loginRemainingText,
                    settings.value.loginEndDate,
                    settings.value.aiVideoCredits,
                    settings.value.creditPerChar,
                    ShowExitConfirmAction(showExitConfirm),
                )
                // weight(1f) gives this inner column the height left over after the header inside
                // the full-size outer column.
                Column(Modifier.weight(1f)) {
                    Spacer(Modifier.height(8.dp))
                    SegmentedTabs(tab.value, segmentBg, card, text, TabSelectAction(tab))
                    Spacer(Modifier.height(10.dp))
                    // Tab indices 0 to 3 map to home, gift, league and settings; any other value
                    // leaves the area below the tab bar empty.
                    when (tab.value) {
                        0 -> HomeScreen(
                            settings.value, runtime.value, isDark, card, text, sub, fieldBg,
                            TalraVanAppHomeAction(repo = repo)
                        )

                        1 -> GiftScreen(
                            settings.value, isDark, card, text, sub, fieldBg,
                            TalraVanAppGiftAction(repo = repo)
                        )

                        2 -> LeagueScreen(isDark, card, text, sub)
                        3 -> SettingsScreen(
                            settings.value, runtime.value, isDark, card, text, sub, segmentBg,
                            TalraVanAppSettingsAction(repo = repo)
                        )
                    }
                }
            }
            // The exit dialog is composed only in the logged-in branch, so showExitConfirm has no
            // visible effect on the auto-login and login screens.
            ExitConfirmDialog(showExitConfirm)
        }
    
}
