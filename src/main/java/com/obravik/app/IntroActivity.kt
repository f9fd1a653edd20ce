/*
 * Runs a two-slide onboarding with fade transitions, drawn behind transparent, hidden system bars.
 * Skip, Done and an already-set "INTRO" flag all lead to goToNextPage, which records the flag and
 * hands off to MainActivity.
 */
package com.obravik.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.paolorotolo.appintro.AppIntro
import com.github.paolorotolo.appintro.AppIntroFragment
import com.obravik.CoreApplication

class IntroActivity : AppIntro() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Immersive full-screen layout behind transparent system bars
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

        addSlide(
            AppIntroFragment.newInstance(getString(R.string.title_intro_1), getString(R.string.intro_1), R.drawable.ic_intro_bluetooth, ContextCompat.getColor(this, R.color.md_red_500))
        )

        // This closing slide has an empty title and description, so it shows only its image on a
        // green background.
        addSlide(
            AppIntroFragment.newInstance("", "", R.drawable.ic_let_go, ContextCompat.getColor(this, R.color.md_green_500))
        )

        setFadeAnimation()
        // On later launches the flag is already true, so the intro moves straight on. The slides
        // are still added first.
        if (CoreApplication.instance.tinyDB.getBoolean("INTRO")) goToNextPage()
    }

    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        goToNextPage()
    }

    override fun onDonePressed(currentFragment: Fragment) {
        super.onDonePressed(currentFragment)
        goToNextPage()
    }

    override fun onSlideChanged(oldFragment: Fragment?, newFragment: Fragment?) {
        super.onSlideChanged(oldFragment, newFragment)
    }

    /**
     * The flag is stored before MainActivity starts, so every later launch skips the intro.
     * finish() removes this activity, so pressing back in MainActivity does not return here.
     */
    private fun goToNextPage() {
        CoreApplication.instance.tinyDB.putBoolean("INTRO", true)
        startActivity(Intent(this@IntroActivity, MainActivity::class.java))
        finish()
    }

}
