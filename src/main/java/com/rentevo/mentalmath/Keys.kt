/*
 * Holds the fixed string keys under which game state lives in one shared preferences file: an ad
 * flag, an endless-mode high score, and a current level and difficulty for each tier.
 */
package com.rentevo.mentalmath

class Keys {
    companion object {

        //Shared preferences Strings


        val NOADS = "no ads"
        /**
         * These exact strings are the keys on disk, so changing any value leaves earlier saved
         * data unreachable.
         */
        val SHARED_PREFERENCES = "shared_preferejces"
        val LEVEL = "lvl"

        //High Scores Strings

        val INFINITE_HIGH_SCORE = "infinite score"


        val BEGGINER_CURRENT_LEVEL = "Begginer current lvel"

        val MEDIUM_CURRENT_LEVEL = "medium CurrenT Levlle"

        val HARD_CURRENT_LEVEL = "Hard currrent levl"

        val EXTREME_CURRENT_LEVEL = "Extreme level"


        val BEGGINER_CURRENT_DIFFICULTY = "Begginer current difficulty"


        val MEDIUM_CURRENT_DIFFICULTY = "medium CurrenT difficulty"

        val HARD_CURRENT_DIFFICULTY = "Hard currrent diffilculy"

        val EXTREME_CURRENT_DIFFICULTY = "Extreme digffficulry"



    }
}
