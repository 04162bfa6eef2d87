/*
 * Robolectric tests for the main menu: navigation to the level select and endless mode, and the
 * share chooser. They also cover the rating dialog, which branches on the star count, and the
 * fallback to a web store link when nothing handles the market link. Finally, they check that the
 * back key on each screen leads to the screen before it.
 */
package com.rentevo.mentalmath

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit creates a new test instance per method, so every test gets a freshly set-up
     * MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val store = "market://details?id=com.rentevo.mentalmath"

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next one started,
     * or null when none is left.
     */
    private fun lastIntent() = shadowOf(activity).nextStartedActivity

    /**
     * Sets the stars on the latest dialog, confirms, and returns that dialog for further checks.
     */
    private fun rate(stars: Float) = ShadowDialog.getLatestDialog().apply {
        findViewById<RatingBar>(R.id.ratingBar).rating = stars
        findViewById<View>(R.id.confirm).performClick()
    }

    @Test
    fun menuOpensLevelSelectAndEndlessMode() {
        activity.click(R.id.levelsButton)
        assertEquals(LevelsProblemsActivities::class.java.name, activity.started())
        activity.click(R.id.infinityButton)
        assertEquals(InfinityActivity::class.java.name, activity.started())
    }

    @Test
    fun shareSendsTheAppLinkThroughAChooser() {
        activity.click(R.id.shareButton)
        val chooser = lastIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.shareusing), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(activity.getString(R.string.greatApp), send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals(activity.getString(R.string.shareText, "com.rentevo.mentalmath"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun ratingOpensTheStoreOrAsksForFeedback() {
        activity.click(R.id.rateButton)
        // Three stars keep the dialog open, hide the rating bar and show an enabled feedback
        // field. A second confirm then closes it, while four stars open the store link instead.
        val low = rate(3f)
        val feedback = low.findViewById<EditText>(R.id.feedbackedittext)
        assertTrue(low.isShowing && feedback.isEnabled)
        assertEquals(listOf(0f, 1f), listOf(low.findViewById<View>(R.id.ratingBar).alpha, feedback.alpha))
        low.findViewById<View>(R.id.confirm).performClick()
        assertFalse(low.isShowing)

        activity.click(R.id.rateButton)
        rate(4f)
        assertEquals(store, lastIntent().dataString)

        activity.click(R.id.rateButton)
        // Cancel closes the dialog without starting anything, so no intent is queued.
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.cancel).performClick() }.let { assertFalse(it.isShowing) }
        assertEquals(null, lastIntent())
    }

    @Test
    fun storePageOpensOnTheWebWhenNoAppTakesTheMarketLink() {
        // With checkActivities on, starting an intent that nothing resolves throws. Only the http
        // store page is registered here, so the market link fails and the app must fall back to
        // the web page.
        shadowOf(activity.application).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.rentevo.mentalmath"))
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(web, browser)
        activity.click(R.id.rateButton)
        rate(5f)
        assertEquals(web.dataString, lastIntent().dataString)
    }

    @Test
    fun backKeyLeavesEachScreenForTheOneBefore() {
        // On the main menu, back sends a home-category intent and finishes.
        activity.onBackPressed()
        assertTrue(lastIntent().hasCategory(Intent.CATEGORY_HOME) && activity.isFinishing)
        mapOf(
            LevelsProblemsActivities::class.java to MainActivity::class.java,
            LevelsActivity::class.java to LevelsProblemsActivities::class.java,
            InfinityActivity::class.java to MainActivity::class.java,
        ).forEach { (screen, before) ->
            val shown = Robolectric.buildActivity(screen).setup().get()
            // Every other screen, LevelsActivity included even without a level extra, starts the
            // screen before it on back and finishes.
            shown.onBackPressed()
            assertEquals(before.name, shown.started())
            assertTrue(shown.isFinishing)
        }
    }
}
