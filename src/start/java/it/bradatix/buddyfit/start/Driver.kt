package it.bradatix.buddyfit.start

import android.app.Service
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import it.bradatix.buddyfit.MainActivity
import it.bradatix.buddyfit.backend.Backend

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

import java.io.File
import java.io.FileOutputStream

/**
 * Runs the app as a phone would: the backend stand-in on 127.0.0.1, then the launcher activity,
 * and one user action at a time (tap, type, back, wait, screen text, PNG). Used by the start
 * command and by the tests.
 */
class Driver(port: Int = 0) {
    val backend = Backend().apply { start(port) }
    lateinit var controller: ActivityController<MainActivity>
    /** Activities the app started over the launcher one (the players), the top one last. */
    private val started = mutableListOf<ActivityController<out FragmentActivity>>()
    val activity: FragmentActivity get() = (started.lastOrNull() ?: controller).get()

    init {
        System.setProperty("buddyfit.api.url", backend.url)
    }

    fun launch(): Driver {
        // Robolectric doesn't start the manifest's content providers; Picasso gets its context from its own
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java, "it.bradatix.buddyfit.com.squareup.picasso")
        // the app's FileProvider: shared cards and the run's map picture are read back through it
        Robolectric.buildContentProvider(androidx.core.content.FileProvider::class.java).create(android.content.pm.ProviderInfo().apply {
            authority = "it.bradatix.buddyfit.provider"; grantUriPermissions = true; exported = false
        })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return this
    }

    /** Lets the main looper, the network and the io threads run until the screen is still. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            deliverServices()
            Thread.sleep(20)
            follow()
        }
    }

    /** An activity the app starts comes on top (the one below pauses); a finished one goes, and the one below resumes. */
    private fun follow() {
        val top = started.lastOrNull()
        if (top != null && top.get().isFinishing) {
            started.removeAt(started.lastIndex).pause().stop().destroy()
            (started.lastOrNull() ?: controller).resume()
            return
        }
        // other apps' intents (share sheet, browser) stay for the caller to read
        val intent = shadowOf(activity).peekNextStartedActivity() ?: return
        val cls = intent.component?.className?.let { runCatching { Class.forName(it) }.getOrNull() } ?: return
        if (!FragmentActivity::class.java.isAssignableFrom(cls)) return
        shadowOf(activity).nextStartedActivity
        (started.lastOrNull() ?: controller).pause()
        @Suppress("UNCHECKED_CAST")
        started += Robolectric.buildActivity(cls as Class<FragmentActivity>, intent).setup()
    }

    /** The root views on screen: the activity and every dialog shown over it. */
    fun roots(): List<View> {
        val dialogs = mutableListOf<View>()
        fun walk(fragments: List<Fragment>) {
            fragments.forEach { f ->
                if (f is DialogFragment && f.dialog?.isShowing == true) f.dialog?.window?.decorView?.let { dialogs += it }
                walk(f.childFragmentManager.fragments)
            }
        }
        walk(activity.supportFragmentManager.fragments)
        val other = org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        return listOf(activity.window.decorView) + (dialogs + other).distinct()
    }

    private fun visible(v: View): Boolean = v.isShown

    fun views(): List<View> {
        val out = mutableListOf<View>()
        fun walk(v: View) {
            if (!visible(v)) return
            out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        roots().forEach { walk(it) }
        return out
    }

    fun idName(v: View): String? = if (v.id == View.NO_ID) null else try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { null }

    fun find(key: String): View? {
        val all = views()
        // the top-most root wins: dialogs come after the activity
        return all.lastOrNull { idName(it) == key }
            ?: all.lastOrNull { it is TextView && it !is EditText && it.text?.toString().equals(key, ignoreCase = true) }
            ?: all.lastOrNull { it is TextView && it !is EditText && it.text?.toString()?.contains(key, ignoreCase = true) == true }
    }

    fun tap(key: String) {
        val v = find(key) ?: error("nothing to tap: $key")
        // a tap a second later than the last one, as a person taps
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000)
        var target: View? = v
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: v).performClick()
        settle()
    }

    fun type(id: String, text: String) {
        (find(id) as? android.widget.RatingBar)?.let { it.rating = text.toFloat(); settle(300); return }
        val v = find(id) as? EditText ?: error("no text field: $id")
        v.requestFocus()
        v.setText(text)
        settle(300)
    }

    fun back() {
        activity.onBackPressed()
        settle()
    }

    fun screen(): String = views().filterIsInstance<TextView>()
        .mapNotNull { tv -> tv.text?.toString()?.takeIf { it.isNotBlank() }?.let { t -> idName(tv)?.let { "[$it] $t" } ?: t } }
        .joinToString("\n")

    fun png(path: String) {
        val roots = roots()
        val main = roots.first()
        val bitmap = Bitmap.createBitmap(maxOf(main.width, 1), maxOf(main.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach { root ->
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        FileOutputStream(File(path)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private val services = mutableMapOf<String, ServiceController<out Service>>()

    /**
     * Robolectric only records startService: the driver plays the system and hands each intent to
     * its service, created on the first one and destroyed once it stops itself.
     */
    private fun deliverServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            controller.withIntent(intent).startCommand(0, 1)
            if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
        }
    }

    /** Answers the app's last permission request as the system dialog would: allow or deny all it asked. */
    fun answerPermissions(allow: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request")
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) { if (allow) 0 else -1 }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        settle()
    }

    fun close() {
        started.asReversed().forEach { it.pause().stop().destroy() }
        services.values.forEach { it.destroy() }
        controller.pause().stop().destroy()
        backend.shutdown()
    }
}
