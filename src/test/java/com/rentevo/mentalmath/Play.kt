package com.rentevo.mentalmath

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** Runs the main looper's clock on, so that countdowns tick and finish as they would. */
fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Waits for the work that the app gave AsyncTask.execute (the ad set-up): its executor runs tasks in order. */
fun awaitBackground() {
    val done = CountDownLatch(1)
    AsyncTask.execute { done.countDown() }
    done.await()
}

fun prefs() = Preferences(RuntimeEnvironment.getApplication().getSharedPreferences(Keys.SHARED_PREFERENCES, Context.MODE_PRIVATE))

val answersAndTimer = intArrayOf(R.id.answer1Button, R.id.answer2Button, R.id.answer3Button, R.id.answer4Button, R.id.progressBar2, R.id.timeRemainingTextView)

fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

/** The class name of the activity that this one started last, or null when it started none. */
fun Activity.started() = shadowOf(this).nextStartedActivity?.component?.className

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.alphas(vararg ids: Int) = ids.map { findViewById<android.view.View>(it).alpha }

fun Activity.iconRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

/** Clicks a right or a wrong answer to the problem on screen, once the four answers are seen to differ with one right. */
fun Activity.pick(right: Boolean) {
    val terms = text(R.id.problemTextView).split(" ")
    var result = terms[0].toInt()
    for (i in 1 until terms.size step 2) {
        val number = terms[i + 1].toInt()
        result = when (terms[i]) { "+" -> result + number; "-" -> result - number; else -> result * number }
    }
    val answers = listOf(R.id.answer1Button, R.id.answer2Button, R.id.answer3Button, R.id.answer4Button).map { findViewById<Button>(it) }
    assertEquals(4, answers.map { it.text.toString() }.toSet().size)
    assertEquals(1, answers.count { it.text.toString() == result.toString() })
    answers.first { (it.text.toString() == result.toString()) == right }.performClick()
}

/** Leaves mid-round and comes back: the pause dialog holds the clock, and resume goes on from the time left. */
fun ActivityController<out Activity>.leaveAndResume() {
    pause().stop().restart().resume()
    val left = get().text(R.id.timeRemainingTextView).toInt()
    idle(5)
    assertEquals(left, get().text(R.id.timeRemainingTextView).toInt())
    ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.resumeButton).performClick()
    idle(3)
    assertTrue(get().text(R.id.timeRemainingTextView).toInt() in left - 3 until left)
}

/** The pause dialog is the only one showing and stays on the back key; its restart starts the clock anew. */
fun Activity.restartFromTheOnlyPauseDialog(secondsLeftAfterOne: String) {
    val dialog = ShadowDialog.getLatestDialog()
    dialog.onBackPressed()
    assertEquals(listOf(dialog), ShadowDialog.getShownDialogs().filter { it.isShowing })
    dialog.findViewById<android.view.View>(R.id.restartFAB).performClick()
    idle(1)
    assertEquals(secondsLeftAfterOne, text(R.id.timeRemainingTextView))
}
