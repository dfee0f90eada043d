/*
 * Hosts the app's root composable together with the login flow and the shared HTTP helpers.
 * TalraVanMobileApp collects the settings repository and LiveRuntime state and picks the theme. On
 * first composition it launches three independent one-shot effects: autoLogin, the notification
 * permission request and a forced-update check. Both autoLogin and LoginScreen go through
 * requestLogin, which asks the auth endpoint about an ID and returns a LoginResult, and both store
 * a success through withLogin. fetchServerJson and authClient also serve the league and update
 * code, while exitApp, AutoLoginScreen, HeroHeader and SegmentedTabs supply the remaining pieces
 * of the screen.
 */
package com.talravan.mobile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.data.TalraVanServer
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.mobile.service.firstNonBlank
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** The app's root: theme, settings and runtime state, the auto-login check and the exit dialog. */
@Composable
fun TalraVanMobileApp() {
    val context = LocalContext.current
    // Remembered so that recompositions keep the same repository instance.
    val repo = remember { SettingsRepository.get(context) }
    // Both settings and runtime are StateFlows collected as state, so an update from the
    // repository or the live service recomposes the tree.
    val settings = repo.settings.collectAsState()
    val runtime = LiveRuntime.state.collectAsState()
    // Only the exact value dark selects the dark palette; any other themeMode, a blank one
    // included, gives light.
    val isDark = settings.value.themeMode == "dark"
    val colors = if (isDark) uiDarkColors else uiLightColors
    // Flips to true once autoLogin returns, whatever its outcome.
    val autoLoginChecked = remember { mutableStateOf(false) }
    // Starts with the checking text; autoLogin replaces it with a progress line, a blank or the
    // refusal message.
    val autoLoginMessage = remember { mutableStateOf("로그인 정보를 확인하는 중...") }
    val showExitConfirm = remember { mutableStateOf(false) }
    val tab = remember { mutableStateOf(0) }

    // Holds an update only when it is forced; optional updates are not shown at the root.
    val forcedUpdate = remember { mutableStateOf<UpdateInfo?>(null) }

    // With a Unit key this runs once each time the app enters composition, not on recomposition.
    LaunchedEffect(Unit) {
        autoLogin(context, repo, autoLoginMessage)
        autoLoginChecked.value = true
    }
    // Android 13 and later show the live service's notification only once this is granted.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), PermissionResultCallback)
    LaunchedEffect(Unit) {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip the
        // request, and a permission already granted is not asked for again.
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            notificationPermission.launch(permission)
        }
    }
    // A forced update blocks the app from its start.
    LaunchedEffect(Unit) {
        // Any failure of the check, whether network, HTTP or JSON, becomes null and the app
        // continues; a newer but optional update is dropped here as well.
        forcedUpdate.value = runCatching { checkForUpdate() }.getOrNull()?.takeIf { it.forceUpdate }
    }

    // LocalAppDarkMode is provided here so descendants such as SoundLibraryDialog can read the
    // theme without a parameter.
    CompositionLocalProvider(LocalAppDarkMode provides isDark) {
        MaterialTheme(colorScheme = if (isDark) darkColorScheme(primary = IosBlue) else lightColorScheme(primary = IosBlue)) {
            Surface(Modifier.fillMaxSize(), color = colors.background) {
                Box(Modifier.fillMaxSize().statusBarsPadding()) {
                    TalraVanAppMainContent(
                        colors.card, colors.textPrimary, colors.textSecondary, autoLoginChecked, autoLoginMessage,
                        settings, repo, runtime, showExitConfirm, colors.segmentBg, isDark, colors.fieldBg, tab,
                    )
                    // Drawn last in the same Box, so it sits above the main content. Passing
                    // forcedUpdate lets the dialog's buttons clear it.
                    forcedUpdate.value?.let { UpdateDialog(it, forcedUpdate) }
                }
            }
        }
    }
}

/** Asks before exiting: confirming ends the service and the app, cancelling only closes it. */
@Composable
internal fun ExitConfirmDialog(showExitConfirm: MutableState<Boolean>) {
    if (!showExitConfirm.value) return
    val context = LocalContext.current
    // The outside dismiss and the cancel button share one callback; only the confirm button
    // receives the context and the Activity, which is null when the context is not one.
    AlertDialog(
        onDismissRequest = ExitConfirmDismissCallback(showExitConfirm),
        title = { Text("앱 종료") },
        text = { Text("연결을 종료하고 앱을 닫을까요?") },
        confirmButton = {
            TextButton(onClick = ExitConfirmDismissAction(showExitConfirm, context, context as? Activity)) {
                Text("종료", color = IosRed)
            }
        },
        dismissButton = { TextButton(onClick = ExitConfirmDismissCallback(showExitConfirm)) { Text("취소") } },
    )
}

/**
 * A remembered login is checked with the auth server again; without one the login screen shows.
 */
