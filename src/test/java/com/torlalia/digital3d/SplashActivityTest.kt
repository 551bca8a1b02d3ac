/*
 * Launches the app through its launcher intent under Robolectric and plays the splash animation by
 * stepping a paused main looper in 16 ms frames. Each test checks view state at chosen times: the
 * hidden start, the entrance targets, the halos turning and the dot pulsing, the back press being
 * ignored, the fade-out hand-over to MainActivity, and rotation. The fields splash, controller and
 * launchedAt describe the current instance. Every call to open resets them, so the times given to
 * playUntil count from the latest open.
 */
package com.torlalia.digital3d

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Opens the app as the launcher does and plays the splash frame by frame: with the Choreographer
 * paused, time moves only when [playUntil] steps the main looper.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private lateinit var splash: Activity
    /**
     * Drives the lifecycle of the instance most recently opened; rotate uses it to tear that
     * instance down.
     */
    private lateinit var controller: ActivityController<Activity>
    /**
     * Uptime at the latest open; playUntil measures elapsed time from here, so after a rotation
     * the timeline starts again at zero.
     */
    private var launchedAt = 0L

    @Before
    fun openFromLauncher() {
        // Pausing must happen before setup, or the animations started in onCreate or onResume
        // would advance on their own instead of frame by frame.
        ShadowChoreographer.setPaused(true)
        // The launcher intent resolves the launcher activity from the manifest, and the !! fails
        // the test if none is declared.
        splash = open(RuntimeEnvironment.getApplication().run { packageManager.getLaunchIntentForPackage(packageName)!! })
    }

    private fun open(intent: Intent): Activity {
        launchedAt = SystemClock.uptimeMillis()
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        // setup takes the activity through create, start, resume and visible, so views are
        // measured and the entrance animations are scheduled.
        controller = Robolectric.buildActivity(activityClass, intent).setup()
        return controller.get()
    }

    /** Destroys the splash as a rotation does and opens its new instance. */
    private fun rotate(): Activity {
        controller.pause().stop().destroy()
        // Reusing the same intent mimics the system recreating the activity, and open restarts
        // launchedAt for the new instance.
        return open(splash.intent)
    }

    private fun playUntil(ms: Long, eachFrame: () -> Unit = {}) {
        // The check comes before each step, so time passes in whole 16 ms frames. Starting at 0,
        // playUntil(2450) takes 154 steps and stops at 2464 ms.
        while (SystemClock.uptimeMillis() - launchedAt < ms) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            eachFrame()
        }
    }

    private fun view(id: Int): View = splash.findViewById(id)

    private fun assertShown(id: Int, alpha: Float) {
        assertEquals(alpha, view(id).alpha, 0.001f)
        // Checks that the view is laid out with a non-zero size and is actually on screen, not
        // just opaque.
        assertTrue(view(id).width > 0 && view(id).height > 0 && view(id).getGlobalVisibleRect(Rect()))
        assertEquals(0f, view(id).translationY, 0.001f)
    }

    @Test
    fun launchOpensFullscreenSplashWithEveryViewHidden() {
        assertTrue(splash is SplashActivity)
        val insetsController = splash.window.insetsController!!
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insetsController.systemBarsBehavior)
        // Both bar bits must be cleared from the requested visible types, meaning the bars are
        // hidden and can only be swiped in briefly.
        assertEquals(0, insetsController.requestedVisibleTypes and (WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars()))
        val ids = listOf(R.id.halo_container, R.id.outer_halo, R.id.middle_halo, R.id.inner_halo, R.id.app_name_container,
            R.id.app_name_main, R.id.app_name_subtitle, R.id.loading_dot, R.id.version_info)
        // Comparing whole lists makes a failure show which view was not hidden.
        assertEquals(ids.map { 0f }, ids.map { view(it).alpha })
        assertEquals(0.8f, view(R.id.halo_container).scaleX)
        assertEquals(0f, view(R.id.loading_dot).scaleY)
        val offsets = listOf(30f, 20f, 15f, 30f)
        val moved = listOf(R.id.app_name_container, R.id.app_name_main, R.id.app_name_subtitle, R.id.version_info)
        // Each offset in the list pairs by index with the view in moved.
        assertEquals(offsets, moved.map { view(it).translationY })
    }

    @Test
    fun entranceAnimationBringsEachGroupToItsTargetAndKeepsHalosTurning() {
        playUntil(2450)
        assertEquals(1f, view(R.id.halo_container).scaleY, 0.001f)
        assertShown(R.id.halo_container, 1f)
        assertShown(R.id.outer_halo, 0.6f)
        assertShown(R.id.middle_halo, 0.8f)
        assertShown(R.id.inner_halo, 1f)
        for (id in listOf(R.id.app_name_container, R.id.app_name_main, R.id.app_name_subtitle, R.id.loading_dot, R.id.version_info)) {
            assertShown(id, 1f)
        }
        val halos = listOf(R.id.outer_halo, R.id.middle_halo, R.id.inner_halo)
        val before = halos.map { view(it).rotation }
        val dotScales = mutableListOf<Float>()
        // Samples the dot scale on every frame during the idle phase after the entrance.
        playUntil(3950) { dotScales += view(R.id.loading_dot).scaleX }
        // Only the sign of each change is compared, so the speed is free but the direction is
        // fixed: outer and inner turn clockwise, middle turns the other way.
        val turned = halos.map { view(it).rotation }.zip(before) { after, was -> Math.signum(after - was) }
        assertEquals(listOf(1f, -1f, 1f), turned)
        // The pulse must stay within 0.8 to 1.2 and come close to both ends.
        assertTrue(dotScales.all { it in 0.8f..1.2f } && dotScales.min() < 0.85f && dotScales.max() > 1.15f)
    }

    @Test
    @Suppress("DEPRECATION")
    fun backPressIsIgnoredAndTheHandOverStillFollows() {
        playUntil(1000)
        splash.onBackPressed()
        assertFalse(splash.isFinishing)
        playUntil(4600)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun handOverFadesOutThenOpensMainActivityAndFinishes() {
        // At 3490 ms nothing has started and the container is still opaque, which pins the
        // hand-over to a later time.
        playUntil(3490)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals(1f, view(R.id.splash_container).alpha)
        playUntil(4600)
        assertEquals(0f, view(R.id.splash_container).alpha)
        assertEquals(0.95f, view(R.id.app_name_container).scaleX, 0.001f)
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(R.anim.fade_in, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.fade_out, shadowOf(splash).pendingTransitionExitAnimationResourceId)
        assertTrue(splash.isFinishing)
        // Opening the started intent shows that MainActivity reaches RESUMED.
        val main = open(started) as AppCompatActivity
        assertEquals(Lifecycle.State.RESUMED, main.lifecycle.currentState)
    }

    @Test
    fun rotatingDuringTheSplashOrItsFadeOutStopsTheOldInstanceAndOpensMainActivityOnce() {
        val first = splash
        playUntil(1000)
        val firstRotation = first.findViewById<View>(R.id.outer_halo).rotation
        splash = rotate()
        playUntil(4000)
        // An unchanged rotation on the destroyed instance shows its animations stopped when it was
        // destroyed.
        assertEquals(firstRotation, first.findViewById<View>(R.id.outer_halo).rotation)
        assertEquals(0f, first.findViewById<View>(R.id.loading_dot).scaleX)
        val fadingContainer = view(R.id.splash_container)
        val fadingAlpha = fadingContainer.alpha
        // Alpha below 1 at 4000 ms on the new instance shows its fade-out has begun.
        assertTrue(fadingAlpha < 1f)
        splash = rotate()
        playUntil(4600)
        // The old container keeps its alpha, so the fade was cancelled by the second rotation.
        assertEquals(fadingAlpha, fadingContainer.alpha)
        // Drains the application-wide queue until it returns null. Exactly one MainActivity means
        // no destroyed instance also started it.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
    }
}
