/*
 * Runs an endless arithmetic quiz in which each problem is an addition, subtraction or
 * multiplication chain with four answer buttons, and every tap or expired 15-second countdown
 * leads straight to a new problem. Shared fields carry the game state between the click handlers,
 * the CountDownTimer callbacks and the pause dialog: the expected answer, the correct and wrong
 * counts, the inGame flag and the last tick's remaining time. A miss is either a wrong tap or a
 * timeout, and the third miss ends the round. At that point the play controls are hidden, the
 * navigation buttons are enabled, a new high score may be stored and an interstitial ad may be
 * shown. startTimer replaces the timer field, so callers cancel a countdown that is still running
 * before starting the next one.
 */
package com.rentevo.mentalmath

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

import kotlin.ranges.random

class InfinityActivity : AppCompatActivity() {
    /**
     * False only between game over and a restart; while false, answer taps are ignored and the
     * three end-of-game buttons respond.
     */
    private var inGame = true

    // VAR
    private var timeRemaining: Long = 0
    /**
     * Set while the pause dialog is open and cleared by resume or restart; onRestart reads it so a
     * second dialog is not opened.
     */
    private var isPaused = false
    /**
     * Best score read from preferences at start; a round that ends with more correct answers than
     * this overwrites both this field and the stored value.
     */
    private var highscore = 0
    /**
     * Correct taps in the current round; this is the score compared with highscore when the round
     * ends.
     */
    private var correct = 0
    /**
     * Misses in the current round, counting both wrong taps and timeouts; the round ends when it
     * reaches 3.
     */
    private var wrong = 0
    /**
     * Incremented once per generated problem and reset to zero by restart.
     */
    private var totalProblems = 0
    /**
     * Result of the current problem, written by the problem generators; each answer button's text
     * is compared with this value's decimal string.
     */
    private var answer = 0

    // COUNTDOWN TIMER
    private lateinit var timer: CountDownTimer