private suspend fun autoLogin(context: Context, repo: SettingsRepository, message: MutableState<String>) {
    // Reads the settings once; this snapshot is what the update below copies from.
    val settings = repo.settings.value
    // A remembered login needs rememberLogin plus a non-blank loginId and loginCode.
    if (settings.rememberLogin && settings.loginId.isNotBlank() && settings.loginCode.isNotBlank()) {
        message.value = "@${settings.loginId} 자동 로그인 중..."
        // Only the stored ID is sent; the stored code is not part of the request.
        val result = requestLogin(settings.loginId)
        // Success refreshes every login field and keeps rememberLogin on. Failure only clears
        // isLoggedIn, so the ID and code remain and the next launch tries again.
        repo.update(
            if (result.ok) settings.withLogin(settings.loginId, result, remember = true)
            else settings.copy(isLoggedIn = false)
        )
        // A refused login also ends a connection that still runs, as logout does.
        val running = LiveRuntime.state.value.let { it.connected || it.connecting }
        // ACTION_DISCONNECT goes to the service only when the login failed and the runtime reports
        // connected or connecting.
        if (!result.ok && running) LiveForegroundService.start(context, LiveForegroundService.ACTION_DISCONNECT)
        // A refusal's message stays for the login screen to show.
        message.value = if (result.ok) "" else result.message
    } else {
        message.value = ""
        // This branch runs with rememberLogin true only when the ID or code is blank, and such a
        // login is marked logged out. With rememberLogin false, isLoggedIn is left as it is.
        if (settings.isLoggedIn && settings.rememberLogin) repo.update(settings.copy(isLoggedIn = false))
    }
}

/**
 * Copies every login field from the result. A result whose code is blank, for example, stores a
 * blank loginCode, which autoLogin's check then treats as no remembered login.
 */
internal fun AppSettings.withLogin(id: String, result: LoginResult, remember: Boolean) = copy(
    loginId = id,
    isLoggedIn = true,
    rememberLogin = remember,
    loginCode = result.code,
    loginEndDate = result.endDate,
    loginRemainingText = result.remainingText,
    aiVideoCredits = result.aiVideoCredits,
    creditPerChar = result.creditPerChar,
    creditAuthority = result.authority,
)

/**
 * One client serves requestLogin and fetchServerJson's callers, so they share its connection pool.
 */
internal val authClient = OkHttpClient()

/** The JSON object the project's server answers (an empty body is an empty object); an HTTP error throws. */
internal fun fetchServerJson(request: Request): JSONObject = authClient.newCall(request).execute().use { response ->
    check(response.isSuccessful) { "HTTP ${response.code}" }
    // A missing or blank body parses as an empty object, and malformed JSON throws JSONException.
    // A non-2xx status is rejected by check just above with a message such as HTTP 500. use closes
    // the response in every case.
    JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
}

/** Asks the auth server whether the ID holds a valid subscription. */
internal suspend fun requestLogin(id: String): LoginResult = withContext(Dispatchers.IO) {
    // Trims the ID and drops one leading @, so " @host " becomes host.
    val cid = id.trim().removePrefix("@")
    // Any exception in the request or in parsing becomes a failed LoginResult whose message
    // carries the exception's message or class name.
    runCatching {
        val request = Request.Builder()
            .url("${TalraVanServer.authUrl}/api/android/auth/check?cid=${URLEncoder.encode(cid, "UTF-8")}")
            .get()
            .build()
        authClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // A non-2xx status such as 503 yields a failure with the message 인증 서버 HTTP 503,
            // without parsing the body.
            if (!response.isSuccessful) return@use LoginResult(false, "인증 서버 HTTP ${response.code}")
            val json = JSONObject(body.ifBlank { "{}" })
            // The login succeeds when any of four boolean keys is true; a reply that lacks all
            // four counts as refused.
            val ok = json.optBoolean("ok", false) || json.optBoolean("success", false) ||
                json.optBoolean("authorized", false) || json.optBoolean("valid", false)
            // Missing fields take defaults. The generic failure text is used only when refused,
            // and credits are 0.0 unless aiVideoCredits or AIVideoCredits is present.
            // creditPerChar defaults to 0.04, and the code comes from six candidate keys passed in
            // order to firstNonBlank.
            LoginResult(
                ok = ok,
                message = json.optString("message", "").ifBlank { if (ok) "" else "로그인에 실패했습니다." },
                endDate = json.optString("endDate", ""),
                remainingText = json.optString("remainingText", ""),
                aiVideoCredits = json.optDouble("aiVideoCredits", json.optDouble("AIVideoCredits", 0.0)),
                creditPerChar = json.optDouble("creditPerChar", 0.04),
                authority = json.optString("authority", ""),
                code = firstNonBlank(
                    json.optString("code", ""), json.optString("CODE", ""), json.optString("userCode", ""),
                    json.optString("user_code", ""), json.optString("authCode", ""), json.optString("auth_code", ""),
                ),
            )
        }
    }.getOrElse { LoginResult(false, "인증 서버에 연결할 수 없습니다: ${it.message ?: it.javaClass.simpleName}") }
}

/** Sends EXIT to the service and closes the app's task. */
internal fun exitApp(context: Context, activity: Activity?) {
    // The EXIT intent goes out first; when no Activity is given, nothing else is closed.
    LiveForegroundService.start(context, LiveForegroundService.ACTION_EXIT)
    activity?.finishAndRemoveTask()
}

