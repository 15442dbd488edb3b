/*
 * Runs the app's launcher activity inside Robolectric as one long JUnit test and turns each line
 * typed on standard input into a Driver action, such as a tap, a typed text, a swipe, a permission
 * answer or a screenshot. The Driver is launched first, then the audio player service is
 * registered for binding, and only then does the read loop start. After each action that can
 * change what is shown, the loop prints the screen again. The loop ends on quit, exit or end of
 * input, and the driver is closed after it. The companion's main runs this class through JUnitCore
 * and turns the result into the process exit status.
 */
package it.bradatix.buddyfit.start

import android.content.ComponentName
import android.content.Intent

import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

import kotlin.system.exitProcess

/**
 * The start command: the app's launcher activity under Robolectric, driven by one action a line
 * from standard input.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone's screen (Robolectric's default, 320x470 dp, is smaller than the app's sheets)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    /**
     * The test does not return until input ends or a quit command arrives, so main's JUnitCore run
     * blocks for the whole session.
     */
    @Test
    fun run() {
        // Integer.getInteger reads the JVM system property buddyfit.port, not an environment
        // variable, and falls back to 8099; launch() returns the driver itself, so the chained
        // value is the launched driver.
        val driver = Driver(Integer.getInteger("buddyfit.port", 8099)).launch()
        // the system hosts the app's audio player service, which the mindfulness player binds
        val app = RuntimeEnvironment.getApplication()
        // The service is built and created through Robolectric's service controller so that it
        // runs its onCreate before its binder is taken.
        val audio = Robolectric.buildService(AudioPlayerService::class.java).create().get()
        // The shadow application hands this binder to any bindService call aimed at that component
        // name, so the app's bind succeeds without a real system server.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioPlayerService::class.java), audio.onBind(Intent(AudioPlayerService.ACTION_LOCAL_BIND)))
        println("BuddyFit started (backend ${driver.backend.url}). Type help for the actions.")
        println(driver.screen())
        while (true) {
            print("> "); System.out.flush()
            // readLine gives null at end of input, which ends the loop the same way quit does.
            val line = readLine()?.trim() ?: break
            // Splits once: "tap Start now" gives cmd "tap" and rest "Start now", while a lone word
            // gives rest "", and an empty line gives cmd "", which prints the help.
            val (cmd, rest) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                // "tap 120 300" matches the two-number pattern and taps at (120f, 300f), and any
                // other tap goes by id or text. swipe takes the last word as the direction, so its
                // target may contain spaces. type takes the first word as the id and the rest,
                // possibly empty, as the text. wait falls back to 2000 ms when rest is not a
                // number.
                when (cmd) {
                    "tap" -> if (Regex("\\d+ \\d+").matches(rest)) rest.split(" ").let { driver.tapAt(it[0].toFloat(), it[1].toFloat()) } else driver.tap(rest)
                    "type" -> rest.split(" ", limit = 2).let { driver.type(it[0], it.getOrElse(1) { "" }) }
                    "hold" -> driver.hold(rest)
                    "swipe" -> driver.swipe(rest.substringBeforeLast(" "), rest.substringAfterLast(" "))
                    "pick" -> driver.pick()
                    "back" -> driver.back()
                    "allow", "deny" -> driver.answerPermissions(cmd == "allow")
                    "wait" -> driver.settle(rest.toLongOrNull() ?: 2000)
                    "screen" -> {}
                    "png" -> driver.png(rest.ifBlank { "screen.png" }).also { println("saved ${rest.ifBlank { "screen.png" }}") }
                    "quit", "exit" -> break
                    "", "help" -> println("tap <id or text> | tap <x> <y> (px of the screen, as png shows it) | hold <id or text> | swipe <id or text> left|right|up|down | type <id> <text> | back | pick (a picture for the gallery or camera) | allow | deny (a permission prompt) | wait [ms] | screen | png [file] | quit")
                    else -> println("unknown: $cmd (help)")
                }
                // Only actions that can change the view print the screen again; png, help and
                // unknown commands do not, and a command that threw skips this line because the
                // catch takes over.
                if (cmd in listOf("tap", "hold", "swipe", "pick", "back", "wait", "screen", "type", "allow", "deny")) println(driver.screen())
            } catch (e: Exception) {
                // Any exception from an action is printed and the loop goes on, so one bad command
                // does not end the session.
                println("! ${e.message}")
            }
        }
        // Reached after quit, exit or end of input.
        driver.close()
    }

    companion object {
        /**
         * JvmStatic makes this a real static main that the JVM can use as an entry point.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore lets RobolectricTestRunner build the Android sandbox that
            // the run test needs.
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // Exit status 0 when the test passed and 1 otherwise, after any failure traces have
            // been printed.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
