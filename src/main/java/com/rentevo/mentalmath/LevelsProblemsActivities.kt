/*
 * Shows three tier buttons, and each one opens LevelsActivity with a tier index of 0, 1 or 2 under
 * Keys.LEVEL. On every resume, each button is relabelled with its tier's stored difficulty, read
 * through Preferences. Back starts MainActivity before the default back handling runs.
 */
package com.rentevo.mentalmath

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class LevelsProblemsActivities : AppCompatActivity() {

    /**
     * Holds the list loaded in the latest onResume, indexed by tier.
     */
    var levels: MutableList<Int> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_levels_problems_activities)

        findViewById<Button>(R.id.beginnerButton).setOnClickListener {
            // Index 0 is the beginner tier, and medium and hard pass 1 and 2.
            startActivity(Intent(this, LevelsActivity::class.java).putExtra(Keys.LEVEL, 0))
        }

        findViewById<Button>(R.id.mediumButton).setOnClickListener {
            startActivity(Intent(this, LevelsActivity::class.java).putExtra(Keys.LEVEL, 1))
        }

        findViewById<Button>(R.id.hardButton).setOnClickListener {
            startActivity(Intent(this, LevelsActivity::class.java).putExtra(Keys.LEVEL, 2))
        }
    }

    override fun onResume() {
        val sp = getSharedPreferences(Keys.SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val pref = Preferences(sp)
        // getDifficulty returns four values, and only the first three are shown here. A tier never
        // saved reads as 1, so a fresh install labels every button with 1.
        levels = pref.getDifficulty()
        findViewById<Button>(R.id.beginnerButton).text = getString(R.string.beginner, levels[0])
        findViewById<Button>(R.id.mediumButton).text = getString(R.string.medium, levels[1])
        findViewById<Button>(R.id.hardButton).text = getString(R.string.hard, levels[2])
        super.onResume()
    }

    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        super.onBackPressed()
    }


}