@Composable
internal fun AutoLoginScreen(card: Color, text: Color, sub: Color, message: String) {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
        IosCard(card) {
            Text("TalraVan Mobile", color = text, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            Spacer(Modifier.height(12.dp))
            CircularProgressIndicator(color = IosBlue)
            Spacer(Modifier.height(12.dp))
            Text(message, color = sub)
        }
    }
}

/**
 * The pending flag is passed with the other states to the button's handler and keys a
 * LaunchedEffect that performs the request, so the network call runs in the composition's scope.
 */
@Composable
internal fun LoginScreen(settings: AppSettings, card: Color, text: Color, sub: Color, onSettings: (AppSettings) -> Unit, notice: String = "") {
    val idState = remember { mutableStateOf(settings.loginId) }
    val rememberLoginState = remember { mutableStateOf(settings.rememberLogin) }
    // Starts with notice, so a message from the caller shows before any attempt.
    val loginMessageState = remember { mutableStateOf(notice) }
    val isLoadingState = remember { mutableStateOf(false) }
    val pendingLoginState = remember { mutableStateOf(false) }

    LaunchedEffect(pendingLoginState.value) {
        // The effect also runs on first composition and whenever the flag returns to false; it
        // does nothing then.
        if (!pendingLoginState.value) return@LaunchedEffect
        isLoadingState.value = true
        loginMessageState.value = ""
        // Trimmed the same way as in requestLogin, so the ID saved by withLogin carries no @ and
        // no spaces.
        val id = idState.value.trim().removePrefix("@")
        val result = requestLogin(id)
        // Success hands the new settings to onSettings; failure keeps this screen open with the
        // server's message.
        if (result.ok) onSettings(settings.withLogin(id, result, rememberLoginState.value))
        else loginMessageState.value = result.message
        isLoadingState.value = false
        // Resetting the flag reruns the effect, which stops at the guard, and allows another
        // attempt.
        pendingLoginState.value = false
    }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center) {
        IosCard(card) {
            Text("TalraVan Mobile", color = text, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
            Text("구독한 ID로 로그인하세요.", color = sub)
            Spacer(Modifier.height(14.dp))
            IosTextField(idState.value, LoginIdInput(idState), "ID")
            Spacer(Modifier.height(10.dp))
            SettingSwitch("로그인 유지", "다음 실행 때 자동으로 로그인합니다.", rememberLoginState.value, text, sub, RememberLoginToggle(rememberLoginState))
            Spacer(Modifier.height(14.dp))
            Button(
                onClick = LoginButtonClick(idState, loginMessageState, isLoadingState, pendingLoginState),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(containerColor = IosBlue),
            ) { LoginButtonLabel(isLoadingState)(this) }
            if (loginMessageState.value.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(loginMessageState.value, color = IosRed, fontSize = 13.sp)
            }
        }
    }
}

@Composable
internal fun HeroHeader(
    card: Color, text: Color, sub: Color, connected: Boolean, connecting: Boolean, uniqueId: String, runtime: RuntimeState,
    remainingText: String, endDate: String, credits: Double, creditPerChar: Double, onExit: () -> Unit,
) {
    Spacer(Modifier.height(8.dp))
    IosCard(card) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row { HeroHeaderTitle(runtime, text, uniqueId) }
                Text(
                    when {
                        // connecting is checked before connected, so the attempt text wins when
                        // both are true.
                        connecting -> "연결 시도 중"
                        connected -> "LIVE 연결됨"
                        else -> "연결 대기"
                    },
                    color = if (connected) IosGreen else if (connecting) IosOrange else sub,
                    fontWeight = FontWeight.SemiBold,
                )
                // Prefers remainingText; otherwise it shows the end date, as in 만료일 d, and an
                // empty line when both are blank.
                Text(
                    remainingText.ifBlank { if (endDate.isNotBlank()) "만료일 $endDate" else "" },
                    color = sub,
                    fontSize = 12.sp,
                )
                Text("크레딧 ${formatCreditBalance(credits)} · 1글자 ${formatCreditCost(creditPerChar)}", color = sub, fontSize = 12.sp)
            }
            TextButton(onClick = heroHeaderExitAction(onExit)) { Text("종료", color = IosRed, fontWeight = FontWeight.Bold) }
        }
    }
}

@Composable
internal fun SegmentedTabs(selected: Int, segmentBg: Color, card: Color, text: Color, onSelect: (Int) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).clip(RoundedCornerShape(18.dp))
            .background(segmentBg).padding(4.dp)
    ) {
        // Indices 0 to 3 follow the label order and are what onSelect receives; the selected
        // segment gets the card background and bold text.
        listOf("홈", "선물", "리그", "설정").forEachIndexed { index, label ->
            Box(
                Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (selected == index) card else Color.Transparent)
                    .clickable { onSelect(index) },
                contentAlignment = Alignment.Center,
            ) { Text(label, color = text, fontWeight = if (selected == index) FontWeight.Bold else FontWeight.Normal) }
        }
    }
}
