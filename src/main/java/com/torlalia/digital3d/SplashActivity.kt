/*
 * Runs a timed splash screen: it hides the system bars, plays a staged entrance of three rotating
 * halos, a name block, a loading dot and version text, then fades out and opens MainActivity.
 * onCreate sets up fullscreen and inflates the layout before it calls initViews and
 * startSplashAnimation, because both of them read views from that layout. startSplashAnimation
 * starts the entrance set and the pulse, and it posts the exit on the handler to run 3500 ms
 * later. The exit set's end listener then launches the next screen and finishes this one, and
 * onDestroy stops everything that is still pending or running.
 */
package com.torlalia.digital3d

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class SplashActivity : AppCompatActivity() {

    /**
     * Each view is looked up once in initViews. Every animator targets them, so they must be
     * assigned before startSplashAnimation runs.
     */
    private lateinit var haloContainer: View
    private lateinit var outerHalo: View
    private lateinit var middleHalo: View
    private lateinit var innerHalo: View
    private lateinit var appNameContainer: View
    private lateinit var appNameMain: View
    private lateinit var appNameSubtitle: View
    private lateinit var loadingDot: View
    private lateinit var versionInfo: View
    private lateinit var splashContainer: View
    private lateinit var animatorSet: AnimatorSet
    private lateinit var pulseAnimator: ValueAnimator
    /**
     * This is assigned only when the delayed exit callback runs, so it may still be unset when the
     * activity is destroyed.
     */
    private lateinit var exitAnimatorSet: AnimatorSet
    /**
     * The handler is bound to the main looper, so the delayed exit runs on the UI thread, where
     * views may be changed. onDestroy clears its queue.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen yapma
        setupFullScreen()

        setContentView(R.layout.activity_splash)

        initViews()
        startSplashAnimation()
    }

    /**
     * The insets controller is nullable. When it is null, nothing is hidden and the bars stay
     * visible.
     */
    private fun setupFullScreen() {
        val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView)
        windowInsetsController?.apply {
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            // A swipe from the edge shows the bars for a moment, and they hide again instead of
            // ending fullscreen.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Each view is set to the exact value its entrance animator starts from. Views whose animator
     * has a start delay therefore stay invisible and in place until that animator begins, instead
     * of showing first and then jumping.
     */
    private fun initViews() {
        haloContainer = findViewById(R.id.halo_container)
        outerHalo = findViewById(R.id.outer_halo)
        middleHalo = findViewById(R.id.middle_halo)
        innerHalo = findViewById(R.id.inner_halo)
        appNameContainer = findViewById(R.id.app_name_container)
        appNameMain = findViewById(R.id.app_name_main)
        appNameSubtitle = findViewById(R.id.app_name_subtitle)
        loadingDot = findViewById(R.id.loading_dot)
        versionInfo = findViewById(R.id.version_info)
        splashContainer = findViewById(R.id.splash_container)

        // Başlangıç durumları
        haloContainer.alpha = 0f
        haloContainer.scaleX = 0.8f
        haloContainer.scaleY = 0.8f

        outerHalo.alpha = 0f
        outerHalo.rotation = 0f

        middleHalo.alpha = 0f
        middleHalo.rotation = 0f

        innerHalo.alpha = 0f
        innerHalo.rotation = 0f

        appNameContainer.alpha = 0f
        appNameContainer.translationY = 30f

        appNameMain.alpha = 0f
        appNameMain.translationY = 20f

        appNameSubtitle.alpha = 0f
        appNameSubtitle.translationY = 15f

        loadingDot.alpha = 0f
        loadingDot.scaleX = 0f
        loadingDot.scaleY = 0f

        versionInfo.alpha = 0f
        versionInfo.translationY = 30f
    }

    /**
     * All entrance animators share one playTogether set and are staggered only by startDelay. The
     * halo container starts at 0 ms, the outer, middle and inner halos at 300, 500 and 700 ms, the
     * name container at 1000, the main title at 1200, the subtitle at 1400, the dot at 1600 and
     * the version at 1800. The last finite animators, versionAlpha and versionY, end at 1800 + 600
     * = 2400 ms, well before the exit at 3500 ms.
     */
    private fun startSplashAnimation() {
        animatorSet = AnimatorSet()

        // Halo container giriş animasyonu
        val haloAlpha = ObjectAnimator.ofFloat(haloContainer, "alpha", 0f, 1f).apply {
            duration = 1200
            interpolator = DecelerateInterpolator()
        }

        val haloScaleX = ObjectAnimator.ofFloat(haloContainer, "scaleX", 0.8f, 1f).apply {
            duration = 1200
            interpolator = DecelerateInterpolator()
        }

        val haloScaleY = ObjectAnimator.ofFloat(haloContainer, "scaleY", 0.8f, 1f).apply {
            duration = 1200
            interpolator = DecelerateInterpolator()
        }

        // Outer halo animasyonu
        val outerAlpha = ObjectAnimator.ofFloat(outerHalo, "alpha", 0f, 0.6f).apply {
            duration = 800
            startDelay = 300
            interpolator = DecelerateInterpolator()
        }

        // The three rotations alternate direction and get faster inward, at 8000, 6000 and 4000 ms
        // per turn. They repeat forever, so the set never ends on its own and has to be cancelled
        // in onDestroy.
        val outerRotation = ObjectAnimator.ofFloat(outerHalo, "rotation", 0f, 360f).apply {
            duration = 8000
            startDelay = 300
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }

        // Middle halo animasyonu
        val middleAlpha = ObjectAnimator.ofFloat(middleHalo, "alpha", 0f, 0.8f).apply {
            duration = 800
            startDelay = 500
            interpolator = DecelerateInterpolator()
        }

        val middleRotation = ObjectAnimator.ofFloat(middleHalo, "rotation", 0f, -360f).apply {
            duration = 6000
            startDelay = 500
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }

        // Inner halo animasyonu
        val innerAlpha = ObjectAnimator.ofFloat(innerHalo, "alpha", 0f, 1f).apply {
            duration = 800
            startDelay = 700
            interpolator = DecelerateInterpolator()
        }

        val innerRotation = ObjectAnimator.ofFloat(innerHalo, "rotation", 0f, 360f).apply {
            duration = 4000
            startDelay = 700
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
        }

        // App name container animasyonu
        val nameContainerAlpha = ObjectAnimator.ofFloat(appNameContainer, "alpha", 0f, 1f).apply {
            duration = 1000
            startDelay = 1000
            interpolator = DecelerateInterpolator()
        }

        val nameContainerY = ObjectAnimator.ofFloat(appNameContainer, "translationY", 30f, 0f).apply {
            duration = 1000
            startDelay = 1000
            interpolator = DecelerateInterpolator()
        }

        // Ana başlık animasyonu
        val mainAlpha = ObjectAnimator.ofFloat(appNameMain, "alpha", 0f, 1f).apply {
            duration = 800
            startDelay = 1200
            interpolator = DecelerateInterpolator()
        }

        val mainY = ObjectAnimator.ofFloat(appNameMain, "translationY", 20f, 0f).apply {
            duration = 800
            startDelay = 1200
            interpolator = DecelerateInterpolator()
        }

        // Alt başlık animasyonu
        val subtitleAlpha = ObjectAnimator.ofFloat(appNameSubtitle, "alpha", 0f, 1f).apply {
            duration = 600
            startDelay = 1400
            interpolator = DecelerateInterpolator()
        }

        val subtitleY = ObjectAnimator.ofFloat(appNameSubtitle, "translationY", 15f, 0f).apply {
            duration = 600
            startDelay = 1400
            interpolator = DecelerateInterpolator()
        }

        // Loading dot animasyonu
        val dotAlpha = ObjectAnimator.ofFloat(loadingDot, "alpha", 0f, 1f).apply {
            duration = 400
            startDelay = 1600
        }

        val dotScaleX = ObjectAnimator.ofFloat(loadingDot, "scaleX", 0f, 1f).apply {
            duration = 600
            startDelay = 1600
            interpolator = DecelerateInterpolator()
        }

        val dotScaleY = ObjectAnimator.ofFloat(loadingDot, "scaleY", 0f, 1f).apply {
            duration = 600
            startDelay = 1600
            interpolator = DecelerateInterpolator()
        }

        // Version info animasyonu
        val versionAlpha = ObjectAnimator.ofFloat(versionInfo, "alpha", 0f, 1f).apply {
            duration = 600
            startDelay = 1800
            interpolator = DecelerateInterpolator()
        }

        val versionY = ObjectAnimator.ofFloat(versionInfo, "translationY", 30f, 0f).apply {
            duration = 600
            startDelay = 1800
            interpolator = DecelerateInterpolator()
        }

        // Pulsing loading dot
        pulseAnimator = createPulseAnimation()

        // Tüm animasyonları oynat
        animatorSet.playTogether(
            haloAlpha, haloScaleX, haloScaleY,
            outerAlpha, outerRotation,
            middleAlpha, middleRotation,
            innerAlpha, innerRotation,
            nameContainerAlpha, nameContainerY,
            mainAlpha, mainY,
            subtitleAlpha, subtitleY,
            dotAlpha, dotScaleX, dotScaleY,
            versionAlpha, versionY
        )

        animatorSet.start()
        // The pulse is started outside the set. Its own 2200 ms delay equals the end of the dot's
        // scale-in (1600 + 600), so it only drives the dot's scale after those animators are done.
        pulseAnimator.start()

        // 3.5 saniye sonra çık
        handler.postDelayed({
            // This runs 3500 ms after the animations start. With the 1000 ms exit set,
            // MainActivity opens about 4500 ms in.
            startFadeOutAndTransition()
        }, 3500)
    }

    /**
     * Returns the pulse without starting it. The keyframes 0.8, 1.2 and 0.8 make each 1500 ms
     * cycle grow the dot to 1.2 at its 750 ms midpoint and shrink it back. Each repeat therefore
     * begins at the value where the previous one ended.
     */
    private fun createPulseAnimation(): ValueAnimator {
        return ValueAnimator.ofFloat(0.8f, 1.2f, 0.8f).apply {
            duration = 1500
            startDelay = 2200
            interpolator = AccelerateDecelerateInterpolator()
            repeatCount = ValueAnimator.INFINITE
            // A ValueAnimator has no target, so this listener writes both scales itself on every
            // frame until the pulse is cancelled.
            addUpdateListener { animator ->
                val scale = animator.animatedValue as Float
                loadingDot.scaleX = scale
                loadingDot.scaleY = scale
            }
        }
    }

    /**
     * Fades the whole splash container while shrinking the name block to 95%, all over 1000 ms.
     * Navigation waits for this set to end, so the next screen appears only once the splash is
     * fully transparent.
     */
    private fun startFadeOutAndTransition() {
        // Fade out animasyonu
        val fadeOut = ObjectAnimator.ofFloat(splashContainer, "alpha", 1f, 0f).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
        }

        val logoScaleDownX = ObjectAnimator.ofFloat(appNameContainer, "scaleX", 1f, 0.95f).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
        }

        val logoScaleDownY = ObjectAnimator.ofFloat(appNameContainer, "scaleY", 1f, 0.95f).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
        }

        exitAnimatorSet = AnimatorSet()
        exitAnimatorSet.playTogether(fadeOut, logoScaleDownX, logoScaleDownY)

        exitAnimatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // The order matters here. startActivity comes first, then overridePendingTransition
            // applies the fade pair to that launch, and finish removes the splash from the back
            // stack.
            override fun onAnimationEnd(animation: Animator) {
                // MainActivity'yi başlat
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                finish()
            }
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        exitAnimatorSet.start()
    }

    /**
     * A destroyed splash, such as one that a rotation replaces, stops its timer and animators, so
     * that it no longer holds its views and only the live instance opens MainActivity.
     */
    override fun onDestroy() {
        // This is cleared first so the pending exit cannot run and create exitAnimatorSet during
        // teardown.
        handler.removeCallbacksAndMessages(null)
        animatorSet.cancel()
        pulseAnimator.cancel()
        if (::exitAnimatorSet.isInitialized) {
            // Listeners are removed before cancel because cancelling an AnimatorSet also delivers
            // onAnimationEnd, which would otherwise start MainActivity from this dying instance.
            exitAnimatorSet.removeAllListeners()
            exitAnimatorSet.cancel()
        }
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Geri tuşunu devre dışı bırak
    }
}
