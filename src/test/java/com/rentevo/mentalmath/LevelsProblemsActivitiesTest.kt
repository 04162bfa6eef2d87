/*
 * Robolectric test of the level select. Its three buttons show the difficulty saved for each
 * level, which starts at 1 and is read again when the screen resumes. Each button starts
 * LevelsActivity with its own index as Keys.LEVEL.
 */
package com.rentevo.mentalmath

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LevelsProblemsActivitiesTest {
    @Test
    fun buttonsShowEachSavedDifficultyAndOpenTheirLevel() {
        val controller = Robolectric.buildActivity(LevelsProblemsActivities::class.java).setup()
        val activity = controller.get()
        val buttons = listOf(R.id.beginnerButton, R.id.mediumButton, R.id.hardButton)
        fun labels(beginner: Int, medium: Int, hard: Int) = listOf(
            activity.getString(R.string.beginner, beginner), activity.getString(R.string.medium, medium), activity.getString(R.string.hard, hard))
        assertEquals(labels(1, 1, 1), buttons.map { activity.text(it) })
        prefs().setDifficulty(Keys.MEDIUM_CURRENT_DIFFICULTY, 4)
        // The labels change only after pause and resume, so the screen reads preferences on resume
        // rather than watching them.
        controller.pause().resume()
        assertEquals(labels(1, 4, 1), buttons.map { activity.text(it) })

        // The list order gives the indexes 0, 1 and 2 that each button must pass as Keys.LEVEL.
        buttons.forEachIndexed { level, id ->
            activity.click(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(LevelsActivity::class.java.name, intent.component!!.className)
            assertEquals(level, intent.getIntExtra(Keys.LEVEL, -1))
        }
    }
}
