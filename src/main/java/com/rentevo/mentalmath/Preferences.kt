/*
 * Wraps one SharedPreferences instance to read and write integer game values under the Keys
 * constants. Writes go through apply, so they are saved asynchronously.
 */
package com.rentevo.mentalmath

import android.content.SharedPreferences

class Preferences(sp: SharedPreferences) {
    val preferences: SharedPreferences = sp


    fun setHighScore(score: Int) {
        val editor = preferences.edit()
        editor.putInt(Keys.INFINITE_HIGH_SCORE, score)
        editor.apply()
    }

    fun getHighScore(): Int{
        // A high score never saved reads as 0.
        return preferences.getInt(Keys.INFINITE_HIGH_SCORE, 0)
    }

    fun getAd(): Int {
        return preferences.getInt(Keys.NOADS, 0)
    }

    fun setDifficulty(key: String, difficulty: Int) {
        val editor = preferences.edit()
        editor.putInt(key, difficulty)
        editor.apply()
    }

    /**
     * Returns four values in tier order beginner, medium, hard, extreme, and any missing key
     * defaults to 1.
     */
    fun getDifficulty(): MutableList<Int> {
        val d = mutableListOf<Int>()
        d.add(preferences.getInt(Keys.BEGGINER_CURRENT_DIFFICULTY, 1))
        d.add(preferences.getInt(Keys.MEDIUM_CURRENT_DIFFICULTY, 1))
        d.add(preferences.getInt(Keys.HARD_CURRENT_DIFFICULTY, 1))
        d.add(preferences.getInt(Keys.EXTREME_CURRENT_DIFFICULTY, 1))
        return d

    }

}
