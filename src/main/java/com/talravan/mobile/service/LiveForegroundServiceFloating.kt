/*
 * Builds the service's floating window over other apps: a strip of host figures above a vertical
 * panel of shortcut buttons, placed near the screen's left edge. placeFloatingOverlay sets only
 * the window offsets. showFloatingOverlay builds the views, wires a drag handle that moves the
 * window, adds the window, and returns a FloatingOverlay holding the views and layout params so
 * other code can change them later. Views enter the panel in the order they are created: the drag
 * handle first, then connect, playback, timer, clear queue, roulette, hide and exit.
 */
package com.talravan.mobile.service

import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talravan.mobile.R
import com.talravan.mobile.homeScreenConnectAction

/** The floating window's views: the host-info strip above the panel of shortcut buttons. */
internal class FloatingOverlay(
    val root: LinearLayout,
    val params: WindowManager.LayoutParams,
    val hostInfo: LinearLayout,
    val panel: LinearLayout,
    val connect: ImageButton,
    val playback: ImageButton,
    val timer: ImageButton,
    /** Rank, fragments, needed diamonds and revenue, in that order. */
    val hostTexts: List<TextView>,
)

/** Puts the floating window at its place by the screen's left edge. */
internal fun LiveForegroundService.placeFloatingOverlay(params: WindowManager.LayoutParams) {
    val density = resources.displayMetrics.density
    /**
     * With TOP|START gravity these are offsets from the top-left corner, so a density of 2.5 gives
     * x = 20 px and y = 400 px.
     */
    params.x = (8 * density).toInt()
    params.y = (160 * density).toInt()
}

/**
 * Adds the floating window over other apps. Its buttons send the service's own actions (hide only hides the window), and
 * the handle on top drags it.
 */
internal fun LiveForegroundService.showFloatingOverlay(): FloatingOverlay {
    val density = resources.displayMetrics.density
    val windowManager = getSystemService(WindowManager::class.java)
    // FLAG_NOT_FOCUSABLE keeps key input with the app underneath, and TYPE_APPLICATION_OVERLAY
    // needs the draw-over-other-apps permission.
    val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT,
    ).apply { gravity = Gravity.TOP or Gravity.START }
    placeFloatingOverlay(params)
    // Each call makes a new drawable, so the strip and the panel do not share one background
    // instance.
    fun dark() = GradientDrawable().apply {
        setColor(0xE61C1C1E.toInt())
        cornerRadius = 12 * density
    }
    val hostInfo = LinearLayout(this).apply {
        background = dark()
        (6 * density).toInt().let { setPadding(it, it / 2, it, it / 2) }
    }
    // The list makes four texts, in the order given in FloatingOverlay's hostTexts; the null entry
    // leaves the revenue text without an icon.
    val hostTexts = listOf(R.drawable.ic_overlay_host_trophy, R.drawable.ic_overlay_host_crystal, R.drawable.ic_overlay_host_diamond, null).map { icon ->
        TextView(this).apply {
            textSize = 11f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER_VERTICAL
            val iconSize = (14 * density).toInt()
            // setCompoundDrawablesRelative draws a drawable at its own bounds, so the bounds must
            // be set here or the icon would not show at 14 dp.
            setCompoundDrawablesRelative(icon?.let(::getDrawable)?.apply { setBounds(0, 0, iconSize, iconSize) }, null, null, null)
            compoundDrawablePadding = (2 * density).toInt()
            (4 * density).toInt().let { setPadding(it, 0, it, 0) }
            hostInfo.addView(this)
        }
    }
    val panel = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        background = dark()
        (4 * density).toInt().let { setPadding(it, it, it, it) }
    }
    // Buttons are 40 dp squares, and the drag handle is the same width at half the height.
    val size = (40 * density).toInt()
    fun button(icon: Int, label: String, onClick: () -> Unit) = ImageButton(this).apply {
        setImageResource(icon)
        contentDescription = label
        background = null
        (6 * density).toInt().let { setPadding(it, it, it, it) }
        scaleType = ImageView.ScaleType.FIT_CENTER
        setOnClickListener { onClick() }
        panel.addView(this, LinearLayout.LayoutParams(size, size))
    }
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        addView(hostInfo, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(panel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
    val handle = ImageView(this).apply {
        setImageResource(R.drawable.ic_overlay_move_drag)
        contentDescription = "이동"
        panel.addView(this, LinearLayout.LayoutParams(size, size / 2))
    }
    // Written on ACTION_DOWN: the window position and the raw touch point where the drag began.
    val from = IntArray(2)
    val down = FloatArray(2)
    handle.setOnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                from[0] = params.x
                from[1] = params.y
                down[0] = event.rawX
                down[1] = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates are used because the handle moves with the window; if a
                // drag starts at rawX 300 with params.x 20, a move to rawX 350 sets x to 70.
                params.x = from[0] + (event.rawX - down[0]).toInt()
                params.y = from[1] + (event.rawY - down[1]).toInt()
                windowManager.updateViewLayout(root, params)
            }
        }
        // Returning true claims the touch, so the handle keeps receiving the MOVE events.
        true
    }
    // Returns a click handler rather than running at once, so each button starts the service with
    // its own action only when tapped.
    val send = { action: String -> { LiveForegroundService.start(this, action) } }
    // The connect button reads LiveRuntime.state at click time, so it acts on the current state
    // instead of the state when the window was built.
    val overlay = FloatingOverlay(
        root, params, hostInfo, panel,
        button(R.drawable.ic_overlay_connect_off, "연결") { homeScreenConnectAction(LiveRuntime.state.value, this)() },
        button(R.drawable.ic_overlay_music_off, "재생/일시정지", send(LiveForegroundService.ACTION_TOGGLE_PLAYBACK)),
        button(R.drawable.ic_overlay_timer_start, "타이머", send(LiveForegroundService.ACTION_TOGGLE_TIMER)),
        hostTexts,
    )
    // These four buttons are only added to the panel; FloatingOverlay keeps no reference to them.
    button(R.drawable.ic_overlay_clear_queue, "대기열 비우기", send(LiveForegroundService.ACTION_CLEAR_QUEUE))
    button(R.drawable.ic_overlay_queue_next, "1회 룰렛", send(LiveForegroundService.ACTION_MANUAL_ROULETTE))
    button(R.drawable.ic_overlay_hide, "숨기기") {
        // The flag is set before updateFloatingOverlay(false) is called.
        overlayManuallyHidden = true
        updateFloatingOverlay(false)
    }
    button(R.drawable.ic_overlay_exit, "종료", send(LiveForegroundService.ACTION_EXIT))
    // The window is added only after every view and listener is in place.
    windowManager.addView(root, params)
    return overlay
}
