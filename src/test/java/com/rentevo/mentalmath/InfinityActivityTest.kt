/*
 * Robolectric tests for the endless mode. Each test builds InfinityActivity, waits for queued
 * background work, then drives it with the shared helpers: pick answers from the problem text,
 * click presses views and idle moves the main looper clock. Results are read back from the views
 * and from the saved preferences. Preferences written before start() are what the game compares
 * against, and they persist for the whole test method. A miss comes either from a wrong pick or
 * from letting the clock run out.
 */
package com.rentevo.mentalmath

import android.os.Vibrator
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InfinityActivityTest {
    /**
     * setup() runs create, start and resume. awaitBackground() then blocks until work queued on
     * AsyncTask during setup has run, so assertions never race it.
     */
    private fun start() = Robolectric.buildActivity(InfinityActivity::class.java).setup().also { awaitBackground() }

    @Test
    fun threeMissesEndTheGameWithBackHomeAndRestart() {
        // A saved high score of 5 means this one-point game cannot beat it, and the check further
        // down expects it unchanged.
        prefs().setHighScore(5)
        val activity = start().get()
        activity.click(R.id.restartFABI)
        activity.pick(true)
        assertEquals("1", activity.text(R.id.correctTextView))
        assertEquals(R.drawable.ic_check, activity.iconRes(R.id.correctIconI))
        // Each 16 seconds without a pick adds exactly one miss. The restart check in the pause
        // test shows a 15-second clock, so 16 seconds always crosses one expiry.
        for (miss in 1..3) {
            idle(16)
            assertEquals("$miss", activity.text(R.id.wrongTextView))
        }
        // Fifteen more seconds after the third miss leave the count at 3, which shows the game is
        // over and the clock stopped.
        idle(15)
        assertEquals("3", activity.text(R.id.wrongTextView))
        assertEquals(activity.getString(R.string.infinityDone), activity.text(R.id.problemTextView))
        // At game end the four answers, the progress bar and the time label are hidden (alpha 0),
        // while back, home and restart are shown.
        assertEquals(List(6) { 0f }, activity.alphas(*answersAndTimer))
        assertEquals(List(3) { 1f }, activity.alphas(R.id.backFABI, R.id.homeFABI, R.id.restartFABI))
        assertEquals(5, prefs().getHighScore())

        activity.click(R.id.backFABI)
        assertEquals(MainActivity::class.java.name, activity.started())
        activity.click(R.id.homeFABI)
        assertEquals(MainActivity::class.java.name, activity.started())
        // Restart resets both counters to 0 and brings the answers and timer back to full alpha.
        activity.click(R.id.restartFABI)
        assertEquals(listOf("0", "0"), listOf(activity.text(R.id.correctTextView), activity.text(R.id.wrongTextView)))
        assertEquals(List(6) { 1f }, activity.alphas(*answersAndTimer))
        activity.pick(false)
        assertEquals("1", activity.text(R.id.wrongTextView))
        assertEquals(R.drawable.ic_cancel, activity.iconRes(R.id.correctIconI))
        // A wrong pick both marks the cancel icon and vibrates.
        assertTrue(shadowOf(activity.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun beatingTheHighScoreShowsAndSavesIt() {
        // With a best of 1, three right picks beat it. The three wrong picks end the game, the new
        // score 3 is saved and the message stays after 16 more seconds.
        prefs().setHighScore(1)
        val activity = start().get()
        repeat(3) { activity.pick(true) }
        repeat(3) { activity.pick(false) }
        assertEquals(activity.getString(R.string.newHighscore), activity.text(R.id.problemTextView))
        assertEquals(3, prefs().getHighScore())
        idle(16)
        assertEquals(activity.getString(R.string.newHighscore), activity.text(R.id.problemTextView))

        // A second game of 2 right is below the saved 3, so the best is not overwritten.
        activity.click(R.id.restartFABI)
        repeat(2) { activity.pick(true) }
        repeat(3) { activity.pick(false) }
        assertEquals(3, prefs().getHighScore())
    }

    @Test
    fun everyProblemOffersFourAnswersWithExactlyOneRight() {
        val activity = start().get()
        // Each pick asserts four distinct answers with exactly one equal to the computed result,
        // so 300 rounds test the problem generator 300 times.
        repeat(300) { activity.pick(true) }
        assertEquals("300", activity.text(R.id.correctTextView))
    }

    @Test
    fun leavingMidGamePausesUntilResumeRestartOrBack() {
        val controller = start()
        val activity = controller.get()
        idle(5)
        controller.leaveAndResume()

        // Leaving twice must not stack pause dialogs. The helper asserts only one is showing, and
        // after its restart plus one second the clock reads 14.
        repeat(2) { controller.pause().stop().restart().resume() }
        activity.restartFromTheOnlyPauseDialog("14")

        controller.pause().stop().restart().resume()
        // Back in the pause dialog opens MainActivity and finishes this activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.backFAB).performClick()
        assertEquals(MainActivity::class.java.name, activity.started())
        assertTrue(activity.isFinishing)
    }
}
