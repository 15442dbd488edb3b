package it.bradatix.buddyfit.start

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.FileProvider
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
            frame()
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
        // a disabled control takes no tap, as on a device
        if (!(target ?: v).isEnabled) error("$key is disabled")
        (target ?: v).performClick()
        settle()
    }

    /**
     * A finger on the view, as the screen hands it to the view's window: down in the middle of its visible
     * part, moved by (dx, dy) px in ten steps over ms, then up.
     */
    private fun finger(v: View, dx: Float, dy: Float, ms: Long) {
        val at = Rect().also { v.getGlobalVisibleRect(it) }
        finger(v.rootView, at.exactCenterX(), at.exactCenterY(), dx, dy, ms)
    }

    private fun finger(root: View, x: Float, y: Float, dx: Float, dy: Float, ms: Long) {
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, part: Float) = MotionEvent.obtain(down, down + (ms * part).toLong(), action,
            x + dx * part, y + dy * part, 0).also { root.dispatchTouchEvent(it) }.recycle()
        send(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms / 10))
            send(MotionEvent.ACTION_MOVE, i / 10f)
        }
        send(MotionEvent.ACTION_UP, 1f)
        settle()
    }

    /** A finger tap at a point of the screen (px, as png shows it) on the top window, e.g. a button drawn on a swiped row. */
    fun tapAt(x: Float, y: Float) {
        val root = roots().last()
        val at = IntArray(2).also { root.getLocationOnScreen(it) }
        finger(root, x - at[0], y - at[1], 0f, 0f, 50)
    }

    /** A long press: the finger stays down for 1.5 s. */
    fun hold(key: String) = finger(find(key) ?: error("nothing to hold: $key"), 0f, 0f, 1500)

    /** A drag on the view toward left, right, up or down, a third of the screen long in 0.15 s. */
    fun swipe(key: String, direction: String) {
        val v = find(key) ?: error("nothing to swipe: $key")
        val (x, y) = when (direction) { "left" -> -1 to 0; "right" -> 1 to 0; "up" -> 0 to -1; "down" -> 0 to 1; else -> error("swipe left, right, up or down") }
        finger(v, x * v.rootView.width / 3f, y * v.rootView.height / 3f, 150)
    }

    fun type(id: String, text: String) {
        (find(id) as? android.widget.RatingBar)?.let { it.rating = text.toFloat(); settle(300); return }
        val v = find(id) as? EditText ?: error("no text field: $id")
        v.requestFocus()
        v.setText(text)
        settle(300)
    }

    /** The back key goes to the top window: the last sheet or dialog shown, else the activity. */
    fun back() {
        org.robolectric.shadows.ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: activity.onBackPressed()
        settle()
    }

    fun screen(): String = views().filterIsInstance<TextView>()
        .mapNotNull { tv -> tv.text?.toString()?.takeIf { it.isNotBlank() }?.let { t -> idName(tv)?.let { "[$it] $t" } ?: t } }
        .joinToString("\n")

    /** The screen as the display draws it, each window over the one below: what moves as it is drawn (a wheel's scroll, a swiped row) moves on. */
    private fun frame(): Bitmap {
        val roots = roots()
        val main = roots.first()
        val bitmap = Bitmap.createBitmap(maxOf(main.width, 1), maxOf(main.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots.forEach { root ->
            val at = IntArray(2).also { root.getLocationOnScreen(it) }
            canvas.save(); canvas.translate(at[0].toFloat(), at[1].toFloat()); root.draw(canvas); canvas.restore()
        }
        return bitmap
    }

    fun png(path: String) {
        FileOutputStream(File(path)).use { frame().compress(Bitmap.CompressFormat.PNG, 100, it) }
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

    /** Requests taken from the app but not answered yet, the earliest first. */
    private val pending = mutableListOf<Intent>()

    /** Takes the app's pending request to another app's screen (permission prompt, gallery, camera) that [wanted] matches. */
    private fun request(wanted: (Intent) -> Boolean): Intent {
        val shadow = shadowOf(activity)
        generateSequence { shadow.nextStartedActivityForResult }.forEach { pending += it.intent }
        val intent = pending.firstOrNull(wanted)?.also { pending.remove(it) } ?: error("no such request")
        if (shadow.peekNextStartedActivity() === intent) shadow.nextStartedActivity
        return intent
    }

    /** Answers the app's pending permission prompt as the system dialog does: allow or deny all it asked. */
    fun answerPermissions(allow: Boolean) {
        val intent = request { it.action == PackageManager.ACTION_REQUEST_PERMISSIONS }
        val asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked)
        val results = IntArray(asked.size) { if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results))
        settle()
    }

    /** Answers the app's pending gallery or camera request with a small picture, as the device's gallery or camera does. */
    fun pick() {
        val intent = request { it.action == Intent.ACTION_GET_CONTENT || it.action == MediaStore.ACTION_IMAGE_CAPTURE }
        val picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(230, 120, 40)) }
        // the camera writes into the Uri the app gave; the gallery hands a Uri back
        val output = intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)
            ?: FileProvider.getUriForFile(activity, "it.bradatix.buddyfit.provider", File(activity.cacheDir, "picked.png"))
        activity.contentResolver.openOutputStream(output)!!.use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, if (intent.action == Intent.ACTION_GET_CONTENT) Intent().setData(output) else null)
        settle()
    }

    fun close() {
        started.asReversed().forEach { it.pause().stop().destroy() }
        services.values.forEach { it.destroy() }
        controller.pause().stop().destroy()
        backend.shutdown()
    }
}
