/*
 * Runs one timed arithmetic round. onResume and each answer click call createProblem, which builds
 * a problem for the level's operator and difficulty, stores its result in answer, and spreads it
 * with three wrong values across four buttons. A 60-second CountDownTimer drives the progress bar,
 * and its onFinish judges the round from correct and totalProblems. On a pass it raises and saves
 * the difficulty; in every case it swaps the answer buttons for the navigation buttons through
 * inGame and updateButtons. Pausing cancels the timer and shows a dialog whose resume starts a new
 * timer from the last ticked timeRemaining; onStop cancels the timer and onRestart reopens that
 * dialog. restart resets the counters and begins a new round, and an interstitial ad is loaded on
 * restart or return and shown after a failed round if it is ready.
 */
package com.rentevo.mentalmath

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.android.synthetic.main.activity_levels.*
import kotlin.math.ceil

/**
 * The level comes from the launching intent's Keys.LEVEL extra and chooses both the operator and
 * which stored difficulty is read and written.
 */
class LevelsActivity : AppCompatActivity() {
    /**
     * Assigned inside the background block in onCreate, so it is only usable once that block has
     * run.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    /**
     * Result of the problem on screen; answer clicks compare a button's text with its string form.
     */
    private var answer = 0
    private var level = 0
    private var difficulty = 0
    /**
     * Correct answers this round, cleared in onFinish and restart.
     */
    private var correct = 0
    /**
     * Counts every problem created, including the one still on screen when time runs out and any
     * made by onResume on return.
     */
    private var totalProblems = 0
    /**
     * True while a round is running. It gates the answer clicks, the navigation buttons and the
     * auto-pause in onRestart.
     */
    private var inGame = true
    private var isPaused: Boolean = false
    private lateinit var timer: CountDownTimer
    /**
     * Milliseconds left as of the last tick; resume starts a new timer from this value.
     */
    private var timeRemaining: Long = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity starts in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_levels)

        // Runs the ad setup on a background executor, so the layout work below does not wait for
        // it.
        AsyncTask.execute {
            MobileAds.initialize(this){}

            mInterstitialAd = InterstitialAd(this)

            mInterstitialAd.adUnitId = "ca-app-pub-3940256099942544/1033173712"
        }


        val sharedPreferences: SharedPreferences = getSharedPreferences(Keys.SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val preferences = Preferences(sharedPreferences)

        level = intent.getIntExtra(Keys.LEVEL, 0)
        val operator = getOperator()

        // getDifficulty returns values indexed by level, so level 0 reads the first stored
        // difficulty.
        difficulty = preferences.getDifficulty()[level]


        // Both animators target the alpha of correctIcon over 150 ms. Each answer sets the alpha
        // to 1 and starts both.
        val correctIconAnimateOn = ObjectAnimator.ofFloat(correctIcon, View.ALPHA, 0f, 1f)
        correctIconAnimateOn.duration = 150
        val correctIconAnimateOff = ObjectAnimator.ofFloat(correctIcon, View.ALPHA, 1f, 0f)
        correctIconAnimateOff.duration = 150




        // inGame starts true, so this disables the navigation FABs and makes the answer buttons
        // clickable.
        updateButtons()
        // The four answer listeners behave the same. A match adds to correct and shows a check; a
        // miss vibrates and shows a cross. Either way a new problem follows, so a wrong answer
        // still counts in totalProblems.
        answer1Button.setOnClickListener {
            println(answer)
            if (inGame) {
                if (answer1Button.text == answer.toString()) {
                    correct += 1
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_check))
                    correctIcon.alpha = 1f
                    correctTextViewI.text = correct.toString()
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                } else {
                    vibrate()
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_cancel))
                    correctIcon.alpha = 1f
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                }
            }
        }
        answer2Button.setOnClickListener {
            if (inGame) {
                if (answer2Button.text == answer.toString()) {
                    correct += 1
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_check))
                    correctIcon.alpha = 1f
                    correctTextViewI.text = correct.toString()
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                } else {
                    vibrate()
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_cancel))
                    correctIcon.alpha = 1f
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                }
            }
        }
        answer3Button.setOnClickListener {
            if (inGame) {
                if (answer3Button.text == answer.toString()) {
                    correct += 1
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_check))
                    correctIcon.alpha = 1f
                    correctTextViewI.text = correct.toString()
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()

                } else {
                    vibrate()
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_cancel))
                    correctIcon.alpha = 1f
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                }
            }
        }
        answer4Button.setOnClickListener {
            if (inGame) {
                if (answer4Button.text == answer.toString()) {
                    correct += 1
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_check))
                    correctIcon.alpha = 1f
                    correctTextViewI.text = correct.toString()
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                } else {
                    vibrate()
                    correctIcon.setImageDrawable(getDrawable(R.drawable.ic_cancel))
                    correctIcon.alpha = 1f
                    createProblem(operator)
                    correctIconAnimateOn.start()
                    correctIconAnimateOff.start()
                }
            }
        }

        backFAB.setOnClickListener {
            if (!inGame) {
                // Opens the level list without finishing this activity.
                startActivity(Intent(this, LevelsProblemsActivities::class.java))
            }
        }

        homeFAB.setOnClickListener {
            // Unlike the back FAB, this one finishes the activity after opening the main screen.
            if (!inGame) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        restartFAB.setOnClickListener {
            if (!inGame) {
                restart()
            }
        }
        // The first round lasts 60 seconds; its first problem comes from onResume, which runs
        // after onCreate.
        startTimer(60000)
        pauseFAB.setOnClickListener {
            pause()

        }
    }




    /**
     * Replaces the timer field each time it is called, so later calls to cancel reach the newest
     * timer only.
     */
    private fun startTimer(timeRemaining: Long) {
        timer = object : CountDownTimer(timeRemaining, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                this@LevelsActivity.timeRemaining = millisUntilFinished
                // Shows whole seconds. For example, 42,700 ms left gives a progress of 42 and the
                // text "42".
                progressBar2.progress = ((this@LevelsActivity.timeRemaining) / 1000).toInt()
                timeRemainingTextView.text = ((this@LevelsActivity.timeRemaining) / 1000).toString()
            }

            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // A pass needs at least 10 correct and fewer than 3 others among the problems
                // created. The unanswered one on screen counts as an other. For example, 10
                // correct with one miss and one showing gives 12 - 10 = 2, which passes; two
                // misses plus the shown one gives 3, which fails.
                if (correct >= 10 && totalProblems - correct < 3) {
                    // The message shows the difficulty just passed. The incremented value, kept
                    // within the top difficulty 50 that createProblem handles, is the one setLevel
                    // stores.
                    problemTextView.text = this@LevelsActivity.getString(R.string.levelPassed, difficulty)
                    if (difficulty < 50) difficulty += 1
                    setLevel()
                    answer1Button.alpha = 0f
                    answer2Button.alpha = 0f
                    answer3Button.alpha = 0f
                    answer4Button.alpha = 0f
                    progressBar2.alpha = 0f
                    timeRemainingTextView.alpha = 0f
                    backFAB.alpha = 1f
                    homeFAB.alpha = 1f
                    restartFAB.alpha = 1f
                    this@LevelsActivity.askForRating()
                    inGame = false
                }
                else {

                    println("The ad is loaded ${mInterstitialAd.isLoaded}")

                    // loadAd is called only from restart and onRestart, so an ad is shown here
                    // only if one of those has run and loading finished.
                    if (mInterstitialAd.isLoaded) {
                        mInterstitialAd.show();

                    }

                    // On a fail the difficulty stays as it was and nothing is saved.
                    problemTextView.setText(R.string.blnt)
                    answer1Button.alpha = 0f
                    answer2Button.alpha = 0f
                    answer3Button.alpha = 0f
                    answer4Button.alpha = 0f
                    progressBar2.alpha = 0f
                    timeRemainingTextView.alpha = 0f
                    backFAB.alpha = 1f
                    homeFAB.alpha = 1f
                    restartFAB.alpha = 1f
                }
                correct = 0
                // This must be false before updateButtons, which then enables the navigation
                // buttons and stops answer clicks.
                inGame = false
                updateButtons()
                }
            }
        timer.start()
        }


    /**
     * Multiplication goes to its own builder. Every other operator uses the sum and difference
     * path here, which resets answer to 0 before accumulating.
     */
    private fun createProblem(operator: String) {
        if (operator == "x") {
            createMultiplicationProblem()
        }
        else {
            totalProblems += 1
            answer = 0
            var problemText = ""
            // Integer division truncates before ceil, so the loop runs floor(difficulty/15) + 2
            // times. Difficulty 0–14 gives two numbers, 15–29 three, 30–44 four and 45–50 five.
            for (i in 0..ceil((difficulty/15).toDouble()).toInt() + 1) {
                var randomNumber = 0
                // Higher difficulty bands draw from wider and larger ranges. For example,
                // difficulty 8 draws each number from 5 to 50.
                when(difficulty) {
                    in 0..5 -> {
                        randomNumber = (1..10).random()
                        problemText += randomNumber

                    }
                    in 6..10 -> {
                        randomNumber = (5..50).random()
                        problemText += randomNumber
                    }
                    in 11..15 -> {
                        randomNumber = (10..100).random()
                        problemText += randomNumber
                    }
                    in 16..20 -> {
                        randomNumber = (30..250).random()
                        problemText += randomNumber
                    }
                    in 21..25 -> {
                        randomNumber = (50..250).random()
                        problemText += randomNumber
                    }
                    in 26..35 -> {
                        randomNumber = (100..1000).random()
                        problemText += randomNumber
                    }
                    in 36..40 -> {
                        randomNumber = (150..1100).random()
                        problemText += randomNumber
                    }
                    in 41..45 -> {
                        randomNumber = (200..1100).random()
                        problemText += randomNumber
                    }
                    in 46..50 -> {
                        randomNumber = (250..1100).random()
                        problemText += randomNumber
                    }
                }
                when(operator) {
                    "+" -> {
                        answer += randomNumber
                    }
                    "-" -> {
                        // The first number starts the total and each later one is taken away. For
                        // example, 40, 12 and 9 give 40 - 12 - 9 = 19, and results can be
                        // negative.
                        if (i == 0) {
                            answer += randomNumber
                        }
                        else {
                            answer -= randomNumber
                        }
                    }
                }
                problemText += " $operator "
            }
            println(answer)
            // Each pass appends a space, the operator and a space, so dropping the last three
            // characters removes the trailing " + " or " - ".
            problemTextView.text = problemText.subSequence(0, problemText.length - 3)
            val answerButtons = mutableListOf<Button>()
            answerButtons.add(answer1Button)
            answerButtons.add(answer2Button)
            answerButtons.add(answer3Button)
            answerButtons.add(answer4Button)
            // The true answer always goes to the last button and the others get fixed offsets. For
            // example, answer 12 at difficulty 3 gives 14, 11, 9 and 12 before shuffling; from
            // difficulty 6 the offsets become +6, -5 and -3.
            when(difficulty) {
                in 0..5 -> {

                    answerButtons[1].text = (answer - 1).toString()
                    answerButtons[2].text = (answer - 3).toString()
                    answerButtons[3].text = answer.toString()
                    answerButtons[0].text = (answer + 2).toString()
                }
                in 6..50 -> {
                    answerButtons[1].text = (answer - 5).toString()
                    answerButtons[2].text = (answer - 3).toString()
                    answerButtons[3].text = answer.toString()
                    answerButtons[0].text = (answer + 6).toString()


                }
            }
            // Shuffles only the texts, so the button objects and their listeners stay in place.
            answerButtons.randomizeList()
        }
    }



    /**
     * Levels 0, 1 and 2 map to "+", "-" and "x"; any other level gets "pemdas".
     */
    private fun getOperator(): String {


        when(level) {
            0 -> {

                return "+"
            }
            1 -> {
                return "-"
            }
            2 -> {
                return "x"
            }
        }
        return "pemdas"
    }

    /**
     * Each of levels 0 to 3 has its own preference key; any other level saves nothing.
     */
    private fun setLevel() {
        val sharedPreferences: SharedPreferences = getSharedPreferences(Keys.SHARED_PREFERENCES, Context.MODE_PRIVATE)
        val preferences = Preferences(sharedPreferences)
        when (level) {
            0 -> {
                preferences.setDifficulty(Keys.BEGGINER_CURRENT_DIFFICULTY, difficulty)
            }
            1 -> {
                preferences.setDifficulty(Keys.MEDIUM_CURRENT_DIFFICULTY, difficulty)
            }
            2 -> {
                preferences.setDifficulty(Keys.HARD_CURRENT_DIFFICULTY, difficulty)
            }
            3 -> {
                preferences.setDifficulty(Keys.EXTREME_CURRENT_DIFFICULTY, difficulty)
            }
        }

    }
    /**
     * The FABs are disabled while the answer buttons lose clickability. The answer listeners also
     * check inGame themselves.
     */
    private fun updateButtons() {
        if (inGame) {
            homeFAB.isEnabled = false
            restartFAB.isEnabled = false
            backFAB.isEnabled = false
            answer1Button.isClickable = true
            answer2Button.isClickable = true
            answer3Button.isClickable = true
            answer4Button.isClickable = true
        }
        else {
            homeFAB.isEnabled = true
            restartFAB.isEnabled = true
            backFAB.isEnabled = true
            answer1Button.isClickable = false
            answer2Button.isClickable = false
            answer3Button.isClickable = false
            answer4Button.isClickable = false
        }
    }

    private fun restart() {

        // Loads an ad so that a later failed round has one ready to show.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        inGame = true
        correct = 0
        // Cleared together with correct so the pass test in onFinish counts only this round.
        totalProblems = 0
        isPaused = false
        correctTextViewI.text = correct.toString()
        val operator = getOperator()
        createProblem(operator)
        answer1Button.alpha = 1f
        answer2Button.alpha = 1f
        answer3Button.alpha = 1f
        answer4Button.alpha = 1f
        progressBar2.alpha = 1f
        timeRemainingTextView.alpha = 1f
        backFAB.alpha = 0f
        homeFAB.alpha = 0f
        restartFAB.alpha = 0f
        updateButtons()
        // A restart always gives a full 60 seconds, not the time left before.
        startTimer(60000)
    }
    // Swaps each button's text with the text of a randomly chosen button
    private fun MutableList<Button>.randomizeList() {
        // Each pass picks a slot from 0 to 3 and swaps texts with it. A pick of its own slot
        // leaves the text unchanged.
        for (button in this) {
            val randomInt = (0..3).random()
            val oldButtonText = this[randomInt].text
            this[randomInt].text = button.text
            // indexOf finds the current button's slot, which works because the four buttons are
            // distinct objects.
            this[this.indexOf(button)].text = oldButtonText
        }
    }
    override fun onStop() {

        // Stops the countdown while the activity is not visible; onRestart then offers to resume.
        timer.cancel()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // This applies only mid-round. After onFinish, inGame is false, so coming back does not
        // pause; nor does it while the pause dialog is still open.
        if (inGame && !isPaused){
            mInterstitialAd.loadAd(AdRequest.Builder().build())
            println("restart")
            pause()
        }
    }
    /**
     * Stopping the timer first keeps timeRemaining at its last tick while the dialog is open.
     */
    private fun pause() {

        timer.cancel()

        createDialog()


        timer.cancel()

    }

    private fun createDialog() {
        // Set before the dialog shows. Resume and restart clear it.
        isPaused = true
        val dialog = AlertDialog.Builder(this, R.style.CustomAlertDialog)
        val dialogView = layoutInflater.inflate(R.layout.pause_alert, null)
        dialog.setView(dialogView)
        val alertDialog = dialog.create()
        // These local names hide the activity's own FABs, so the listeners below belong to the
        // dialog's buttons.
        val backFAB = dialogView.findViewById<FloatingActionButton>(R.id.backFAB)
        val restartFAB = dialogView.findViewById<FloatingActionButton>(R.id.restartFAB)
        val resumeButton = dialogView.findViewById<Button>(R.id.resumeButton)
        // Neither a tap outside the dialog nor the back key can close it while the timer is stopped.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        backFAB.setOnClickListener {
            alertDialog.dismiss()
            // Goes through this activity's onBackPressed, which opens the level list and leaves.
            onBackPressed()
        }
        restartFAB.setOnClickListener {
            alertDialog.dismiss()
            restart()
        }

        // Starts a new timer from the saved milliseconds, so the round goes on with the time it
        // had left.
        resumeButton.setOnClickListener {
            alertDialog.dismiss()
            isPaused = false
            startTimer(timeRemaining)

        }

        alertDialog.show()
    }



    /**
     * Opens the level list before the default handling closes this screen.
     */
    override fun onBackPressed() {
        val intent = Intent(this, LevelsProblemsActivities::class.java)

        startActivity(intent)
        super.onBackPressed()
    }
    /**
     * Builds a product in the same way as createProblem, starting answer at 1 so the first factor
     * sets the total. For example, difficulty 8 makes two factors from 1 to 10, such as 7 x 6 =
     * 42.
     */
    private fun createMultiplicationProblem() {
        totalProblems += 1
        answer = 1
        var problemText = ""
        // The number of factors follows the same rule as in createProblem, two to five by
        // difficulty.
        for (i in 0..ceil((difficulty/15).toDouble()).toInt() + 1) {
            var randomNumber = 0
            when(difficulty) {
                in 0..5 -> {
                    randomNumber = (1..5).random()
                    problemText += randomNumber

                }
                in 6..10 -> {
                    randomNumber = (1..10).random()
                    problemText += randomNumber
                }
                in 11..15 -> {
                    randomNumber = (1..20).random()
                    problemText += randomNumber
                }
                in 16..20 -> {

                    randomNumber = (1..25).random()

                    problemText += randomNumber
                }
                in 21..25 -> {

                    randomNumber = (1..30).random()

                    problemText += randomNumber
                }
                in 26..35 -> {

                    randomNumber = (1..35).random()

                    problemText += randomNumber
                }
                in 36..40 -> {

                    randomNumber = (1..40).random()

                    problemText += randomNumber
                }
                in 41..45 -> {

                    randomNumber = (1..45).random()

                    problemText += randomNumber
                }
                in 46..50 -> {

                    randomNumber = (1..50).random()

                    problemText += randomNumber
                }
            }
            answer *= randomNumber
            problemText += " x "
        }
        println(answer)
        problemTextView.text = problemText.subSequence(0, problemText.length - 3)
        val answerButtons = mutableListOf<Button>()
        answerButtons.add(answer1Button)
        answerButtons.add(answer2Button)
        answerButtons.add(answer3Button)
        answerButtons.add(answer4Button)
        when(difficulty) {
            in 0..5 -> {

                answerButtons[1].text = (answer - 1).toString()
                answerButtons[2].text = (answer - 3).toString()
                answerButtons[3].text = answer.toString()
                answerButtons[0].text = (answer + 2).toString()
            }
            in 6..50 -> {
                answerButtons[1].text = (answer - 5).toString()
                answerButtons[2].text = (answer - 3).toString()
                answerButtons[3].text = answer.toString()
                answerButtons[0].text = (answer + 6).toString()


            }
        }
        answerButtons.randomizeList()
    }
    /**
     * Shows a rating dialog. High ratings go to the app's store listing, and low ones open a
     * feedback field.
     */
    private fun rateMe() {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog)
        val dialogView = layoutInflater.inflate(R.layout.rating_alert, null)
        dialog.setView(dialogView)
        val ratingBar = dialogView.findViewById<RatingBar>(R.id.ratingBar)
        val cancelButton = dialogView.findViewById<Button>(R.id.cancel)
        val confirmButton = dialogView.findViewById<Button>(R.id.confirm)
        val feedbackEditText = dialogView.findViewById<EditText>(R.id.feedbackedittext)
        val alert = dialog.create()
        cancelButton.setOnClickListener {
            println("cancel button not working")
            alert.dismiss()
        }

        confirmButton.setOnClickListener {
            println("ok button not working probably if statement")
             // For 4 or 5 stars, it tries the market scheme first; if no app handles it, the web
             // address for the same package is opened instead.
             if (ratingBar.rating >= 4f) {

                try {
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=${this.packageName}")
                            )
                    )}
                catch (e: ActivityNotFoundException){
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=${this.packageName}")
                            )
                    )
                }
                alert.dismiss()
            }
            else if (ratingBar.rating <= 4f) {
                // A rating below 4 hides the bar and shows the feedback field, and the dialog
                // stays open.
                ratingBar.alpha = 0f
                feedbackEditText.alpha = 1f
            }
             else {
                 alert.dismiss()
             }



        }

        alert.show()


    }
    /**
     * It runs after onFinish raises the difficulty, so the dialog appears when level 0 passes
     * difficulty 9.
     */
    private fun askForRating() {
        if (difficulty == 10 && level == 0) {
            rateMe()
        }
    }

    /**
     * Runs after onCreate and on every return. While a round is running, it shows a fresh problem
     * each time, and each one counts toward totalProblems.
     */
    override fun onResume() {
        level = intent.getIntExtra(Keys.LEVEL, 0)
        if (inGame) {
            createProblem(getOperator())
        }
        super.onResume()
    }

    private fun vibrate() {
        // A short 200 ms buzz marks a wrong answer.
        val vibrator= getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            // Before API 26 only the duration overload exists.
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        }
        else {
            vibrator.vibrate(200)
        }
    }

}
