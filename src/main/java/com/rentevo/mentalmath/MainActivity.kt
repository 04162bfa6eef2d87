/*
 * Acts as the home screen: two buttons open the tier list and the endless mode, and two floating
 * buttons share the app or ask for a rating. The rating dialog sends ratings of four or more to
 * the store page. For a lower rating it first swaps in a feedback field and then closes on the
 * next confirm. Back goes to the device home screen.
 */
package com.rentevo.mentalmath

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton

class MainActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // To make this app working only on Portrait
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.levelsButton).setOnClickListener {
            startActivity(Intent(this, LevelsProblemsActivities::class.java))
        }
        findViewById<Button>(R.id.infinityButton).setOnClickListener {
            startActivity(Intent(this, InfinityActivity::class.java))
        }
        findViewById<FloatingActionButton>(R.id.shareButton).setOnClickListener {
            share()
        }
        findViewById<FloatingActionButton>(R.id.rateButton).setOnClickListener {
            rateMe()
        }
    }

    private fun rateMe() {
        val builder = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        // The null parent is passed because the view is attached to the dialog through setView,
        // not to a layout.
        val view = layoutInflater.inflate(R.layout.rating_alert, null)
        builder.setView(view)
        val ratingBar = view.findViewById<RatingBar>(R.id.ratingBar)
        val cancelButton = view.findViewById<Button>(R.id.cancel)
        val confirmButton = view.findViewById<Button>(R.id.confirm)
        val feedback = view.findViewById<EditText>(R.id.feedbackedittext)
        val alert = builder.create()

        cancelButton.setOnClickListener {
            alert.dismiss()
        }

        confirmButton.setOnClickListener {
            // For a rating of 4 or more, the market scheme opens the store app. If no app handles
            // it, the ActivityNotFoundException falls back to the web store URL.
            if (ratingBar.rating >= 4) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
                }
            } else if (ratingBar.rating < 4 && !feedback.isEnabled) {
                // Swap the rating bar for the feedback field
                ratingBar.alpha = 0F
                feedback.alpha = 1F
                // The enabled state of the feedback field records that the first low-rating
                // confirm has already happened, which sends the next confirm to the else branch.
                feedback.isEnabled = true
                ratingBar.isEnabled = false
            } else {
                // For example, with a rating of 2, the first confirm reveals the feedback field
                // and the second confirm lands here and closes the dialog.
                alert.dismiss()
            }
        }
        alert.show()
    }

    private fun share() {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }
        // The package name is inserted into the shareText resource, so the shared message names
        // this app.
        val body = getString(R.string.shareText, packageName)
        val subject = getString(R.string.greatApp)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, body)
        // The chooser asks the user each time which app should receive the plain-text message.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareusing)))
    }

    override fun onBackPressed() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // Launching the home screen needs a new task, and super.onBackPressed then finishes this
        // activity.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(homeIntent)
        super.onBackPressed()
    }
}
