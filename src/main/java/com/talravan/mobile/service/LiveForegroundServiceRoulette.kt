/*
 * Shows the roulette as a centered window over other apps: a title, a wheel of the given names, a
 * line for the selected item and a line joining every name. Any earlier roulette window is removed
 * first. The new views are then stored on the service's fields.
 */
package com.talravan.mobile.service

import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

/** The roulette overlay over other apps: a title, the wheel of [names], the selected item and a line about the items. */
internal fun LiveForegroundService.showRouletteOverlay(names: List<String>) {
    removeRouletteOverlay()
    val density = resources.displayMetrics.density
    fun label(size: Float, bold: Boolean) = TextView(this).apply {
        textSize = size
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }
    val title = label(18f, true).apply { text = "휠룰렛" }
    val wheel = RouletteWheelView(this, names)
    val selected = label(16f, true)
    // Joins every name with " · ", so three names give "a · b · c".
    val items = label(13f, false).apply { text = names.joinToString(" · ") }
    // The wheel is a 240 dp square, and the items line uses the same width so its text wraps under
    // the wheel.
    val wheelSize = (240 * density).toInt()
    val root = LinearLayout(this).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        (16 * density).toInt().let { setPadding(it, it, it, it) }
        background = GradientDrawable().apply {
            setColor(0xE61C1C1E.toInt())
            cornerRadius = 20 * density
        }
        addView(title)
        addView(wheel, LinearLayout.LayoutParams(wheelSize, wheelSize))
        addView(selected)
        addView(items, LinearLayout.LayoutParams(wheelSize, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
    // FLAG_NOT_TOUCHABLE lets every touch pass through to the apps underneath, so this window only
    // displays.
    val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
        PixelFormat.TRANSLUCENT,
    ).apply { gravity = Gravity.CENTER }
    getSystemService(WindowManager::class.java).addView(root, params)
    rouletteOverlayView = root
    rouletteWheelView = wheel
    rouletteOverlayTitleText = title
    // The selected line is left empty here.
    rouletteOverlaySelectedText = selected
    rouletteOverlayItemsText = items
}