    // INTERSTITIAL AD
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Loads the high score, shows the first problem, wires the answer and navigation buttons,
     * starts creating the ad in the background and then starts the first 15-second countdown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set Portrait Only Mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_infinity)

        //get Highscore
        val sharedPreferences = getSharedPreferences(Keys.SHARED_PREFERENCES, MODE_PRIVATE)
        val preferences = Preferences(sharedPreferences)
        // Read once per activity creation; sethighScore keeps the field in step with later writes.
        highscore = preferences.getHighScore()
        //Create First Problem
        createProblem()
        // Two 150 ms alpha animations on the result icon, created once and reused by all four
        // answer handlers: one fades it from 0 to 1, the other from 1 to 0, and both are started
        // together after each answer.
        val onAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.correctIconI), View.ALPHA, 0f, 1f)
        onAnimator.setDuration(150)
        val offAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.correctIconI), View.ALPHA, 1f, 0f)
        offAnimator.setDuration(150)
        //Deactivate Buttons, and visiblity
        updateButtons()

        // INTERSTITIAL AD
        AsyncTask.execute(object: Runnable{
            // Runs on a background thread, so mInterstitialAd is assigned at some later moment;
            // until then any read of the lateinit field throws, which is why startTimer wraps its
            // load call in a try. The completion listener is empty, so nothing waits for
            // initialisation.
            override fun run() {
                MobileAds.initialize(this@InfinityActivity, object : OnInitializationCompleteListener {
                    override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
                })
                mInterstitialAd = InterstitialAd(this@InfinityActivity)
                mInterstitialAd.adUnitId = "ca-app-pub-3940256099942544/1033173712"
            }
        })

        //CHECK ANSWER
        val answer1Button = findViewById<Button>(R.id.answer1Button)
        // The four answer handlers share one pattern. Each does nothing after game over, otherwise
        // compares its button's text with answer, counts a hit or a miss, flashes the matching
        // icon, draws the next problem and restarts the countdown from 15 s. Only the correct path
        // updates correctTextView; the wrong path updates the miss label through
        // changeWrongTextView.
        answer1Button.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                if (inGame) {
                    if (findViewById<Button>(R.id.answer1Button).text == answer.toString()) {
                        correct++
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_check))
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)
                        findViewById<TextView>(R.id.correctTextView).setText(correct.toString())
                        createProblem()
                        onAnimator.start()
                        offAnimator.start()
                        // startTimer overwrites the timer field, so the old countdown must be
                        // cancelled first; otherwise it would keep ticking and its onFinish would
                        // still count a miss.
                        timer.cancel()
                        startTimer(15000L)
                        //CORRECT NUMBER - NEW PROBLEM CREATED
                    } else {

                        vibrate()
                        wrong++
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_cancel))
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)
                        createProblem()
                        onAnimator.start()
                        offAnimator.start()
                        timer.cancel()
                        startTimer(15000L)
                        // Called after the new countdown is started, so on the third miss
                        // changeWrongTextView ends the round through that fresh timer and then
                        // cancels it.
                        changeWrongTextView()

                        //WRONG NUMBER -- NEW PROBLEM CREATED

                    }
                }
            }
        })

        //CHECK ANSWER
        val answer2Button = findViewById<Button>(R.id.answer2Button)
        // Same logic as the first answer handler, checked against the second button's text.
        answer2Button.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (inGame) {
                    if (findViewById<Button>(R.id.answer2Button).text == answer.toString()) {
                        correct++

                        //change icon
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_check))

                        //set up animation
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)

                        //text change
                        findViewById<TextView>(R.id.correctTextView).setText(correct.toString())

                        // NEW PROBLEM
                        createProblem()

                        //ANIMATION START
                        onAnimator.start()
                        offAnimator.start()
                        //timeRemaining C --> 15s
                        timer.cancel()
                        startTimer(15000L)
                    } else {

                        //wrong
                        vibrate()
                        wrong++

                        //change icon
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_cancel))

                        //set up animation
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)

                        //NEW PROBLEM CREATED
                        createProblem()

                        //ANIMATION START
                        onAnimator.start()
                        offAnimator.start()
                        timer.cancel()
                        startTimer(15000L)
                        changeWrongTextView()
                    }
                }
            }
        })

        //CHECK ANSWER
        val answer3Button = findViewById<Button>(R.id.answer3Button)
        // Same logic as the first answer handler, checked against the third button's text.
        answer3Button.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                if (inGame) {
                    if (findViewById<Button>(R.id.answer3Button).text == answer.toString()) {
                        correct++

                        //change icon
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_check))

                        //set up animation
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)

                        //text change
                        findViewById<TextView>(R.id.correctTextView).setText(correct.toString())

                        //NEW PROBLEM CREATED
                        createProblem()

                        //ANIMATION START
                        onAnimator.start()
                        offAnimator.start()
                        timer.cancel()
                        startTimer(15000L)
                    } else {

                        //wrong
                        vibrate()
                        wrong++

                        //change icon
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_cancel))

                        //set up animation
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)

                        //NEW PROBLEM CREATED
                        createProblem()

                        //ANIMATION START
                        onAnimator.start()
                        offAnimator.start()
                        timer.cancel()
                        startTimer(15000L)
                        changeWrongTextView()
                    }
                }
            }
        })

        //CHECK ANSWER
        val answer4Button = findViewById<Button>(R.id.answer4Button)
        // Same logic as the first answer handler, checked against the fourth button's text.
        answer4Button.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                if (inGame) {
                    if (findViewById<Button>(R.id.answer4Button).text == answer.toString()) {
                        correct++

                        //change icon
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_check))

                        //set up animation
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)

                        //text change
                        findViewById<TextView>(R.id.correctTextView).setText(correct.toString())

                        //NEW PROBLEM CREATED
                        createProblem()

                        //ANIMATION START
                        onAnimator.start()
                        offAnimator.start()
                        timer.cancel()
                        startTimer(15000L)
                    } else {

                        //wrong
                        wrong++
                        vibrate()

                        //change icon
                        findViewById<ImageView>(R.id.correctIconI).setImageDrawable(getDrawable(R.drawable.ic_cancel))

                        //set up animation
                        findViewById<ImageView>(R.id.correctIconI).setAlpha(1f)

                        //NEW PROBLEM CREATED
                        createProblem()

                        //ANIMATION START
                        onAnimator.start()
                        offAnimator.start()
                        timer.cancel()
                        startTimer(15000L)
                        changeWrongTextView()
                    }
                }
            }
        })

        val backFABI = findViewById<FloatingActionButton>(R.id.backFABI)
        backFABI.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                // Acts only after game over; during play, updateButtons also keeps this button
                // disabled.
                if (!inGame) {
                    val intent = Intent(this@InfinityActivity, MainActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        // Behaves exactly like backFABI: it opens MainActivity once the round is over.
        val homeFABI = findViewById<FloatingActionButton>(R.id.homeFABI)
        homeFABI.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                if (!inGame) {
                    val intent = Intent(this@InfinityActivity, MainActivity::class.java)
                    startActivity(intent)
                }
            }
        })

        val restartFABI = findViewById<FloatingActionButton>(R.id.restartFABI)
        restartFABI.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View?) {
                // restart resets the counters and starts a fresh countdown, so it is gated to
                // after game over like the other two buttons.
                if (!inGame) {
                    restart()
                }
            }
        })
        //SET UP COUNT DOWN TIMER --> 15s C
        startTimer(15000L)
    }

    /**
     * Requests a new interstitial ad, then starts a countdown of duration milliseconds with
     * one-second ticks and stores it in timer. Because an ad is requested on each call, one is
     * requested per problem. The countdown's onFinish either ends the round on the third miss, or
     * counts the timeout as a miss and chains a fresh 15-second countdown.
     */
    private fun startTimer(duration: Long) {

        // The interstitial ad may not have been created yet.
        try {
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            println("has not been created")
        }
        // The previous countdown must already be cancelled or finished, because this assignment
        // drops the only reference to it.
        timer = object : CountDownTimer(duration, 1000) {
            override fun onFinish() {
                //  -- GOT 3rd ball
                if (wrong >= 3) {

                    //text changes
                    findViewById<TextView>(R.id.problemTextView).setText(getString(R.string.infinityDone))

                    //buttons aplha set
                    findViewById<Button>(R.id.answer1Button).setAlpha(0f)
                    findViewById<Button>(R.id.answer2Button).setAlpha(0f)
                    findViewById<Button>(R.id.answer3Button).setAlpha(0f)
                    findViewById<Button>(R.id.answer4Button).setAlpha(0f)

                    //progress bar and timer aplha
                    findViewById<ProgressBar>(R.id.progressBar2).setAlpha(0f)
                    findViewById<TextView>(R.id.timeRemainingTextView).setAlpha(0f)

                    //fabs alpha
                    findViewById<FloatingActionButton>(R.id.backFABI).setAlpha(1f)
                    // The end-of-game buttons become visible here; updateButtons below also
                    // enables them.
                    findViewById<FloatingActionButton>(R.id.homeFABI).setAlpha(1f)
                    findViewById<FloatingActionButton>(R.id.restartFABI).setAlpha(1f)

                    //highScore
                    if (correct > highscore) {

                        //set new text
                        findViewById<TextView>(R.id.problemTextView).setText(getString(R.string.newHighscore))

                        //update highscore
                        sethighScore()
                    }

                    //INTERSTITIAL AD
                    // Show advertisement if it is loaded and the highscore was not reached
                    if (mInterstitialAd.isLoaded() && correct < highscore) {
                        // The ad is shown only when correct is strictly below highscore. A new
                        // best has just raised highscore to equal correct, and a tie does not
                        // qualify either, so neither case shows an ad. Example: with highscore 12
                        // and correct 9 the ad shows if loaded; with correct 12 it does not.
                        mInterstitialAd.show()
                    }


                    //active FABI
                    inGame = false
                    // inGame is cleared first so updateButtons takes its end-of-game branch,
                    // enabling the three buttons and making the answer buttons unclickable.
                    updateButtons()
                } else {
                    // Running out of time counts as a miss and gets the same icon flash as a wrong
                    // tap.
                    wrong++

                    //show wrong ball (load then unload)
                    findViewById<ImageView>(R.id.correctIconI).setImageResource(R.drawable.ic_cancel)
                    // These animators are built locally on each timeout, because the ones from
                    // onCreate are local variables of onCreate and not reachable here.
                    val onAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.correctIconI), View.ALPHA, 0f, 1f)
                    onAnimator.setDuration(150)
                    val offAnimator = ObjectAnimator.ofFloat(findViewById<View>(R.id.correctIconI), View.ALPHA, 1f, 0f)
                    offAnimator.setDuration(150)
                    onAnimator.start()
                    offAnimator.start()

                    //NEW PROBLEM
                    createProblem()

                    //RESTART COUNTER
                    startTimer(15000L)
                    // Shows the miss; at the third it ends the game and stops the new countdown.
                    changeWrongTextView()
                }
            }

            // timeRemaining keeps the last tick's value so that resume can restart from it; the
            // display truncates to whole seconds, so 14,700 ms shows 14.
            override fun onTick(millisUntilFinished: Long) {
                timeRemaining = millisUntilFinished
                // Progress is set in whole seconds; how full the bar looks depends on the maximum
                // set for it in the layout.
                findViewById<ProgressBar>(R.id.progressBar2).setProgress((timeRemaining / 1000).toInt())
                findViewById<TextView>(R.id.timeRemainingTextView).setText((timeRemaining / 1000).toString())
            }
        }.start()
    }

    /**
     * Builds a product chain. A random difficulty from 0 to 50 picks both the operand count and
     * the operand range, and the product accumulates in answer. The four buttons then get the
     * product plus three nearby distractors, and their labels are shuffled.
     */
    private fun createMultiplicationProblem() {
        totalProblems += 1
        var num = 0
        // Drawn fresh for each problem; this single value sets both how many operands there are
        // and how large they may be.
        val difficulty = (0..50).random()
        // The running product starts at 1. With five operands drawn from 1..50, the largest
        // possible product is 50^5 = 312,500,000, which fits in an Int.
        answer = 1
        var problemString = ""

        // Integer division runs first, so the ceil leaves the value unchanged and i runs from 0 to
        // difficulty/15 + 1. With difficulty 37, 37/15 = 2 and four operands are built; 0..14 gives
        // two operands and 45..50 gives five.
        for (i in 0..(Math.ceil((difficulty/15).toDouble())+1).toInt()){
                // Each difficulty band caps the operand, from 1..5 at 0..5 up to 1..50 at 46..50.
                // Operands start at 1, so the product is never zero. Example: difficulty 8 gives
                // two operands from 1..10, such as 7 and 4, for an answer of 28.
                if (difficulty in 0..5) {
                    num = (1..5).random()
                    problemString += num
                } else if (difficulty in 6..10) {
                    num = (1..10).random()
                    problemString += num
                } else if (difficulty in 11..15) {
                    num = (1..20).random()
                    problemString += num
                } else if (difficulty in 16..20) {
                    num = (1..25).random()
                    problemString += num
                } else if (difficulty in 21..25) {
                    num = (1..30).random()
                    problemString += num
                } else if (difficulty in 26..35) {
                    num = (1..35).random()
                    problemString += num
                } else if (difficulty in 36..40) {
                    num = (1..40).random()
                    problemString += num
                } else if (difficulty in 41..45) {
                    num = (1..45).random()
                    problemString += num
                } else if (difficulty in 46..50) {
                    num = (1..50).random()
                    problemString += num
                }
                answer *= num
                // Every operand, including the last, is followed by " x ", so the text shown below
                // drops the final three characters: "7 x 4 x " becomes "7 x 4".
                problemString += " x "
    }
        // Writes the answer to standard output, which on Android goes to the log.
        println(answer)
        //set problem text
        findViewById<TextView>(R.id.problemTextView).setText(problemString.subSequence(
            0,
            problemString.length - 3
        ))

        //BUTTON ANSWER CREATION
        //select button
        val answerButtons: MutableList<Button> = ArrayList()
        // The list order is answer1 to answer4 and the index assignments below rely on it;
        // randomizeList later swaps the labels, not the buttons.
        answerButtons.add(findViewById(R.id.answer1Button))
        answerButtons.add(findViewById(R.id.answer2Button))
        answerButtons.add(findViewById(R.id.answer3Button))
        answerButtons.add(findViewById(R.id.answer4Button))

        //set buttons
        if (difficulty in 0..5) {
            // The correct answer always starts on the fourth button, with distractors at fixed
            // offsets: -1, -3 and +2 in the easiest band, and -5, -3 and +6 otherwise. The offsets
            // are distinct, so exactly one label equals the answer. Example: answer 28 at
            // difficulty 8 gives 34, 23, 25 and 28 before shuffling.
            answerButtons[1].text = (answer - 1).toString()
            answerButtons[2].text = (answer - 3).toString()
            answerButtons[3].text = answer.toString()
            answerButtons[0].text = (answer + 2).toString()
        } else if (difficulty in 6..50) {
            //change down
            answerButtons[1].text = (answer - 5).toString()
            answerButtons[2].text = (answer - 3).toString()
            answerButtons[3].text = answer.toString()
            answerButtons[0].text = (answer + 6).toString()
        }
        //mix list
        randomizeList(answerButtons)
    }

    /**
     * Picks an operator and hands "x" off to createMultiplicationProblem. Otherwise it builds an
     * addition or subtraction chain the same way, with larger operand ranges and a difficulty
     * drawn from 1..50.
     */
    private fun createProblem() {

        //ESTABLISH OPERATION
        val operator = getOperator()
        if (operator == "x") {
            createMultiplicationProblem()
        } else {
            //DECIDE DIFFICULTY
            val difficulty = (1..50).random()
            totalProblems += 1
            // The running sum or difference starts at 0.
            answer = 0
            var problemString = ""
            var num = 0
            // Uses the same operand count as the multiplication generator, difficulty / 15 + 2.
            // Since difficulty here starts at 1, 1..14 gives two operands, 15..29 three, 30..44
            // four and 45..50 five.
            for (i in 0..(Math.ceil((difficulty/15).toDouble())+1).toInt()) {

                //DECIDE RANGE NUMBER
                if (difficulty in 0..5) {
                    num = (1..10).random()
                    problemString += num
                } else if (difficulty in 6..10) {
                    num = (5..50).random()
                    problemString += num
                } else if (difficulty in 11..15) {
                    num = (10..100).random()
                    problemString += num
                } else if (difficulty in 16..20) {
                    num = (30..250).random()
                    problemString += num
                } else if (difficulty in 21..25) {
                    num = (50..250).random()
                    problemString += num
                } else if (difficulty in 26..35) {
                    num = (100..1000).random()
                    problemString += num
                } else if (difficulty in 36..40) {
                    num = (150..1100).random()
                    problemString += num
                } else if (difficulty in 41..45) {
                    num = (200..1100).random()
                    problemString += num
                } else if (difficulty in 46..50) {
                    num = (250..1100).random()
                    problemString += num
                }
                // For subtraction the first operand is added and every later one subtracted, so
                // the chain reads left to right. Example: 40 - 12 - 7 gives 0 + 40 - 12 - 7 = 21.
                // Results can be negative, as in 5 - 9 = -4.
                when (operator) {
                    "+" -> answer += num
                    "-" -> if (i == 0) answer += num else answer -= num
                }
                // Uses the same trailing separator as the multiplication text, trimmed off the
                // same way below.
                problemString += " " + operator + " "
            }
            println(answer)
            //set problem text
            findViewById<TextView>(R.id.problemTextView).setText(problemString.subSequence(
                0,
                problemString.length - 3
            ))

            //BUTTON ANSWER CREATION
            //select button
            val answerButtons: MutableList<Button> = ArrayList()
            answerButtons.add(findViewById(R.id.answer1Button))
            answerButtons.add(findViewById(R.id.answer2Button))
            answerButtons.add(findViewById(R.id.answer3Button))
            answerButtons.add(findViewById(R.id.answer4Button))

            //set buttons
            if (difficulty in 0..5) {
                // Same distractor layout as the multiplication case, with the answer starting on
                // the fourth button. Example: answer 9 at difficulty 3 gives labels 11, 8, 6 and 9
                // before shuffling.
                answerButtons[1].text = (answer - 1).toString()
                answerButtons[2].text = (answer - 3).toString()
                answerButtons[3].text = answer.toString()
                answerButtons[0].text = (answer + 2).toString()
            } else if (difficulty in 6..50) {
                //change down
                answerButtons[1].text = (answer - 5).toString()
                answerButtons[2].text = (answer - 3).toString()
                answerButtons[3].text = answer.toString()
                answerButtons[0].text = (answer + 6).toString()
            }
            //mix list
            randomizeList(answerButtons)
        }
    }

    /**
     * Draws 0, 1 or 2 with equal chance and maps them to "+", "-" and "x", so each operator comes
     * up about a third of the time.
     */
    private fun getOperator(): String {

        //DECIDE OPERATION
        val operator: String
        val operatorInt = (0..2).random()
        operator = if (operatorInt == 0) {
            "+"
        } else if (operatorInt == 1) {
            "-"
        } else if (operatorInt == 2) {
            "x"
        } else {
            "/"
        }
        return operator
    }

    /**
     * Stores correct as the new best and mirrors it in highscore, so the ad check that follows in
     * onFinish sees the updated value.
     */
    private fun sethighScore() {
        val sharedPreferences = getSharedPreferences(Keys.SHARED_PREFERENCES, MODE_PRIVATE)
        val preferences = Preferences(sharedPreferences)
        preferences.setHighScore(correct)
        highscore = correct
    }

    /**
     * Sets both groups from inGame: while playing, the FABs are disabled and the answer buttons
     * clickable; after the game, the reverse.
     */
    private fun updateButtons() {
        //ACTIVATE / DEACTIVATE BUTTONS
        if (inGame) {

            //DEACTIVTE BUTTONS END OF GAME
            findViewById<FloatingActionButton>(R.id.homeFABI).setEnabled(false)
            findViewById<FloatingActionButton>(R.id.restartFABI).setEnabled(false)
            findViewById<FloatingActionButton>(R.id.backFABI).setEnabled(false)

            //ACTIVATE BUTTONS GAME
            findViewById<Button>(R.id.answer1Button).setClickable(true)
            findViewById<Button>(R.id.answer2Button).setClickable(true)
            findViewById<Button>(R.id.answer3Button).setClickable(true)
            findViewById<Button>(R.id.answer4Button).setClickable(true)
        } else {

            //ACTIVATE BUTTONS END OF GAME
            findViewById<FloatingActionButton>(R.id.homeFABI).setEnabled(true)
            findViewById<FloatingActionButton>(R.id.restartFABI).setEnabled(true)
            findViewById<FloatingActionButton>(R.id.backFABI).setEnabled(true)

            //DEACTIVATE BUTTONS GAME
            findViewById<Button>(R.id.answer1Button).setClickable(false)
            findViewById<Button>(R.id.answer2Button).setClickable(false)
            findViewById<Button>(R.id.answer3Button).setClickable(false)
            findViewById<Button>(R.id.answer4Button).setClickable(false)
        }
    }

    /**
     * Resets the counters and their labels, cancels the countdown and draws a new problem. It then
     * restores play visibility, refreshes the button states and starts a fresh 15-second
     * countdown. It is called from the end-of-game restart button and from the pause dialog.
     */
    private fun restart() {
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        // Must be true before updateButtons below, so that the answer buttons become clickable
        // again and the three end-of-game buttons are disabled.
        inGame = true
        correct = 0
        findViewById<TextView>(R.id.correctTextView).setText(correct.toString())
        wrong = 0
        findViewById<TextView>(R.id.wrongTextView).setText(wrong.toString())
        totalProblems = 0
        isPaused = false
        // Needed because startTimer at the end replaces the field. When coming from the pause
        // dialog the countdown is already cancelled, and cancelling it again has no effect.
        timer.cancel()
        createProblem()

        //buttons aplha set
        findViewById<Button>(R.id.answer1Button).setAlpha(1f)
        findViewById<Button>(R.id.answer2Button).setAlpha(1f)
        findViewById<Button>(R.id.answer3Button).setAlpha(1f)
        findViewById<Button>(R.id.answer4Button).setAlpha(1f)

        //progress bar and timer aplha
        findViewById<ProgressBar>(R.id.progressBar2).setAlpha(1f)
        findViewById<TextView>(R.id.timeRemainingTextView).setAlpha(1f)

        //fabs alpha
        findViewById<FloatingActionButton>(R.id.backFABI).setAlpha(0f)
        findViewById<FloatingActionButton>(R.id.homeFABI).setAlpha(0f)
        findViewById<FloatingActionButton>(R.id.restartFABI).setAlpha(0f)

        //activate and desable correct buttons or wrong buttons
        updateButtons()

        //TIMER
        startTimer(15000L)
    }

    /**
     * Walks the buttons in order and swaps each one's label with the label of a random button
     * among the four, possibly itself. Only the texts move, so the button list and the click
     * handlers stay fixed. Example: labels [34, 23, 25, 28] with draws 3, 0, 0, 1 become [28, 23,
     * 25, 34], then [23, 28, 25, 34], then [25, 28, 23, 34], then [25, 34, 23, 28].
     */
    private fun randomizeList(list: List<Button>) {

        //randomCreator
        for (i in list) {
            // The list always holds four buttons, so 0..3 covers every index.
            val rand = (0..3).random()

            //change buttons
            val oldButtonText = list[rand].text
            val actualButtonText = i.text
            list[rand].text = actualButtonText
            // list.indexOf(i) is the current button's position, so these two writes swap the
            // labels; when rand is that same position, the label is written back unchanged.
            list[list.indexOf(i)].text = oldButtonText
        }
    }

    /**
     * Stops the countdown and opens the pause dialog, while timeRemaining keeps the last tick for
     * resume. It is called only from onRestart.
     */
    private fun pause() {

        //PAUSE TIME
        timer.cancel()

        //CREATE PAUSE DIALOG
        createDialog()

        //TIMER
        timer.cancel()
    }

    /**
     * Shows a pause dialog whose three controls each close it. Back leaves to MainActivity and
     * finishes this activity, restart begins a new round, and resume restarts the countdown from
     * timeRemaining. isPaused stays true until resume or restart clears it.
     */
    private fun createDialog() {
        isPaused = true

        //CREATE ALERT BUILDER
        val builder = AlertDialog.Builder(this@InfinityActivity, R.style.CustomAlertDialog)

        //INFLATE VIEW
        val view = layoutInflater.inflate(R.layout.pause_alert, null)
        builder.setView(view)
        val dialog = builder.create()

        //CARGAR COMPONTES DEL POPUP
        val backFABD = view.findViewById<FloatingActionButton>(R.id.backFAB)
        val restartFABD = view.findViewById<FloatingActionButton>(R.id.restartFAB)
        val resumeButtonD = view.findViewById<Button>(R.id.resumeButton)

        //DESACTIVAR POPUP
        dialog.setCanceledOnTouchOutside(false)
        // Outside taps and the back key cannot dismiss the dialog, so one of its three controls is
        // the only way out.
        dialog.setCancelable(false)
        //IMAGEN TO MAIN ACTIVITY
        backFABD.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@InfinityActivity, MainActivity::class.java)
                startActivity(intent)
                // finish ends this activity, so the abandoned round is not returned to.
                finish()
                dialog.dismiss()
            }
        })
        //RESTART NEW GAME
        restartFABD.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                // Dismisses first, then calls restart, which cancels the stopped countdown again
                // and starts a fresh one.
                restart()
            }
        })
        //RESUME GAME
        resumeButtonD.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
                isPaused = false
                // Resumes from the last tick's value. Example: a pause after the tick with 9,000
                // ms left resumes as a 9-second countdown.
                startTimer(timeRemaining)
            }
        })
        dialog.show()
    }

    /**
     * Shows the miss count and ends the round at exactly the third miss. It does this by calling
     * the current timer's onFinish directly, whose wrong >= 3 branch does the game-over work, then
     * cancels that timer so its own finish never runs.
     */
    private fun changeWrongTextView() {
        findViewById<TextView>(R.id.wrongTextView).setText(wrong.toString())
        if (wrong == 3) {
            timer.onFinish()
            timer.cancel()
        }
    }

    private fun vibrate() {
        val v = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // API 26 and above use a one-shot VibrationEffect at default amplitude, while older
        // versions use the deprecated duration overload; both vibrate for 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(200)
        }
    }

    /**
     * Stops the countdown when the screen is no longer visible; timeRemaining still holds the last
     * tick for the pause dialog that onRestart opens.
     */
    override fun onStop() {
        timer.cancel()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // onStop cancelled the countdown, so a running game comes back paused behind the dialog.
        // Resume then picks up timeRemaining. A dialog that is still open is not stacked.
        if (inGame && !isPaused) {
            pause()
        }
    }

    /**
     * Opens MainActivity before the default back handling finishes this activity, even in the
     * middle of a round.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        super.onBackPressed()
    }
}
