/*
 * Launches MainActivity under Robolectric after freshAppState and waits for Compose to go idle. It
 * then walks the semantics tree to print each text on screen and draws the window's decor view
 * into a PNG.
 */
package com.talravan.mobile

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app in its host (Robolectric): starts the stand-in servers (stubs/), launches MainActivity, prints the texts on screen and
 * saves a picture of it to target/app-screen.png. Run with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * An empty rule creates no content of its own and attaches to the activity that
     * ActivityScenario launches.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launch() {
        freshAppState()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        // Walks the unmerged tree so each node reports its own text. Editable field contents are
        // wrapped in brackets so input can be told from labels.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("=== TalraVan Mobile: texts on screen ===")
        texts.forEach(::println)
        // The picture is optional: a failure, such as createBitmap refusing a zero-size view,
        // prints its reason instead of failing the test.
        runCatching {
            val file = File("target/app-screen.png")
            // onActivity runs its block before returning, so bitmap is set by the time compress
            // reads it.
            lateinit var bitmap: Bitmap
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
            }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved to ${file.absolutePath}")
        }.onFailure { println("No screen picture: ${it.message}") }
    }
}
