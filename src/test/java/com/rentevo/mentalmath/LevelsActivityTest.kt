/*
 * Robolectric tests for the timed level rounds. start() opens LevelsActivity with a Keys.LEVEL
 * extra, as the level select does, and play() answers a set number of right and wrong picks and
 * then lets the clock run out. The tests check the pass rule and the difficulty saved in
 * preferences. They also cover the end-of-round buttons, the pause dialog that holds the clock,
 * and the rating dialog shown after one beginner difficulty. Preferences persist across activities
 * within one test method, so later steps see earlier results.
 */
package com.rentevo.mentalmath

import android.content.Intent
import android.os.Vibrator
import android.view.View
import android.widget.ProgressBar
import android.widget.RatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LevelsActivityTest {
    /** Opens a round as the level select does, once the ad set-up has run. */
    private fun start(level: Int) = Robolectric.buildActivity(
        LevelsActivity::class.java, Intent(RuntimeEnvironment.getApplication(), LevelsActivity::class.java).putExtra(Keys.LEVEL, level)
    ).setup().also { awaitBackground() }

    /**
     * The 61-second idle outlasts the 60-second round shown after restart, so the round always
     * ends before the caller checks the result.
     */
    private fun LevelsActivity.play(right: Int, wrong: Int) {
        repeat(right) { pick(true) }
        repeat(wrong) { pick(false) }
        idle(61)
    }

    @Test
    fun roundCountsDownAndMarksEachAnswer() {
        // At medium difficulty 16 the problem is three operands joined by " - ", each from 30 to
        // 250.
        prefs().setDifficulty(Keys.MEDIUM_CURRENT_DIFFICULTY, 16)
        val activity = start(1).get()
        idle(10)
        // After 10 seconds the label reads 49 or 50, depending on where the ticks fall, and the
        // progress bar holds the same number.
        val left = activity.text(R.id.timeRemainingTextView).toInt()
        assertTrue(left in 49..50)
        assertEquals(left, activity.findViewById<ProgressBar>(R.id.progressBar2).progress)
        val problem = activity.text(R.id.problemTextView)
        val operands = problem.split(" - ").map { it.toInt() }
        assertEquals(3, operands.size)
        assertTrue(operands.all { it in 30..250 })

        activity.pick(true)
        assertEquals("1", activity.text(R.id.correctTextViewI))
        assertEquals(R.drawable.ic_check, activity.iconRes(R.id.correctIcon))
        val next = activity.text(R.id.problemTextView)
        // Every pick, right or wrong, brings a new problem. A wrong one leaves the right count
        // unchanged, shows the cancel icon and vibrates.
        assertNotEquals(problem, next)
        activity.pick(false)
        assertEquals("1", activity.text(R.id.correctTextViewI))
        assertEquals(R.drawable.ic_cancel, activity.iconRes(R.id.correctIcon))
        assertTrue(shadowOf(activity.getSystemService(Vibrator::class.java)).isVibrating)
        assertNotEquals(next, activity.text(R.id.problemTextView))
    }

    @Test
    fun passedRoundRaisesTheDifficultyAndOffersBackHomeAndRestart() {
        val activity = start(2).get()
        // Clicking back mid-round starts no activity.
        activity.click(R.id.backFAB)
        assertNull(activity.started())
        activity.play(10, 0)
        assertEquals(activity.getString(R.string.levelPassed, 1), activity.text(R.id.problemTextView))
        // Passing level 2 at difficulty 1 raises only the third saved entry, from 1 to 2. The pass
        // message shows the difficulty just passed, 1.
        assertEquals(listOf(1, 1, 2, 1), prefs().getDifficulty())
        assertEquals(List(6) { 0f }, activity.alphas(*answersAndTimer))
        assertEquals(List(3) { 1f }, activity.alphas(R.id.backFAB, R.id.homeFAB, R.id.restartFAB))

        activity.click(R.id.backFAB)
        assertEquals(LevelsProblemsActivities::class.java.name, activity.started())
        activity.click(R.id.homeFAB)
        assertEquals(MainActivity::class.java.name, activity.started())
        assertTrue(activity.isFinishing)
        activity.click(R.id.restartFAB)
        // idle(0) runs the work that restart posted, so the label already reads 60 and the answers
        // and timer are visible again.
        idle(0)
        assertEquals("60", activity.text(R.id.timeRemainingTextView))
        assertEquals(List(6) { 1f }, activity.alphas(*answersAndTimer))
    }

    @Test
    fun roundPassesOnlyWithTenRightAndFewerThanThreeOthers() {
        // Nine right and no wrong fails, and ten right with two wrong fails, while ten right with
        // one wrong passes. The passing case comes last because preferences carry over: the two
        // failures must leave the beginner difficulty at 1 before it rises to 2.
        for ((right, wrong, passed) in listOf(Triple(9, 0, false), Triple(10, 2, false), Triple(10, 1, true))) {
            val activity = start(0).get()
            activity.play(right, wrong)
            val shown = if (passed) activity.getString(R.string.levelPassed, 1) else activity.getString(R.string.blnt)
            assertEquals(shown, activity.text(R.id.problemTextView))
            assertEquals(if (passed) 2 else 1, prefs().getDifficulty()[0])
        }
    }

    @Test
    fun passingTheTopDifficultyKeepsTheLevelPlayable() {
        // Passing the top difficulty, 50, reports 50 and keeps it at 50, and the restarted round
        // still produces a valid problem for pick.
        prefs().setDifficulty(Keys.BEGGINER_CURRENT_DIFFICULTY, 50)
        val activity = start(0).get()
        activity.play(10, 0)
        assertEquals(activity.getString(R.string.levelPassed, 50), activity.text(R.id.problemTextView))
        assertEquals(50, prefs().getDifficulty()[0])
        activity.click(R.id.restartFAB)
        activity.pick(true)
    }

    @Test
    fun pauseHoldsTheClockUntilResumeRestartOrBack() {
        val controller = start(0)
        val activity = controller.get()
        idle(10)
        controller.leaveAndResume()

        // Leaving while the pause dialog is open must not add a second one. Restart from it plus
        // one second leaves 59 of the 60 seconds.
        activity.click(R.id.pauseFAB)
        controller.pause().stop().restart().resume()
        activity.restartFromTheOnlyPauseDialog("59")

        activity.click(R.id.pauseFAB)
        // Back in the pause dialog returns to the level select.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.backFAB).performClick()
        assertEquals(LevelsProblemsActivities::class.java.name, activity.started())
    }

    @Test
    fun passingBeginnerDifficultyNineAsksForARating() {
        // Passing beginner difficulty 9 opens the rating dialog. Two stars hide the rating bar
        // (alpha 0), while five stars open the market store link.
        prefs().setDifficulty(Keys.BEGGINER_CURRENT_DIFFICULTY, 9)
        val activity = start(0).get()
        activity.play(10, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals(0f, dialog.findViewById<View>(R.id.ratingBar).alpha)
        dialog.findViewById<RatingBar>(R.id.ratingBar).rating = 5f
        dialog.findViewById<View>(R.id.confirm).performClick()
        assertEquals("market://details?id=com.rentevo.mentalmath", shadowOf(activity).nextStartedActivity.dataString)
    }
}
