/*
 * Launches MainActivity under Robolectric with native graphics and runs the main looper until
 * navigation leaves the welcome destination. It then prints the current destination's name and the
 * tree of visible views that carry app ids, and saves a PNG of the window. The show helper walks
 * the view tree depth first, indenting two spaces per level.
 */
package com.common.loud

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.common.loud.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (`mvn -B -q test -Dtest=StartApp`): starts the app, waits until the welcome
 * screen has moved on, then prints the screen shown and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // There are at most 100 steps of 100 ms, so at most ten seconds of looper time. The loop
        // ends early once the destination is no longer the welcome screen; if it never leaves, the
        // run simply carries on.
        for (i in 0 until 100) {
            if (nav.currentDestination?.id != R.id.fragment_welcome) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // A further half second of looper time lets the new screen run its posted work before it
        // is printed and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("Screen: " + activity.resources.getResourceEntryName(nav.currentDestination!!.id))
        show(activity.window.decorView, "")
        val root = activity.window.decorView
        // This needs the decor view to have been laid out, because a zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
        // Koin is stopped here by hand because this class does not extend AppTest, whose @After
        // does that.
        stopKoin()
    }

    private fun show(view: View, indent: String) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // A top byte of 0x7f is the package id aapt gives the app's own resources, so only ids
        // from this app are printed and framework ids are skipped.
        if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) {
            val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
            println(indent + view.resources.getResourceEntryName(view.id) + " (" + view.javaClass.simpleName + ")" + text)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
