// Stand-in for the app's REST backend (the real one can't be had). An okhttp3 MockWebServer with one
// Dispatcher and a route table (method + path pattern -> handler) serving every path the Retrofit
// interfaces in managers/network/ call. State (accounts, tokens, bookings, history, weights, ...)
// lives in memory; content comes from stubs/backend/seed.json (system property "buddyfit.seed"
// overrides the path). Subscriptions are never activated: premium flags are always false.
package it.bradatix.buddyfit.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

private val gson = Gson()
private val UTC = ZoneOffset.UTC
private val ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(UTC)
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

private class HttpErr(val code: Int, msg: String) : RuntimeException(msg)

private fun fail(code: Int, msg: String): Nothing = throw HttpErr(code, msg)

// ---- JSON helpers ----
private fun el(v: Any?): JsonElement = when (v) {
	null, Unit -> JsonNull.INSTANCE
	is JsonElement -> v
	is String -> JsonPrimitive(v)
	is Number -> JsonPrimitive(v)
	is Boolean -> JsonPrimitive(v)
	is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> if (x != null) o.add(k.toString(), el(x)) } }
	is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(el(it)) } }
	else -> gson.toJsonTree(v)
}

/** An object of the non-null pairs; a null value leaves the field out. */
private fun obj(vararg p: Pair<String, Any?>): JsonObject = el(mapOf(*p)) as JsonObject

private fun JsonObject.prim(k: String) = get(k) as? JsonPrimitive
private fun JsonObject.s(k: String): String? = prim(k)?.asString
private fun JsonObject.d(k: String): Double? = prim(k)?.let { runCatching { it.asDouble }.getOrNull() }
private fun JsonObject.i(k: String): Int? = d(k)?.toInt()
private fun JsonObject.b(k: String): Boolean? = prim(k)?.takeIf { it.isBoolean }?.asBoolean
private fun JsonObject.o(k: String): JsonObject? = get(k) as? JsonObject
private fun JsonObject.objs(k: String): List<JsonObject> = (get(k) as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
private fun JsonObject.strs(k: String): List<String> = (get(k) as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.asString }.orEmpty()

// ---- dates ----
private fun iso(i: Instant): String = ISO.format(i)
private fun dayOf(i: Instant): LocalDate = i.atZone(UTC).toLocalDate()
private fun startOf(d: LocalDate): Instant = d.atStartOfDay(UTC).toInstant()

/** Reads ISO instants, "yyyy-MM-dd HH:mm:ss" (as UTC) or a plain "yyyy-MM-dd". */
private fun parseInstant(s: String?): Instant? {
	if (s.isNullOrBlank()) return null
	return runCatching { Instant.parse(s) }.getOrNull()
		?: runCatching { LocalDateTime.parse(s.trim().replace(' ', 'T').removeSuffix("Z")).toInstant(UTC) }.getOrNull()
		?: runCatching { startOf(LocalDate.parse(s.trim().take(10))) }.getOrNull()
}

private fun parseDay(s: String?): LocalDate? = parseInstant(s)?.let(::dayOf)
private fun needDay(r: Req, k: String): LocalDate = parseDay(r.q(k)) ?: fail(400, "Query parameter '$k' must be a date (yyyy-MM-dd)")
private fun hms(sec: Int) = "%02d:%02d:%02d".format(sec / 3600, sec / 60 % 60, sec % 60)

/** A java.util.Date serialized by the app's default Gson (or any date string), as yyyy-MM-dd. */
private fun gsonDate(e: JsonElement?): String? {
	if (e == null || e !is JsonPrimitive) return null
	parseDay(e.asString)?.let { return it.toString() }
	val text = e.asString.replace('\u202f', ' ').replace('\u00a0', ' ')
	val d = listOf("MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a").firstNotNullOfOrNull { runCatching { SimpleDateFormat(it, Locale.US).parse(text) }.getOrNull() }
		?: runCatching { gson.fromJson(e, Date::class.java) }.getOrNull() ?: fail(400, "Unreadable date: ${e.asString}")
	return SimpleDateFormat("yyyy-MM-dd").format(d)
}

// ---- in-memory state ----
private class Done(val cls: String, val at: Instant, val seconds: Int, val replay: Boolean)
private class Session(val id: String, val start: Instant, var last: Instant, val replay: Boolean)

private class Acc(val id: String, var email: String, var password: String, val attrs: JsonObject) {
	val socials = mutableMapOf<String, String>()
	val booked = mutableSetOf<String>()
	val replayBooked = mutableMapOf<String, String>()
	val stars = mutableMapOf<String, Int>()
	val done = mutableListOf<Done>()
	var session: Session? = null
	var trackSession: Session? = null
	val guideDone = mutableListOf<Pair<String, Instant>>()
	val guideStars = mutableMapOf<String, Int>()
	val guidesFollowed = mutableSetOf<String>()
	val trainerUpdates = mutableSetOf<String>()
	val enrolled = linkedMapOf<String, Instant>()
	val programsFollowed = mutableSetOf<String>()
	val classesFollowed = mutableSetOf<String>()
	val programsCompleted = mutableSetOf<String>()
	val weights = mutableListOf<JsonObject>()
	val moods = mutableListOf<JsonObject>()
	val rides = mutableListOf<JsonObject>()
	var prefs: JsonObject? = null
	val surveyAnswers = mutableMapOf<String, JsonObject>()
	val badgesViewed = mutableMapOf<String, String>()
	val stories = mutableMapOf<String, JsonObject>()
	val contests = mutableSetOf<String>()
	val tickets = mutableListOf<JsonObject>()
	val testAb = mutableMapOf<String, Int>()
	val misc = JsonObject()
}

private class Cls(val j: JsonObject, val start: Instant) {
	val id = j.s("_id")!!
	val name = j.s("name")
	val dur = j.i("duration") ?: 30
	val end: Instant = start.plusSeconds(dur * 60L)
	val cat = j.s("category") ?: ""
	val replayOnly = j.b("replayOnly") == true
	val eq = j.strs("equipments")
	val pic = j.s("picture") ?: "media/$id.png"
	fun finished(now: Instant) = now.isAfter(end)
	fun live(now: Instant) = !replayOnly && !now.isBefore(start.minusSeconds(300)) && !now.isAfter(end)
	fun status(now: Instant) = if (finished(now)) "finished" else if (live(now)) "live" else "scheduled"
}

private class Req(val u: Acc?, val p: Map<String, String>, val query: Map<String, List<String>>, val body: JsonObject, val bytes: ByteArray, val contentType: String?) {
	val user: Acc get() = u ?: fail(401, "Missing or unknown token")
	fun q(k: String) = query[k]?.firstOrNull()
	fun ql(k: String) = query[k].orEmpty().flatMap { it.split(',') }.filter { it.isNotBlank() }
	fun str(k: String) = body.s(k)?.trim()?.takeIf { it.isNotEmpty() }
	fun need(k: String) = str(k) ?: fail(400, "Field '$k' is required")
}

private class Route(val method: String, val parts: List<String>, val auth: Boolean, val h: (Req) -> Any?)

class Backend(private val seedFile: File = File(System.getProperty("buddyfit.seed") ?: "stubs/backend/seed.json")) {

	private val server = MockWebServer()
	private var port = 0
	var verbose = false

	/** Base URL, ending in "/"; valid once started. */
	val url: String get() = "http://127.0.0.1:$port/"

	fun start(port: Int = 0) {
		server.dispatcher = dispatcher
		server.start(InetAddress.getByName("127.0.0.1"), port)
		this.port = server.port
	}

	fun shutdown() = server.shutdown()

	// ---- seed ----
	private val seed: JsonObject = JsonParser.parseString(seedFile.readText()).asJsonObject
	private val boot = Instant.now()
	private val cats = seed.objs("categories").associateBy { it.s("key")!! }
	private val trainers = seed.objs("trainers").associateBy { it.s("_id")!! }
	private val levels = seed.objs("levels").associate { it.s("key")!! to it.s("value") }
	private val equipments = seed.o("equipments")?.entrySet()?.associate { it.key to it.value.asString }.orEmpty()
	private val guides = seed.objs("guides").associateBy { it.s("_id")!! }
	private val programs = seed.objs("programs").associateBy { it.s("_id")!! }
	private val badges = seed.objs("badges")
	private val mindCats = seed.objs("mindfulnessCategories").associateBy { it.s("key")!! }
	private val classes: Map<String, Cls> = seed.objs("classes").map { j ->
		val start = j.i("minutesFromNow")?.let { boot.plusSeconds(it * 60L).truncatedTo(java.time.temporal.ChronoUnit.MINUTES) }
			?: LocalDate.now(UTC).plusDays((j.i("day") ?: 0).toLong()).atTime(LocalTime.parse(j.s("time") ?: "18:00")).toInstant(UTC)
		Cls(j, start)
	}.sortedBy { it.start }.associateBy { it.id }

	private val accounts = linkedMapOf<String, Acc>()
	private val tokens = mutableMapOf<String, String>()
	private val uploads = mutableMapOf<String, Pair<ByteArray, String>>()
	private val chat = mutableMapOf<String, MutableList<JsonObject>>()
	private val reactions = mutableMapOf<String, MutableList<JsonObject>>()
	private val chatRead = mutableMapOf<String, Long>()
	private var seq = 0
	private fun nid(prefix: String) = "$prefix-%04d".format(++seq)

	init {
		for (u in seed.objs("users")) {
			val a = Acc(u.s("_id") ?: nid("user"), u.s("email")!!.lowercase(), u.s("password")!!, u.o("attributes")?.deepCopy() ?: JsonObject())
			u.s("google")?.let { a.socials["google"] = it }
			val now = Instant.now()
			fun ago(o: JsonObject) = now.minus(Duration.ofDays((o.i("daysAgo") ?: 0).toLong()))
			for (h in u.objs("history")) {
				val c = classes[h.s("class")] ?: continue
				a.done += Done(c.id, ago(h), c.dur * 60, true)
				h.i("stars")?.let { a.stars[c.id] = it }
			}
			for (w in u.objs("weights")) a.weights += obj("_id" to nid("weight"), "weightDate" to dayOf(ago(w)).toString(), "weight" to w.d("weight"), "at" to iso(ago(w)))
			for (x in u.objs("rides")) a.rides += rideOf(x, ago(x))
			u.o("company")?.let { a.misc.add("company", it.deepCopy()) }
			for (x in u.objs("moods")) a.moods += obj("_id" to nid("mood"), "mood" to x.s("mood"), "date" to iso(ago(x)))
			accounts[a.id] = a
		}
	}

	// ---- content builders ----
	private fun m(p: String?): String? = p?.let { if (it.startsWith("media/")) url + it else it }
	private fun pics(p: String?) = obj("list" to m(p), "hero" to m(p), "planner" to m(p))
	private fun catLabel(k: String?) = cats[k]?.s("label") ?: k
	private fun fullName(t: JsonObject) = "${t.s("firstName")} ${t.s("lastName")}"
	private fun isDone(a: Acc?, id: String) = a?.done?.any { it.cls == id } == true
	private fun replays(now: Instant = Instant.now()) = classes.values.filter { it.finished(now) || it.replayOnly }
	private fun coming(now: Instant = Instant.now()) = classes.values.filter { !it.finished(now) && !it.replayOnly }
	private fun cls(id: String?) = classes[id] ?: fail(404, "No class $id")

	private fun trainerAttr(t: JsonObject, a: Acc?) = obj(
		"firstName" to t.s("firstName"), "lastName" to t.s("lastName"), "fullName" to fullName(t), "displayName" to t.s("firstName"),
		"profilePicture" to m(t.s("picture")), "categories" to t.strs("categories"), "description" to t.s("description"),
		"trainerUpdates" to (a?.trainerUpdates?.contains(t.s("_id")) == true), "instagramFollowers" to t.i("instagramFollowers"),
		"instagramId" to t.s("instagramId"), "classesCategories" to t.strs("categories").associateWith { catLabel(it) })

	private fun trainerJson(t: JsonObject?, a: Acc?) = t?.let { obj("_id" to it.s("_id"), "type" to "trainers", "attributes" to trainerAttr(it, a)) }
	private fun exploreTrainer(t: JsonObject) = obj("id" to t.s("_id"), "fullName" to fullName(t), "pictureUrls" to pics(t.s("picture")))
	private fun bfTrainer(t: JsonObject) = obj("_id" to t.s("_id"), "type" to "trainers", "attributes" to obj(
		"displayName" to t.s("firstName"), "firstName" to t.s("firstName"), "lastName" to t.s("lastName"), "profilePicture" to m(t.s("picture")), "description" to t.s("description")))

	private fun classJson(c: Cls, a: Acc?): JsonObject {
		val now = Instant.now()
		val t = trainers[c.j.s("trainer")]
		val attrs = obj(
			"name" to c.name, "category" to c.cat, "classCategory" to c.cat, "status" to c.status(now), "description" to c.j.s("description"),
			"startsAt" to iso(c.start), "endsAt" to iso(c.end), "tags" to c.j.strs("tags"), "deepLinks" to obj("whatsapp" to "buddyfit://workout?id=${c.id}"),
			"goodForLabels" to c.j.strs("goodFor"), "downloadUrl" to (if (c.finished(now)) m(seed.s("video")) else null), "level" to c.j.s("level"),
			"listPictureUrl" to m(c.pic), "equipmentsList" to c.eq.map { equipments[it] ?: it }, "equipmentsListKeys" to c.eq,
			"equipments" to c.eq.joinToString(", ") { equipments[it] ?: it }, "serverTime" to now.epochSecond, "isReplayOnlyBool" to c.replayOnly,
			"lang" to (c.j.s("lang") ?: "it"), "levelTranslated" to levels[c.j.s("level")], "availableHours" to (c.j.i("availableHours") ?: 720),
			"isBooked" to (a != null && (c.id in a.booked || c.id in a.replayBooked)), "replayBookedAt" to a?.replayBooked?.get(c.id),
			"_isReplay" to c.finished(now), "isCompleted" to isDone(a, c.id), "isFollowed" to (a?.classesFollowed?.contains(c.id) == true))
		val similar = replays(now).filter { it.cat == c.cat && it.id != c.id }.take(3).map {
			obj("_id" to it.id, "type" to "classes", "attributes" to obj("name" to it.name, "listPictureUrl" to m(it.pic), "lang" to "it", "isReplay" to true, "duration" to it.dur))
		}
		return obj("_id" to c.id, "type" to "classes", "attributes" to attrs,
			"relationships" to obj("trainer" to trainerJson(t, a), "secondTrainer" to trainerJson(trainers[c.j.s("trainer2")], a)),
			"meta" to obj("suggestedClasses" to similar))
	}

	private fun bfClass(c: Cls, a: Acc?, week: Int? = null, order: Int? = null, completed: Boolean? = null): JsonObject {
		val now = Instant.now()
		val t = trainers[c.j.s("trainer")]
		return obj("_id" to c.id, "type" to "classes", "attributes" to obj(
			"name" to c.name, "description" to c.j.s("description"), "duration" to c.dur, "startsAt" to iso(c.start), "endsAt" to iso(c.end),
			"bookedAt" to a?.replayBooked?.get(c.id), "trainerName" to t?.let(::fullName), "trainerImage" to m(t?.s("picture")),
			"category" to catLabel(c.cat), "categoryKey" to c.cat, "level" to c.j.s("level"), "levelTranslated" to levels[c.j.s("level")],
			"locale" to (c.j.s("lang") ?: "it"), "imageUrl" to m(c.pic), "isReplay" to c.finished(now), "isReplayOnlyBool" to c.replayOnly,
			"availableHours" to (c.j.i("availableHours") ?: 720), "tags" to c.j.strs("tags"), "equipments" to c.eq,
			"isBooked" to (a != null && (c.id in a.booked || c.id in a.replayBooked)), "isLiveBooked" to (a?.booked?.contains(c.id) == true),
			"replayBookedAt" to a?.replayBooked?.get(c.id), "weekNumber" to week, "orderNumber" to order, "isCompleted" to (completed ?: isDone(a, c.id))))
	}

	private fun workout(c: Cls, a: Acc?) = obj(
		"id" to c.id, "name" to c.name, "duration" to c.dur, "pictureUrls" to pics(c.pic), "startsAt" to iso(c.start), "endsAt" to iso(c.end),
		"isReplay" to c.finished(Instant.now()), "isReplayOnly" to c.replayOnly, "isCompleted" to isDone(a, c.id), "locale" to (c.j.s("lang") ?: "it"),
		"level" to c.j.s("level"), "category" to catLabel(c.cat), "equipments" to c.eq, "trainerName" to trainers[c.j.s("trainer")]?.let(::fullName))

	private fun guideDurations(g: JsonObject): JsonObject {
		val mins = g.objs("tracks").map { ((it.i("duration") ?: 0) + 59) / 60 }
		return obj("min" to mins.minOrNull()?.toString(), "max" to mins.maxOrNull()?.toString())
	}

	private fun guideJson(g: JsonObject, a: Acc?) = obj("_id" to g.s("_id"), "type" to "guides",
		"attributes" to obj("title" to g.s("title"), "pictureUrl" to m(g.s("picture")), "category" to g.s("category"),
			"translatedCategory" to mindCats[g.s("category")]?.s("label"), "hasEpisodes" to (g.b("hasEpisodes") == true),
			"durations" to guideDurations(g), "isFollowed" to (a?.guidesFollowed?.contains(g.s("_id")) == true)),
		"relationships" to obj("tracks" to g.objs("tracks").map {
			obj("_id" to it.s("_id"), "type" to "tracks", "attributes" to obj("duration" to it.i("duration"), "url" to m("media/${it.s("_id")}.m3u8")),
				"relationships" to obj("trainer" to trainerJson(trainers[it.s("trainer")], a)))
		}))

	private fun exploreGuide(g: JsonObject, a: Acc?) = obj("id" to g.s("_id"), "title" to g.s("title"), "pictureUrls" to pics(g.s("picture")),
		"durations" to guideDurations(g), "isCompleted" to (a?.guideDone?.any { it.first == g.s("_id") } == true))

	private fun guide(id: String?) = guides[id] ?: fail(404, "No guide $id")
	private fun program(id: String?) = programs[id] ?: disneyProgram?.takeIf { it.s("_id") == id } ?: fail(404, "No program $id")
	/** The Disney challenge's program: reached from the challenge only, so it is in no program list. */
	private val disneyProgram get() = seed.o("disneyChallenge")?.o("program")

	/** The weekly challenge: a story whose page offers a Facebook reel (For You's plan and Explore). */
	private fun weeklyStory(order: Int) = obj("type" to "story", "title" to "Sfida della settimana", "order" to order, "additional" to true, "tags" to listOf("Reels"), "images" to listOf(m("media/story-week.png")),
		"story" to obj("coverUrl" to m("media/story-week.png"), "story" to obj("pages" to listOf(obj("actions" to listOf(obj("type" to "open_facebook_reels")))))))

	// ---- programs ----
	private fun itemDone(a: Acc, it: JsonObject, since: Instant): Boolean = when {
		it.has("class") -> a.done.any { d -> d.cls == it.s("class") && !d.at.isBefore(since) }
		it.has("guide") -> a.guideDone.any { g -> g.first == it.s("guide") && !g.second.isBefore(since) }
		else -> a.rides.any { r -> r.s("programRideId") == it.o("ride")?.s("id") && parseDay(r.s("rideDate"))?.isBefore(dayOf(since)) == false }
	}

	private class Progress(val since: Instant?, val done: List<Boolean>, val week: Int?, val daysLeft: Int?)

	private fun progress(p: JsonObject, a: Acc?): Progress {
		val since = a?.enrolled?.get(p.s("_id"))
		val items = p.objs("items")
		val weeks = p.i("weeks") ?: 1
		val days = since?.let { Duration.between(it, Instant.now()).toDays().toInt() }
		return Progress(since, items.map { since != null && itemDone(a, it, since) }, days?.let { minOf(weeks, it / 7 + 1) }, days?.let { maxOf(0, weeks * 7 - it) })
	}

	private fun programJson(p: JsonObject, a: Acc?): JsonObject {
		val pr = progress(p, a)
		val items = p.objs("items")
		val id = p.s("_id")
		val eq = items.mapNotNull { classes[it.s("class")] }.flatMap { it.eq }.distinct()
		val attrs = obj("name" to p.s("name"), "imageUrl" to m(p.s("picture")), "coverVideoUrl" to m(seed.s("video")), "presentationVideoUrl" to m(seed.s("video")),
			"description" to p.s("description"), "weeksDuration" to p.i("weeks"), "totalClasses" to items.size,
			"startDate" to LocalDate.now(UTC).plusDays((p.i("startDay") ?: 0).toLong()).toString(), "isEnrolled" to (pr.since != null),
			"isFollowed" to (a?.programsFollowed?.contains(id) == true), "enrolledDate" to pr.since?.let(::iso), "currentWeek" to pr.week,
			"completedClasses" to pr.done.count { it }, "completedOverride" to (a?.programsCompleted?.contains(id) == true), "daysLeft" to pr.daysLeft,
			"timesPerWeek" to p.i("timesPerWeek"), "goodFor" to p.strs("goodFor"), "goodForLabels" to p.strs("goodForLabels"),
			"equipments" to eq.map { obj("_key" to it, "label" to (equipments[it] ?: it)) }, "isMixed" to (p.b("mixed") == true), "isDisneyProgram" to (p.b("disney") == true))
		val cl = mutableListOf<JsonObject>(); val gl = mutableListOf<JsonObject>(); val rl = mutableListOf<JsonObject>()
		items.forEachIndexed { n, it ->
			val week = it.i("week"); val order = n + 1; val done = pr.done[n]
			classes[it.s("class")]?.let { c -> cl += bfClass(c, a, week, order, done) }
			guides[it.s("guide")]?.let { g ->
				gl += obj("_id" to g.s("_id"), "attributes" to obj("name" to g.s("title"), "pictureUrl" to m(g.s("picture")),
					"translatedCategory" to mindCats[g.s("category")]?.s("label"), "durations" to guideDurations(g), "orderNumber" to order, "isCompleted" to done))
			}
			it.o("ride")?.let { r -> rl += obj("attributes" to r.deepCopy().apply { addProperty("orderNumber", order); addProperty("isCompleted", done) }) }
		}
		val reviews = p.objs("reviews").mapIndexed { n, r ->
			obj("_id" to "$id-review-${n + 1}", "type" to "reviews", "attributes" to obj("author" to r.s("author"), "rating" to r.i("rating"),
				"comment" to r.s("comment"), "feedbackDate" to LocalDate.now(UTC).minusDays((r.i("daysAgo") ?: 0).toLong()).toString()))
		}
		return obj("_id" to id, "type" to "programs", "attributes" to attrs, "relationships" to obj("classes" to cl, "guides" to gl, "rides" to rl,
			"trainers" to p.strs("trainers").mapNotNull { trainers[it] }.map(::bfTrainer), "classesFeedbacks" to reviews))
	}

	private fun exploreProgram(p: JsonObject, a: Acc?): JsonObject {
		val pr = progress(p, a)
		val total = pr.done.size; val done = pr.done.count { it }
		return obj("id" to p.s("_id"), "name" to p.s("name"), "isEnrolled" to (pr.since != null), "pictureUrls" to pics(p.s("picture")),
			"currentWeek" to pr.week, "durationWeeks" to p.i("weeks"), "completedClasses" to done, "totalClasses" to total,
			"completionPerc" to done * 100 / maxOf(1, total), "completedOverride" to (a?.programsCompleted?.contains(p.s("_id")) == true),
			"suggestedLevel" to p.s("level"), "trainersName" to p.strs("trainers").mapNotNull { trainers[it] }.map(::fullName))
	}

	// ---- users, rides, badges ----
	private fun userJson(a: Acc): JsonObject {
		val at = a.attrs.deepCopy()
		at.addProperty("email", a.email)
		at.addProperty("profilePictureUrl", m(a.attrs.s("profilePictureUrl")))
		a.weights.maxByOrNull { it.s("weightDate")!! }?.let { at.addProperty("weight", it.d("weight")) }
		// Never premium: the stand-in activates no subscription.
		for (k in listOf("isLiveActive", "isMindfulnessActive", "isSubscriptionHold", "isBuddyfitEmployee")) at.addProperty(k, false)
		// The update prompt, for a run: -Dbuddyfit.update=optional or forced.
		val update = System.getProperty("buddyfit.update")
		at.addProperty("showUpdate", update == "optional" || update == "forced"); at.addProperty("forceUpdate", update == "forced")
		at.remove("livePremiumUntil")
		return obj("_id" to a.id, "type" to "users", "attributes" to at,
			"relationships" to obj("socialAccounts" to a.socials.map { (k, v) -> obj("provider" to k, "id" to v) }))
	}

	private fun rideOf(b: JsonObject, at: Instant): JsonObject {
		val dist = b.d("distance") ?: fail(400, "Field 'distance' is required")
		val sec = b.i("duration")?.takeIf { it > 0 } ?: fail(400, "Field 'duration' (seconds) must be positive")
		if (dist < 0) fail(400, "Field 'distance' must not be negative")
		val pace = if (dist > 0) (sec / (dist / 1000)).toInt() else 0
		return obj("_id" to nid("ride"), "rideDate" to dayOf(at).toString(), "distance" to dist, "duration" to sec, "minKm" to (b.s("minKm") ?: hms(pace)),
			"ridePictureUrl" to b.s("ridePictureUrl"), "rideType" to (b.s("rideType") ?: if (b.b("isWalk") == true) "walk" else "run"),
			"programRideId" to b.s("programRideId"), "coordinates" to b.s("coordinates"))
	}

	private fun rideAt(r: JsonObject) = parseInstant(r.s("rideDate"))!!

	private fun events(a: Acc, metric: String?): List<Instant> = when (metric) {
		"classes" -> a.done.map { it.at }
		"rides" -> a.rides.map(::rideAt)
		"guides" -> a.guideDone.map { it.second }
		"moods" -> a.moods.mapNotNull { parseInstant(it.s("date")) }
		"weights" -> a.weights.mapNotNull { parseInstant(it.s("at")) }
		else -> emptyList()
	}.sorted()

	private fun badgeJson(b: JsonObject, a: Acc): JsonObject {
		val units = maxOf(1, b.i("units") ?: 1)
		val ev = events(a, b.s("metric"))
		val n = minOf(ev.size, units)
		return obj("_id" to b.s("_id"), "name" to b.s("name"), "title" to b.s("title"), "subtitle" to b.s("subtitle"), "description" to b.s("description"),
			"pictureUrl" to m(b.s("picture")), "earnDate" to (if (ev.size >= units) dayOf(ev[units - 1]).toString() else null),
			"viewedAt" to a.badgesViewed[b.s("name")], "completionPerc" to n * 100 / units, "unitsForCompletion" to units, "completionUnits" to n)
	}

	private fun earned(j: JsonObject) = j.s("earnDate") != null

	private fun contestJson(c: JsonObject, a: Acc): JsonObject {
		val id = c.s("_id")
		val prizes = c.objs("prizes").map { obj("_id" to it.s("_id"), "type" to "prizes", "attributes" to obj("imageUrl" to m(it.s("image")), "logoUrl" to m(it.s("logo")), "description" to it.s("description"))) }
		return obj("_id" to id, "type" to "contests", "attributes" to obj("country" to c.s("country"),
			"startsAt" to iso(startOf(LocalDate.now(UTC).plusDays((c.i("startDay") ?: 0).toLong()))),
			"endsAt" to iso(startOf(LocalDate.now(UTC).plusDays((c.i("endDay") ?: 0).toLong()))), "joined" to (id in a.contests)),
			"relationships" to obj("prizes" to obj("prizes" to prizes, "totalPrizes" to prizes.size),
				"tickets" to a.tickets.filter { it.s("contestId") == id }.map { obj("_id" to it.s("_id"), "type" to "tickets", "attributes" to obj("number" to it.s("number"), "earnDate" to it.s("earnDate"))) }))
	}

	private fun contest(id: String?) = seed.objs("contests").firstOrNull { it.s("_id") == id } ?: fail(404, "No contest $id")

	private fun addTicket(a: Acc, contestId: String?, reason: String) {
		a.tickets += obj("_id" to nid("ticket"), "contestId" to contestId, "number" to "%06d".format(seq * 7919 % 1000000), "earnDate" to iso(Instant.now()), "reason" to reason, "seen" to false)
	}

	// ---- auth ----
	private fun login(a: Acc): JsonObject {
		val t = UUID.randomUUID().toString().replace("-", "")
		tokens[t] = a.id
		return obj("status" to true, "data" to obj("token" to t, "user" to userJson(a)))
	}

	/** The account of an email; with pending, also one waiting to change to it. */
	private fun byEmail(e: String?, pending: Boolean = false) =
		e?.trim()?.lowercase()?.let { e2 -> accounts.values.firstOrNull { it.email == e2 || (pending && it.attrs.s("newEmail") == e2) } }
	private fun bySocial(provider: String?, id: String?) = if (id == null) null else accounts.values.firstOrNull { it.socials[provider ?: "google"] == id }

	// ---- planner ----
	private fun inDay(i: Instant, d: LocalDate) = dayOf(i) == d

	private fun workoutItem(c: Cls, a: Acc, d: LocalDate, order: Int, additional: Boolean) = obj("type" to "workout", "title" to c.name,
		"tags" to listOf(catLabel(c.cat), "${c.dur} min"), "order" to order, "completed" to a.done.any { it.cls == c.id && inDay(it.at, d) },
		"additional" to additional, "backgroundUrl" to pics(c.pic), "workout" to obj("trainingClassId" to c.id, "duration" to c.dur,
			"isReplay" to c.finished(Instant.now()), "isBooked" to (c.id in a.booked || c.id in a.replayBooked), "stars" to a.stars[c.id]))

	private fun planner(a: Acc, d: LocalDate): JsonObject {
		val now = Instant.now()
		val pool = replays(now).filter { !it.replayOnly }
		val idx = d.toEpochDay().toInt()
		val picks = if (pool.isEmpty()) emptyList() else listOf(pool[idx.mod(pool.size)], pool[(idx + 3).mod(pool.size)]).distinct()
		val planned = a.prefs?.let { p -> d.dayOfWeek.value in p.strs("days").mapNotNull { it.toIntOrNull() } } ?: true
		val items = picks.mapIndexed { n, c -> workoutItem(c, a, d, n + 1, !planned) }.toMutableList()
		guides.values.filter { it.objs("tracks").isNotEmpty() }.takeIf { it.isNotEmpty() }?.let { gs ->
			val g = gs[idx.mod(gs.size)]
			items += obj("type" to "mindfulness_audioguide", "title" to g.s("title"), "order" to items.size + 1, "additional" to !planned,
				"completed" to a.guideDone.any { it.first == g.s("_id") && inDay(it.second, d) }, "backgroundUrl" to pics(g.s("picture")),
				"tags" to listOf(mindCats[g.s("category")]?.s("label")), "guide" to obj("guideId" to g.s("_id"), "durations" to guideDurations(g), "stars" to a.guideStars[g.s("_id")]))
		}
		val ride = obj("type" to "ride", "title" to "Corsa 3 km", "order" to items.size + 1, "additional" to true, "tags" to listOf("Running"),
			"completed" to a.rides.any { inDay(rideAt(it), d) }, "backgroundUrl" to pics("media/ride.png"), "ride" to obj("distance" to 3000))
		val story = weeklyStory(items.size + 2)
		val today = if (planned) items else emptyList()
		val extra = (if (planned) emptyList() else items) + ride + story
		return obj("today" to today, "extra" to extra,
			"programs" to a.enrolled.keys.mapNotNull { programs[it] }.map { exploreProgram(it, a) },
			"more" to obj("nextLive" to coming(now).take(5).map { workout(it, a) },
				"suggestedClasses" to pool.filter { !isDone(a, it.id) && it !in picks }.take(3).mapIndexed { n, c -> workoutItem(c, a, d, n + 1, true) },
				"suggestedPrograms" to programs.values.filter { it.s("_id") !in a.enrolled }.map { exploreProgram(it, a) },
				"contests" to seed.objs("contests").filter { it.s("country") == a.attrs.s("country") }.map {
					obj("contestId" to it.s("_id"), "joined" to (it.s("_id") in a.contests), "carouselTitle" to it.s("title"), "images" to it.strs("images").map(::m))
				},
				"moodCheckIn" to obj("show" to a.moods.none { parseInstant(it.s("date"))?.let { i -> inDay(i, d) } == true }),
				"latestPrograms" to listOfNotNull(programs.values.lastOrNull { it.s("_id") !in a.enrolled }?.let { obj("title" to it.s("name"), "programId" to it.s("_id"), "backgroundUrl" to pics(it.s("picture"))) }), "challenges" to listOfNotNull(xmasBadge(a)), "disneyChallenges" to listOfNotNull(disneyChallenge(a)),
				"yearInReview" to yearInReviewCard(a), "surveys" to surveys(a)))
	}

	// ---- challenges: Disney challenge (its program), Xmas badge (classes in its window), year in review ----
	private fun window(c: JsonObject?) = c?.let { startOf(LocalDate.now(UTC).plusDays((it.i("startDay") ?: 0).toLong())) to startOf(LocalDate.now(UTC).plusDays((it.i("endDay") ?: 0).toLong())) }

	private fun disneyChallenge(a: Acc): JsonObject? {
		val c = seed.o("disneyChallenge") ?: return null
		val p = disneyProgram ?: return null
		val pr = progress(p, a)
		return obj("programId" to p.s("_id"), "joined" to (pr.since != null), "completed" to (pr.since != null && pr.done.all { it }),
			"expireDate" to iso(window(c)!!.second), "totalClasses" to pr.done.size, "completedClasses" to pr.done.count { it }, "after" to c.s("after"))
	}

	private fun xmasBadge(a: Acc): JsonObject? {
		val c = seed.o("xmasBadge") ?: return null
		val (from, to) = window(c)!!
		val units = c.i("units") ?: 5
		val n = a.done.count { !it.at.isBefore(from) && it.at.isBefore(to) }
		return obj("joined" to true, "completed" to (n >= units), "expireDate" to iso(to), "completedClasses" to minOf(n, units))
	}

	/** Done classes of this year (UTC), newest last. */
	private fun yearDone(a: Acc) = a.done.filter { it.at.atZone(UTC).year == LocalDate.now(UTC).year }

	private fun yearInReviewCard(a: Acc): JsonObject? {
		val c = seed.o("yearInReview") ?: return null
		if (yearDone(a).size < (c.i("minClasses") ?: 1)) return null
		return obj("type" to "year_in_review", "yearInReview" to url + "users/me/year-in-review", "backgroundUrl" to pics(c.s("picture")))
	}

	private fun yearInReview(a: Acc): JsonObject {
		val c = seed.o("yearInReview") ?: fail(404, "No year in review")
		val done = yearDone(a)
		if (done.size < (c.i("minClasses") ?: 1)) fail(404, "Not enough classes this year for a review")
		val minutes = done.sumOf { it.seconds } / 60
		val byCat = done.mapNotNull { classes[it.cls] }.groupingBy { it.cat }.eachCount().entries.sortedByDescending { it.value }
		val byTrainer = done.mapNotNull { classes[it.cls]?.j?.s("trainer") }.groupingBy { it }.eachCount().maxByOrNull { it.value }
		val trainer = byTrainer?.let { trainers[it.key] }
		val trainerMin = done.filter { classes[it.cls]?.j?.s("trainer") == byTrainer?.key }.sumOf { it.seconds } / 60
		val top = byCat.first()
		val suggested = programs.values.firstOrNull { it.s("_id") !in a.enrolled && it.objs("items").any { i -> classes[i.s("class")]?.cat == top.key } } ?: programs.values.first()
		val pic = m(c.s("picture"))
		return obj("pages" to listOf(
			obj("type" to "total_workout_minutes", "duration" to 15, "title" to "Il tuo anno", "description" to "Ti sei allenata per\n<strong>$minutes minuti</strong>", "imageUrl" to pic),
			obj("type" to "favourite_trainer", "duration" to 15, "title" to "Il tuo trainer", "description" to "Insieme avete fatto\n<strong>$trainerMin minuti</strong>", "imageUrl" to pic,
				"yearInReviewFavouriteTrainer" to trainer?.let { obj("name" to fullName(it), "trainerPic" to m(it.s("picture"))) }),
			obj("type" to "favourite_category", "duration" to 15, "title" to "La tua categoria", "description" to "Come te, in tanti\n<strong>la amano</strong>", "imageUrl" to pic,
				"yearInReviewFavouriteCategory" to obj("name" to catLabel(top.key), "pictureUrl" to pic, "userPercentage" to top.value * 100 / done.size)),
			obj("type" to "suggested_activity", "duration" to 15, "title" to "Per il nuovo anno", "description" to suggested.s("name"), "imageUrl" to m(suggested.s("picture")),
				"yearInReviewSuggestedActivity" to obj("programId" to suggested.s("_id")))))
	}

	/** The seed's surveys, each with the user's latest answer to it (id of the stored answer and its key). */
	private fun surveys(a: Acc) = seed.objs("surveys").map { sv ->
		val answer = a.surveyAnswers.entries.lastOrNull { it.value.s("surveyId") == sv.s("_id") }
		obj("surveyId" to sv.s("_id"), "question" to sv.s("question"),
			"surveyProgramTopic" to obj("name" to sv.s("topic"), "trainers" to sv.strs("trainers").mapNotNull { trainers[it] }.map { obj("profilePicture" to m(it.s("picture"))) }),
			"answers" to sv.objs("answers"), "answer" to answer?.let { obj("id" to it.key, "key" to it.value.s("answerId")) })
	}

	private fun steps(a: Acc): List<JsonObject> = listOf(
		"did_first_class" to a.done.isNotEmpty(), "try_mindfulness" to a.guideDone.isNotEmpty(), "choose_program" to a.enrolled.isNotEmpty(),
		"set_weekly_goal" to (a.prefs != null), "did_onboarding" to a.misc.has("onboardingWorkouts")
	).map { (k, v) -> obj("stepType" to k, "isCompleted" to v) }

	private fun firstSteps(a: Acc): JsonObject { val s = steps(a); return obj("hide" to s.all { it.b("isCompleted") == true }, "steps" to s) }

	// ---- search ----
	private fun matches(q: String?, vararg texts: String?) = q.isNullOrBlank() || texts.any { it?.contains(q.trim(), ignoreCase = true) == true }

	private fun search(r: Req, all: Boolean): JsonObject {
		val q = r.q("q") ?: r.q("query") ?: r.q("text")
		val a = r.user
		fun ok(c: Cls) = matches(q, c.name, catLabel(c.cat), c.cat, trainers[c.j.s("trainer")]?.let(::fullName), c.j.s("level"))
		return obj("liveClasses" to coming().filter(::ok).map { workout(it, a) }, "replayClasses" to replays().filter(::ok).map { workout(it, a) },
			"programs" to if (all) (programs.values + listOfNotNull(disneyProgram)).filter { matches(q, it.s("name"), it.s("description")) }.map { exploreProgram(it, a) } else null,
			"mindfulnessGuides" to if (all) guides.values.filter { matches(q, it.s("title"), mindCats[it.s("category")]?.s("label")) }.map { exploreGuide(it, a) } else null,
			"trainers" to trainers.values.filter { matches(q, fullName(it)) }.map(::exploreTrainer), "suggestedSearches" to seed.strs("searchSuggestions"))
	}

	private fun keyLabels(m: Map<String, String?>) = m.map { (k, v) -> obj("_key" to k, "label" to v) }
	private fun catList() = cats.values.map { obj("_key" to it.s("key"), "label" to it.s("label"), "pictureUrl" to m(it.s("picture"))) }

	// ---- tracking ----
	private fun idOf(b: JsonObject, vararg keys: String) = keys.firstNotNullOfOrNull { b.s(it)?.takeIf { s -> s.isNotBlank() } }

	private fun track(r: Req, guide: Boolean, phase: String): Any {
		val a = r.user
		val now = Instant.now()
		val id = if (guide) idOf(r.body, "guideId", "trackId", "id", "_id") else idOf(r.body, "classId", "trainingClassId", "workoutId", "id", "_id")
		val key = id?.let { if (guide) (guides[it]?.s("_id") ?: guides.values.firstOrNull { g -> g.objs("tracks").any { t -> t.s("_id") == it } }?.s("_id") ?: fail(404, "No guide or track $it")) else cls(it).id }
		var s = if (guide) a.trackSession else a.session
		if (phase == "start" || (key != null && s?.id != key && phase == "continue")) {
			s = Session(key ?: fail(400, "A class or track id is required"), now, now, r.body.b("isReplay") ?: classes[key]?.finished(now) ?: false)
		} else if (phase == "stop" && s == null && key != null) {
			// Offline record: the start time and the watched seconds come with the request.
			val sec = r.body.i("duration") ?: fail(400, "No open session: 'duration' is required")
			val at = r.body.s("timestamp")?.toLongOrNull()?.let { Instant.ofEpochMilli(it).plusSeconds(sec.toLong()) } ?: now
			if (guide) a.guideDone += key to at else a.done += Done(key, at, sec, r.body.b("isReplay") ?: true)
			return JsonObject()
		}
		s ?: fail(409, "No open streaming session")
		s.last = now
		if (phase == "stop") {
			if (guide) { a.guideDone += s.id to now; a.trackSession = null } else {
				a.done += Done(s.id, now, r.body.i("duration") ?: maxOf(1, Duration.between(s.start, now).seconds.toInt()), s.replay); a.session = null
			}
		} else if (guide) a.trackSession = s else a.session = s
		return JsonObject()
	}

	// ---- route table ----
	private val routes = mutableListOf<Route>()
	private fun route(method: String, path: String, auth: Boolean = true, h: (Req) -> Any?) { routes += Route(method, path.split('/'), auth, h) }
	private fun ok() = JsonObject()

	init {
		// auth
		route("POST", "auth/login", false) { r ->
			val a = bySocial(r.str("socialAccountProvider"), r.str("socialAccountId"))
				?: byEmail(r.str("email"))?.takeIf { it.password == r.body.s("password") } ?: fail(401, "Wrong email or password")
			login(a)
		}
		route("POST", "auth/social", false) { r ->
			val provider = r.str("socialAccountProvider") ?: "google"
			val sid = r.need("socialAccountId")
			val a = bySocial(provider, sid) ?: byEmail(r.str("email"))?.also { it.socials[provider] = sid } ?: fail(404, "No account for this $provider login")
			login(a)
		}
		route("POST", "auth/register", false) { r ->
			val email = r.str("email")?.lowercase()
			val sid = r.str("socialAccountId")
			val pw = r.body.s("password").orEmpty()
			val error = when {
				email == null || !EMAIL.matches(email) -> "Invalid email address"
				byEmail(email, true) != null -> "Email already in use"
				r.str("fullName") == null -> "Name is required"
				sid == null && pw.length < 6 -> "Password must have at least 6 characters"
				r.body.has("confirmPassword") && r.body.s("confirmPassword") != pw -> "Passwords do not match"
				else -> null
			}
			if (error != null) return@route obj("status" to false, "error" to error)
			val attrs = seed.o("newUser")?.deepCopy() ?: JsonObject()
			attrs.addProperty("fullName", r.str("fullName"))
			r.str("gender")?.let { attrs.addProperty("gender", it) }
			gsonDate(r.body.get("dateOfBirth"))?.let { attrs.addProperty("dateOfBirth", it) }
			r.str("lang")?.let { l -> attrs.addProperty("lang", l); l.substringAfter('_', "").takeIf { it.isNotEmpty() }?.let { attrs.addProperty("country", it.lowercase()) } }
			val a = Acc(nid("user"), email!!, pw, attrs)
			sid?.let { a.socials[r.str("socialAccountProvider") ?: "google"] = it }
			accounts[a.id] = a
			login(a)
		}
		route("POST", "auth/check-email", false) { r ->
			val email = r.str("email")?.lowercase()
			if (email == null || !EMAIL.matches(email)) fail(400, "Invalid email address")
			if (byEmail(email, true) != null) fail(409, "Email already in use")
			obj("status" to true, "data" to ok())
		}
		route("POST", "auth/password-recovery", false) { r ->
			val a = byEmail(r.str("email")) ?: fail(404, "No account with this email")
			a.misc.addProperty("passwordRecoveryAt", iso(Instant.now()))
			obj("status" to true, "data" to ok())
		}

		// core, public, media
		route("GET", "core/conf", false) {
			obj("data" to obj("classes" to obj(
				"filters" to obj("trainers" to trainers.values.map { trainerJson(it, null) }, "categoriesList" to cats.mapValues { it.value.s("label") },
					"classesDurations" to classes.values.map { it.dur }.distinct().sorted(), "equipmentsList" to equipments,
					"levels" to levels.map { (k, v) -> obj("key" to k, "value" to v) }),
				"availableLanguages" to seed.strs("languages").map { obj("code" to it) }),
				"feedbackReasons" to seed.o("feedbackReasons"), "churnReasons" to seed.get("churnReasons")))
		}
		route("GET", "public/onboarding-options", false) { r ->
			val lang = r.q("lang")?.substringBefore('_') ?: fail(400, "Query parameter 'lang' is required")
			val opts = seed.o("onboardingOptions")!!
			obj("message" to (opts.o(lang) ?: opts.o("en")))
		}
		route("GET", "media/{name}", false) { r -> media(r.p.getValue("name")) }
		route("POST", "media/avatar") { r ->
			val a = r.user
			val boundary = r.contentType?.substringAfter("boundary=", "")?.trim('"').orEmpty()
			if (boundary.isEmpty()) fail(400, "Expected a multipart body")
			val part = String(r.bytes, Charsets.ISO_8859_1).split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: fail(400, "Missing part 'file'")
			val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
			if (data.isEmpty()) fail(400, "The file is empty")
			val type = Regex("(?i)content-type:\\s*([^\\r\\n]+)").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1)?.trim() ?: "application/octet-stream"
			val name = "avatar-${a.id}-${++seq}.${type.substringAfter('/').substringBefore(';').ifBlank { "bin" }}"
			uploads[name] = data to type
			a.attrs.addProperty("profilePictureUrl", "media/$name")
			ok()
		}

		// users
		route("GET", "users/me") { r -> userJson(r.user) }
		route("PUT", "users/me") { r ->
			val a = r.user
			r.body.s("fullName")?.let { if (it.isBlank()) fail(400, "Name must not be blank"); a.attrs.addProperty("fullName", it.trim()) }
			r.str("email")?.lowercase()?.let { e ->
				if (!EMAIL.matches(e)) fail(400, "Invalid email address")
				if (e != a.email) { if (byEmail(e, true)?.takeIf { it !== a } != null) fail(409, "Email already in use"); a.attrs.addProperty("newEmail", e) }
			}
			r.str("gender")?.let { a.attrs.addProperty("gender", it) }
			gsonDate(r.body.get("dateOfBirth"))?.let { a.attrs.addProperty("dateOfBirth", it) }
			if (r.body.has("classesLang")) a.attrs.add("classesLang", el(r.body.strs("classesLang")))
			userJson(a)
		}
		route("DELETE", "users/me") { r ->
			val a = r.user
			if (r.body.b("confirm") != true) fail(400, "Deletion must be confirmed")
			accounts.remove(a.id); tokens.values.removeAll { it == a.id }
			ok()
		}
		route("POST", "users/me/push-token") { r -> r.user.misc.add("pushToken", r.body); ok() }
		route("POST", "users/me/onboarding-channel") { r -> r.user.misc.add("onboardingChannel", r.body); ok() }
		route("POST", "users/me/feedback") { r -> r.user.misc.add("feedback", r.body); ok() }
		route("GET", "users/me/badges") { r ->
			val a = r.user
			obj("trophies" to badges.filter { it.s("kind") == "trophy" }.map { badgeJson(it, a) }, "milestones" to badges.filter { it.s("kind") != "trophy" }.map { badgeJson(it, a) })
		}
		route("GET", "users/me/badges-profile") { r ->
			val all = badges.map { badgeJson(it, r.user) }
			val ongoing = all.filter { !earned(it) && (it.i("completionUnits") ?: 0) > 0 }
			obj("data" to all.filter(::earned) + ongoing, "ongoingBadges" to ongoing.size)
		}
		route("GET", "users/me/badges-earned") { r -> obj("badge" to badges.map { badgeJson(it, r.user) }.firstOrNull { earned(it) && it.s("viewedAt") == null }) }
		route("GET", "users/me/badges/{id}") { r -> badgeJson(badges.firstOrNull { it.s("_id") == r.p["id"] } ?: fail(404, "No badge ${r.p["id"]}"), r.user) }
		route("POST", "users/me/badges/{name}/viewed") { r ->
			val b = badges.firstOrNull { it.s("name") == r.p["name"] || it.s("_id") == r.p["name"] } ?: fail(404, "No badge ${r.p["name"]}")
			r.user.badgesViewed[b.s("name")!!] = iso(Instant.now()); ok()
		}
		route("POST", "users/me/stories") { r -> val id = nid("story"); r.user.stories[id] = r.body; obj("_id" to id, "viewed" to true) }
		route("PUT", "users/me/stories/{id}") { r ->
			val a = r.user; if (r.p["id"] !in a.stories) fail(404, "No story ${r.p["id"]}")
			a.stories[r.p.getValue("id")] = r.body; ok()
		}
		route("POST", "users/me/test-ab") { r ->
			val a = r.user; val name = r.need("testName")
			obj("testAbUserValueStruct" to obj("value" to a.testAb.getOrPut(name) { Math.floorMod((a.id + name).hashCode(), 2) }))
		}
		route("GET", "contests") { r -> obj("data" to seed.objs("contests").map { contestJson(it, r.user) }) }
		route("GET", "contests/{id}") { r -> contestJson(contest(r.p["id"]), r.user) }
		route("POST", "contests/{id}/join") { r ->
			val a = r.user; val c = contest(r.p["id"])
			if (r.body.b("acceptedPrivacy") != true) fail(400, "The privacy terms must be accepted")
			if (a.contests.add(c.s("_id")!!)) addTicket(a, c.s("_id"), "joined")
			ok()
		}
		route("POST", "contests/{id}/tickets") { r ->
			val a = r.user; val id = contest(r.p["id"]).s("_id")
			val reason = r.need("reason")
			if (id !in a.contests) fail(403, "Join the contest first")
			if (a.tickets.any { it.s("contestId") == id && it.s("reason") == reason && parseInstant(it.s("earnDate"))?.let(::dayOf) == LocalDate.now(UTC) }) fail(409, "Ticket for '$reason' already earned today")
			addTicket(a, id, reason); ok()
		}
		route("GET", "contests/{id}/tickets/latest") { r ->
			val a = r.user; val id = contest(r.p["id"]).s("_id")
			val fresh = a.tickets.filter { it.s("contestId") == id && it.b("seen") != true }
			fresh.forEach { it.addProperty("seen", true) }
			obj("data" to fresh.map { obj("_id" to it.s("_id"), "type" to "tickets", "attributes" to obj("number" to it.s("number"), "earnDate" to it.s("earnDate")),
				"relationships" to obj("meta" to obj("attributes" to obj("message" to "Nuovo biglietto: ${it.s("reason")}")))) })
		}

		// classes and replays
		route("GET", "classes") { r ->
			val a = r.user
			val date = r.q("date")?.let { parseDay(it) ?: fail(400, "Query parameter 'date' must be yyyy-MM-dd") }
			val now = Instant.now()
			val times = r.ql("times"); val durs = r.ql("durations").mapNotNull { it.toIntOrNull() }
			val list = classes.values.filter { c ->
				(if (date != null) dayOf(c.start) == date else !c.finished(now)) &&
					r.ql("categories").let { it.isEmpty() || c.cat in it } &&
					r.ql("trainers").let { it.isEmpty() || c.j.s("trainer") in it || c.j.s("trainer2") in it } &&
					r.ql("levels").let { it.isEmpty() || c.j.s("level") in it } &&
					r.ql("equipments").let { it.isEmpty() || c.eq.any(it::contains) } &&
					(durs.isEmpty() || c.dur in durs) &&
					(times.isEmpty() || c.start.atZone(UTC).hour.let { h -> times.any { t -> when (t) { "morning" -> h in 7..11; "noon" -> h in 12..13; "afternoon" -> h in 14..17; "evening" -> h >= 18; else -> false } } })
			}
			obj("data" to list.map { classJson(it, a) })
		}
		for (kind in listOf("classes", "replays")) {
			route("GET", "$kind/{id}") { r -> classJson(cls(r.p["id"]), r.user) }
			route("POST", "$kind/{id}/feedback") { r ->
				val a = r.user; val c = cls(r.p["id"])
				val stars = r.body.i("stars")?.takeIf { it in 1..5 } ?: fail(400, "Field 'stars' must be 1 to 5")
				a.stars[c.id] = stars; a.misc.add("feedback-${c.id}", r.body); ok()
			}
		}
		route("GET", "classes/{id}/suggested-stretching") { r ->
			val c = cls(r.p["id"])
			obj("data" to replays().filter { it.id != c.id && it.cat in listOf("stretching", "yoga", "pilates") }.take(3).map { bfClass(it, r.user) })
		}
		route("POST", "classes/{id}/booking") { r ->
			val a = r.user; val c = cls(r.p["id"])
			if (c.finished(Instant.now())) fail(409, "The class has already ended")
			if (c.replayOnly) fail(409, "A replay-only class is booked through replays/{id}/booking")
			a.booked += c.id; classJson(c, a)
		}
		route("DELETE", "classes/{id}/booking") { r -> val a = r.user; val c = cls(r.p["id"]); if (!a.booked.remove(c.id)) fail(404, "The class is not booked"); classJson(c, a) }
		route("POST", "classes/{id}/follow") { r -> val a = r.user; a.classesFollowed += cls(r.p["id"]).id; ok() }
		route("DELETE", "classes/{id}/follow") { r -> val a = r.user; a.classesFollowed -= cls(r.p["id"]).id; ok() }
		route("GET", "replays/{id}/streaming") { r -> cls(r.p["id"]); r.user; obj("videoUrl" to m(seed.s("video"))) }
		route("POST", "replays/{id}/booking") { r ->
			val a = r.user; val c = cls(r.p["id"])
			val at = parseInstant(r.str("sendNotificationAt")) ?: fail(400, "Field 'sendNotificationAt' must be a date-time")
			a.replayBooked[c.id] = iso(at); classJson(c, a)
		}
		route("DELETE", "replays/{id}/booking") { r -> val a = r.user; val c = cls(r.p["id"]); a.replayBooked.remove(c.id) ?: fail(404, "No reminder for this replay"); classJson(c, a) }

		// trainers, explore
		route("POST", "trainers/{id}/toggle-updates") { r ->
			val a = r.user; val t = trainers[r.p["id"]] ?: fail(404, "No trainer ${r.p["id"]}")
			if (!a.trainerUpdates.add(r.p.getValue("id"))) a.trainerUpdates.remove(r.p["id"])
			obj("trainer" to trainerJson(t, a))
		}
		route("GET", "explore") { r -> obj("categories" to catList(), "trainers" to trainers.values.map { trainerJson(it, r.user) }) }
		route("GET", "explore/workouts-filter") { obj("equipments" to keyLabels(equipments), "levels" to keyLabels(levels), "categories" to catList()) }
		route("GET", "explore/categories/{id}") { r ->
			val c = cats[r.p["id"]] ?: fail(404, "No category ${r.p["id"]}")
			obj("_id" to c.s("key"), "type" to "categories", "attributes" to obj("translatedName" to c.s("label"), "description" to c.s("description"),
				"pictureUrl" to m(c.s("picture")), "replayClasses" to replays().filter { it.cat == c.s("key") }.map { classJson(it, r.user) },
				"trainers" to trainers.values.filter { c.s("key") in it.strs("categories") }.map { trainerJson(it, r.user) }))
		}
		route("GET", "explore/trainers/{id}") { r ->
			val a = r.user; val id = r.p["id"]; val t = trainers[id] ?: fail(404, "No trainer $id")
			obj("_id" to id, "type" to "trainers", "attributes" to trainerAttr(t, a), "relationships" to obj(
				"replayClasses" to replays().filter { it.j.s("trainer") == id || it.j.s("trainer2") == id }.map { classJson(it, a) },
				"mindfulnessGuides" to guides.values.filter { g -> g.objs("tracks").any { it.s("trainer") == id } }.map { guideJson(it, a) },
				"programs" to programs.values.filter { id in it.strs("trainers") }.map { programJson(it, a) },
				"similarTrainers" to trainers.values.filter { o -> o.s("_id") != id && o.strs("categories").any { it in t.strs("categories") } }.map { trainerJson(it, a) }))
		}
		route("POST", "explore/onboarding-workouts") { r -> r.user.misc.add("onboardingWorkouts", r.body); ok() }
		route("GET", "explore/first-steps") { r -> firstSteps(r.user) }
		route("POST", "explore/survey-answers") { r ->
			val a = r.user; r.need("surveyId"); r.need("answerId")
			val id = nid("answer"); a.surveyAnswers[id] = r.body; obj("_id" to id)
		}
		route("PUT", "explore/survey-answers/{id}") { r ->
			val a = r.user; if (r.p["id"] !in a.surveyAnswers) fail(404, "No answer ${r.p["id"]}")
			r.need("answerId"); a.surveyAnswers[r.p.getValue("id")] = r.body; ok()
		}

		// new explore
		route("GET", "new-explore") { r ->
			val a = r.user; val rep = replays().filter { !it.replayOnly }
			val flex = listOf("yoga", "pilates", "stretching")
			obj("newContent" to obj("weeklyChallenge" to weeklyStory(1), "companyClasses" to a.misc.o("company")?.let { c ->
					obj("company" to obj("companyLogoUrl" to m(c.s("logo"))), "classes" to c.strs("classes").mapNotNull { classes[it] }.map { workout(it, a) })
				}, "nextLive" to coming().take(5).map { workout(it, a) }, "fitness" to rep.filter { it.cat !in flex }.map { workout(it, a) },
				"yoga" to rep.filter { it.cat in flex }.map { workout(it, a) }, "mindfulness" to guides.values.map { exploreGuide(it, a) },
				"programs" to programs.values.map { exploreProgram(it, a) }, "trainers" to trainers.values.map(::exploreTrainer),
				"contests" to seed.objs("contests").firstOrNull { it.s("country") == a.attrs.s("country") }?.let {
					obj("contestId" to it.s("_id"), "joined" to (it.s("_id") in a.contests), "carouselTitle" to it.s("title"), "images" to it.strs("images").map(::m))
				}),
				"suggestedClasses" to rep.filter { !isDone(a, it.id) }.take(4).map { workout(it, a) })
		}
		route("GET", "new-explore/workouts") { r ->
			val a = r.user; val rep = replays()
			obj("classesOfTheWeek" to rep.filter { Duration.between(it.start, Instant.now()).toDays() < 7 }.map { workout(it, a) },
				"replayClasses" to rep.groupBy { it.cat }.map { (k, v) -> obj("title" to catLabel(k), "classes" to v.map { workout(it, a) }) },
				"trainers" to trainers.values.map(::exploreTrainer))
		}
		route("GET", "new-explore/search") { r -> search(r, true) }
		route("GET", "new-explore/workouts/search") { r -> search(r, false) }
		route("GET", "new-explore/workouts/search-conf") {
			obj("levels" to keyLabels(levels), "categories" to catList(), "equipments" to keyLabels(equipments), "suggestedSearches" to seed.strs("searchSuggestions"))
		}

		// for you
		route("GET", "foryou/planner") { r -> planner(r.user, r.q("day")?.let { parseDay(it) ?: fail(400, "Query parameter 'day' must be yyyy-MM-dd") } ?: LocalDate.now(UTC)) }
		route("GET", "foryou/planner/preferences") { r -> r.user.prefs ?: fail(404, "No weekly goal set") }
		route("POST", "foryou/planner/preferences") { r ->
			val n = r.body.i("daysNumber") ?: fail(400, "Field 'daysNumber' is required")
			val days = r.body.strs("days").mapNotNull { it.toIntOrNull() }
			if (n !in 1..7 || days.size != n || days.distinct().size != n || days.any { it !in 1..7 }) fail(400, "'days' must hold daysNumber distinct days from 1 (Monday) to 7")
			r.user.prefs = obj("daysNumber" to n, "days" to days.sorted()); ok()
		}
		route("GET", "foryou/planner/week-status") { r ->
			val a = r.user; val monday = LocalDate.now(UTC).with(DayOfWeek.MONDAY)
			val planned = a.prefs?.strs("days")?.mapNotNull { it.toIntOrNull() }.orEmpty()
			(0..6).map { n ->
				val d = monday.plusDays(n.toLong())
				obj("workoutScheduled" to (n + 1 in planned), "workoutDone" to (a.done.any { inDay(it.at, d) } || a.rides.any { inDay(rideAt(it), d) }))
			}
		}
		route("GET", "foryou/current-user-count") {
			val since = Instant.now().minusSeconds(120)
			obj("currentUsersCount" to accounts.values.count { a -> listOfNotNull(a.session, a.trackSession).any { it.last.isAfter(since) } })
		}
		route("GET", "foryou/suggest") { r ->
			val a = r.user; val pool = replays().filter { it.cat in listOf("stretching", "yoga") && !it.replayOnly }
			val fresh = pool.filter { c -> a.done.none { it.cls == c.id && inDay(it.at, LocalDate.now(UTC)) } }.ifEmpty { fail(404, "No suggestion for today") }
			bfClass(fresh[LocalDate.now(UTC).toEpochDay().toInt().mod(fresh.size)], a)
		}
		route("GET", "foryou/first-steps") { r -> firstSteps(r.user) }
		route("GET", "foryou/suggestions") { r ->
			val a = r.user; val o = a.misc.o("onboardingWorkouts") ?: JsonObject()
			val eq = o.strs("equipments"); val lv = o.strs("levels"); val maxDur = o.strs("workoutsDuration").mapNotNull { it.toIntOrNull() }.maxOrNull()
			val rep = replays().filter { !it.replayOnly }
			val fit = rep.filter { c ->
				(lv.isEmpty() || c.j.s("level") in lv) && (maxDur == null || c.dur <= maxDur) &&
					(!o.has("equipments") || c.eq.all { it == "no_jump" || it in eq })
			}.ifEmpty { rep }
			obj("programs" to programs.values.filter { lv.isEmpty() || it.s("level") in lv }.map { exploreProgram(it, a) }, "classes" to fit.map { workout(it, a) })
		}

		// subscriptions: always unpaid
		for (store in listOf("subscriptions", "subscriptions/huawei")) route("POST", store) { r ->
			val a = r.user; a.misc.addProperty("purchaseAttempts", (a.misc.i("purchaseAttempts") ?: 0) + 1)
			fail(402, "The purchase could not be verified: this stand-in never activates a subscription")
		}
		for (store in listOf("android", "huawei")) route("GET", "subscriptions/paywall/$store") { r -> r.user; obj("store" to store, "products" to seed.get("paywall")) }
		route("GET", "subscriptions/status") { r ->
			r.user; obj("data" to obj("subscriptionStatus" to obj("isLiveActive" to false, "isTrial" to false), "subscriptions" to emptyList<Any>()))
		}
		route("GET", "subscriptions/campaign") { r ->
			val c = seed.o("campaign")?.takeIf { r.user.misc.o("campaign-${it.s("_id")}")?.has("viewed") != true } ?: fail(404, "No campaign")
			c.deepCopy().apply { addProperty("imageUrl", m(c.s("imageUrl"))); r.user.misc.o("campaign-${c.s("_id")}")?.let { add("events", it) } }
		}
		for (ev in listOf("viewed", "clicked", "accepted")) route("POST", "subscriptions/campaigns/{id}/$ev") { r ->
			val id = r.p["id"]; if (seed.o("campaign")?.s("_id") != id) fail(404, "No campaign $id")
			val a = r.user; val k = "campaign-$id"
			if (!a.misc.has(k)) a.misc.add(k, JsonObject())
			a.misc.o(k)!!.addProperty(ev, iso(Instant.now())); ok()
		}

		// level, history, weights
		route("GET", "level/calendar") { r ->
			val a = r.user; val from = needDay(r, "start_date"); val to = needDay(r, "end_date")
			if (to.isBefore(from) || from.plusDays(400).isBefore(to)) fail(400, "Invalid date range")
			val booked = (a.booked.mapNotNull { classes[it]?.start } + a.replayBooked.values.mapNotNull(::parseInstant)).map(::dayOf).toSet()
			val days = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.map { d ->
				obj("_id" to d.toString(), "type" to "days", "attributes" to obj("dayDate" to d.toString(),
					"isCompleted" to (a.done.any { inDay(it.at, d) } || a.rides.any { inDay(rideAt(it), d) }), "hasEnrolledClass" to (d in booked)))
			}.toList()
			obj("status" to true, "data" to obj("_id" to "$from/$to", "type" to "calendar", "attributes" to obj("days" to days)))
		}
		fun inRange(i: Instant, r: Req) = dayOf(i).let { !it.isBefore(needDay(r, "since")) && !it.isAfter(needDay(r, "until")) }
		route("GET", "level/completed-workouts") { r -> val a = r.user; obj("completedWorkouts" to a.done.count { inRange(it.at, r) } + a.rides.count { inRange(rideAt(it), r) }) }
		route("GET", "level/history/count") { r -> obj("completedWorkouts" to r.user.done.size + r.user.rides.size) }
		route("GET", "level/history") { r ->
			val a = r.user
			val cl = a.done.filter { inRange(it.at, r) }; val rides = a.rides.filter { inRange(rideAt(it), r) }
			val days = (cl.map { dayOf(it.at) } + rides.map { dayOf(rideAt(it)) }).distinct().sortedDescending()
			obj("completedWorkouts" to cl.size + rides.size, "trainingMinutes" to (cl.sumOf { it.seconds } + rides.sumOf { it.i("duration") ?: 0 }) / 60,
				"workoutsCategories" to cl.groupBy { classes[it.cls]?.cat }.map { (k, v) ->
					obj("category" to catLabel(k), "icon" to cats[k]?.s("icon"), "completedWorkouts" to v.size, "percentage" to v.size.toDouble() / cl.size)
				},
				"workoutsHistory" to days.map { d ->
					obj("date" to d.toString(), "classes" to cl.filter { inDay(it.at, d) }.map { x ->
						val c = classes[x.cls]
						obj("_id" to x.cls, "title" to c?.name, "picture" to m(c?.pic), "trainerName" to trainers[c?.j?.s("trainer")]?.let(::fullName),
							"isReplay" to x.replay, "ratingStars" to a.stars[x.cls], "eventDatetime" to iso(x.at))
					}, "rides" to rides.filter { inDay(rideAt(it), d) }.map {
						obj("_id" to it.s("_id"), "eventDatetime" to it.s("rideDate"), "distance" to it.d("distance"), "duration" to hms(it.i("duration") ?: 0),
							"minKm" to it.s("minKm"), "ridePictureUrl" to m(it.s("ridePictureUrl")))
					})
				})
		}
		route("GET", "level/weights") { r ->
			obj("data" to r.user.weights.sortedBy { it.s("weightDate") }.map { obj("_id" to it.s("_id"), "type" to "weights", "attributes" to obj("weightDate" to it.s("weightDate"), "weight" to it.d("weight"))) })
		}
		fun weightOf(r: Req): Pair<String, Double> {
			val d = parseDay(r.str("weightDate")) ?: fail(400, "Field 'weightDate' must be a date")
			val w = r.body.d("weight")?.takeIf { it > 0 && it < 500 } ?: fail(400, "Field 'weight' must be a weight in kg")
			return d.toString() to w
		}
		route("POST", "level/weights") { r ->
			val (d, w) = weightOf(r)
			r.user.weights += obj("_id" to nid("weight"), "weightDate" to d, "weight" to w, "at" to iso(Instant.now())); ok()
		}
		route("PUT", "level/weights/{id}") { r ->
			val x = r.user.weights.firstOrNull { it.s("_id") == r.p["id"] } ?: fail(404, "No weight ${r.p["id"]}")
			val (d, w) = weightOf(r); x.addProperty("weightDate", d); x.addProperty("weight", w); ok()
		}
		route("DELETE", "level/weights") { r -> if (!r.user.weights.removeAll { it.s("_id") == r.need("weightId") }) fail(404, "No weight ${r.str("weightId")}"); ok() }

		// programs
		route("GET", "programs") { r ->
			obj("programs" to (programs.values + listOfNotNull(disneyProgram)).groupBy { it.s("category") }.map { (k, v) -> obj("title" to k, "programs" to v.map { programJson(it, r.user) }) })
		}
		route("GET", "programs/{id}") { r -> programJson(program(r.p["id"]), r.user) }
		for (kind in listOf("enroll", "enroll-mixed")) route("POST", "programs/{id}/$kind") { r ->
			val a = r.user; val p = program(r.p["id"]); val id = p.s("_id")!!
			if (kind == "enroll-mixed" && p.b("mixed") != true) fail(400, "Program $id is not mixed")
			// The same call enrols and, on an enrolled program, leaves it (the app's quit sheet calls it).
			if (a.enrolled.remove(id) != null) { a.misc.addProperty("left-$id", iso(Instant.now())); return@route programJson(p, a) }
			if (p === disneyProgram && Instant.now().isAfter(window(seed.o("disneyChallenge"))!!.second)) fail(409, "The challenge is over")
			a.enrolled[id] = Instant.now(); a.programsCompleted.remove(id)
			if (r.body.b("isJoinContest") == true) a.misc.addProperty("contest-$id", true)
			programJson(p, a)
		}
		route("POST", "programs/{id}/feedback") { r ->
			val a = r.user; val p = program(r.p["id"])
			if (p.s("_id") in a.enrolled || !a.misc.has("left-${p.s("_id")}")) fail(409, "Feedback is for a program the user has left")
			a.misc.add("quit-${p.s("_id")}", r.body); programJson(p, a)
		}
		route("GET", "users/me/year-in-review") { r -> yearInReview(r.user) }
		route("POST", "programs/{id}/completed") { r -> val p = program(r.p["id"]); r.user.programsCompleted += p.s("_id")!!; ok() }
		route("POST", "programs/{id}/follow") { r -> r.user.programsFollowed += program(r.p["id"]).s("_id")!!; ok() }
		route("DELETE", "programs/{id}/follow") { r -> r.user.programsFollowed -= program(r.p["id"]).s("_id")!!; ok() }
		route("GET", "programs/{id}/suggest-more") { r ->
			val p = program(r.p["id"]); val a = r.user
			obj("data" to programs.values.filter { it !== p && it.s("_id") !in a.enrolled }.map { programJson(it, a) })
		}

		// mindfulness
		route("GET", "mindfulness/explore") { r ->
			val a = r.user; val all = guides.values.toList()
			val q = seed.objs("quotes").let { it[LocalDate.now(UTC).toEpochDay().toInt().mod(it.size)] }
			obj("featuredGuide" to all.firstOrNull()?.let { guideJson(it, a) }, "followedGuides" to all.filter { it.s("_id") in a.guidesFollowed }.map { guideJson(it, a) },
				"suggestedGuides" to suggestedGuides(a).map { guideJson(it, a) }, "newGuides" to all.takeLast(3).reversed().map { guideJson(it, a) },
				"sleepingStories" to all.filter { it.s("category") == "sleep" }.map { guideJson(it, a) }, "minutesFilters" to seed.get("minutesFilters"),
				"categoriesFilters" to mindCats.values.map { obj("key" to it.s("key"), "label" to it.s("label"), "pictureUrl" to m(it.s("picture"))) },
				"motivationalStatement" to q.s("message"), "motivationalPictureUrl" to m(q.s("picture")))
		}
		route("GET", "mindfulness/random-motivation") { r -> r.user; seed.objs("quotes").random().let { obj("message" to it.s("message"), "pictureUrl" to m(it.s("picture"))) } }
		route("GET", "mindfulness/filters") { r ->
			r.user; obj("categories" to mindCats.values.map { obj("key" to it.s("key"), "label" to it.s("label"), "pictureUrl" to m(it.s("picture"))) }, "minutes" to seed.get("minutesFilters"),
				"trySearching" to seed.get("mindfulnessSearchSuggestions"))
		}
		route("GET", "mindfulness/guides") { r ->
			val t = r.q("time")?.let { it.toIntOrNull() ?: fail(400, "Query parameter 'time' must be minutes") }
			obj("data" to guides.values.filter { g -> t == null || g.objs("tracks").any { ((it.i("duration") ?: 0) + 59) / 60 <= t } }.map { guideJson(it, r.user) })
		}
		route("GET", "mindfulness/suggested-guides") { r -> obj("data" to suggestedGuides(r.user).map { guideJson(it, r.user) }) }
		route("GET", "mindfulness/guides/{id}") { r -> guideJson(guide(r.p["id"]), r.user) }
		route("POST", "mindfulness/guides/{id}/follow") { r -> r.user.guidesFollowed += guide(r.p["id"]).s("_id")!!; ok() }
		route("DELETE", "mindfulness/guides/{id}/follow") { r -> r.user.guidesFollowed -= guide(r.p["id"]).s("_id")!!; ok() }
		route("GET", "mindfulness/categories/{key}") { r ->
			val c = mindCats[r.p["key"]] ?: fail(404, "No category ${r.p["key"]}")
			obj("key" to c.s("key"), "label" to c.s("label"), "pictureUrl" to m(c.s("picture")), "guides" to guides.values.filter { it.s("category") == c.s("key") }.map { guideJson(it, r.user) })
		}
		route("GET", "mindfulness/feedback-conf") { r -> r.user; obj("feedbackReasons" to seed.o("feedbackReasons")) }
		route("POST", "mindfulness/feedback") { r ->
			val g = guide(r.need("guideId")); val rate = r.body.i("rate")?.takeIf { it in 1..5 } ?: fail(400, "Field 'rate' must be 1 to 5")
			r.user.guideStars[g.s("_id")!!] = rate; ok()
		}
		route("GET", "mindfulness/feelings-conf") { r -> r.user; seed.o("moodConf") }
		fun moodOf(r: Req): Pair<String, String> {
			val mood = r.str("mood") ?: r.str("feeling") ?: fail(400, "Field 'mood' is required")
			if (seed.o("moodConf")!!.objs("smiles").none { it.s("key") == mood }) fail(400, "Unknown mood '$mood'")
			return mood to iso(parseInstant(r.str("date")) ?: Instant.now())
		}
		route("POST", "mindfulness/feelings") { r ->
			val (mood, date) = moodOf(r)
			r.user.moods += r.body.deepCopy().apply { addProperty("_id", nid("mood")); addProperty("mood", mood); addProperty("date", date) }; ok()
		}
		route("PUT", "mindfulness/feelings/{id}") { r ->
			val x = r.user.moods.firstOrNull { it.s("_id") == r.p["id"] } ?: fail(404, "No mood entry ${r.p["id"]}")
			val (mood, date) = moodOf(r); x.addProperty("mood", mood); if (r.body.has("date")) x.addProperty("date", date); ok()
		}
		route("DELETE", "mindfulness/feelings/{id}") { r -> if (!r.user.moods.removeAll { it.s("_id") == r.p["id"] }) fail(404, "No mood entry ${r.p["id"]}"); ok() }
		route("GET", "mindfulness/feelings") { r ->
			val from = r.q("from")?.let(::parseDay); val to = r.q("to")?.let(::parseDay)
			obj("data" to r.user.moods.filter { x -> dayOf(parseInstant(x.s("date"))!!).let { (from == null || !it.isBefore(from)) && (to == null || !it.isAfter(to)) } }
				.sortedBy { it.s("date") }.map { obj("_id" to it.s("_id"), "mood" to it.s("mood"), "date" to it.s("date")) })
		}
		route("GET", "mindfulness/daily-activities") { r ->
			val a = r.user; val from = needDay(r, "since"); val to = needDay(r, "until")
			if (to.isBefore(from) || from.plusDays(400).isBefore(to)) fail(400, "Invalid date range")
			generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.map { d ->
				obj("dayOfMonth" to d.dayOfMonth, "mood" to a.moods.filter { parseInstant(it.s("date"))?.let { i -> inDay(i, d) } == true }.maxByOrNull { it.s("date")!! }?.s("mood"),
					"joinedGuides" to a.guideDone.count { inDay(it.second, d) })
			}.toList()
		}
		route("POST", "mindfulness/notify-me") { r -> r.user.misc.addProperty("notifyMe", iso(Instant.now())); obj("notified" to true) }

		// running
		route("GET", "running/rides") { r ->
			obj("data" to r.user.rides.sortedByDescending { it.s("rideDate") }.map {
				obj("_id" to it.s("_id"), "type" to "rides", "attributes" to obj("rideDate" to it.s("rideDate"), "distance" to it.d("distance"),
					"duration" to hms(it.i("duration") ?: 0), "minKm" to it.s("minKm"), "ridePictureUrl" to m(it.s("ridePictureUrl"))))
			})
		}
		route("POST", "running/rides") { r -> r.user.rides += rideOf(r.body, parseInstant(r.str("rideDate")) ?: Instant.now()); ok() }
		route("DELETE", "running/rides/{id}") { r -> if (!r.user.rides.removeAll { it.s("_id") == r.p["id"] }) fail(404, "No ride ${r.p["id"]}"); ok() }
		// Cloudinary's upload API (the app uploads rides' map pictures there): the file is kept and served under media/
		route("POST", "v1_1/{cloud}/image/upload", false) { r ->
			val boundary = r.contentType?.substringAfter("boundary=", "")?.trim('"').orEmpty()
			// No api key, signature or upload preset is asked for, and the cloud name in the path
			// is ignored. Cloudinary instead rejects an upload that has neither a valid signature
			// nor an unsigned upload preset, and rejects an unknown cloud name.
			if (boundary.isEmpty()) fail(400, "Expected a multipart body")
			val parts = String(r.bytes, Charsets.ISO_8859_1).split("--$boundary")
			val part = parts.firstOrNull { it.contains("name=\"file\"") } ?: fail(400, "Missing part 'file'")
			val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
			if (data.isEmpty()) fail(400, "The file is empty")
			val folder = parts.firstOrNull { it.contains("name=\"folder\"") }?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.replace('/', '-') ?: "upload"
			// Any upload is stored and named as a PNG, and format is always "png". Cloudinary
			// reports the format it detects in the file.
			val name = "$folder-${++seq}.png"
			uploads[name] = data to "image/png"
			// secure_url is the same plain-http address as url. Cloudinary gives an https address
			// for secure_url.
			obj("public_id" to name.removeSuffix(".png"), "format" to "png", "bytes" to data.size, "secure_url" to url + "media/$name", "url" to url + "media/$name")
		}
		route("POST", "running/notification") { r ->
			val at = parseInstant(r.str("sendNotificationAt")) ?: fail(400, "Field 'sendNotificationAt' must be a date-time")
			r.user.misc.addProperty("runningNotification", iso(at)); ok()
		}
		route("GET", "running/notification") { r -> obj("sendNotificationAt" to r.user.misc.s("runningNotification")) }

		// tracking
		for (phase in listOf("start", "continue", "stop")) {
			route("POST", "tracking/classes/$phase") { r -> track(r, false, phase) }
			route("POST", "tracking/tracks/$phase") { r -> track(r, true, phase) }
		}

		// live chat (not in the Api interfaces): the chat service of the app's ChatHelper. As on a chat
		// service, a member is known by id ("uuid" query parameter, an account id), not by the app's
		// token; one channel per class.
		fun member(r: Req) = accounts[r.q("uuid")] ?: fail(403, "Unknown chat member ${r.q("uuid")}")
		fun readKey(c: Cls, a: Acc) = "${c.id}/${a.id}"
		route("GET", "chat/{id}/messages", false) { r -> member(r); obj("data" to chat[cls(r.p["id"]).id].orEmpty()) }
		route("POST", "chat/{id}/messages", false) { r ->
			val a = member(r); val c = cls(r.p["id"]); val text = r.need("message")
			val msg = obj("message" to text, "timeToken" to Instant.now().toEpochMilli() * 10_000 + (++seq % 10_000), "userId" to a.id,
				"meta" to obj("userDisplayName" to a.attrs.s("fullName"), "profilePictureUrl" to m(a.attrs.s("profilePictureUrl")), "userProfileLevel" to 1 + a.done.size / 10))
			chat.getOrPut(c.id) { mutableListOf() } += msg; msg
		}
		route("DELETE", "chat/{id}/messages/{token}", false) { r ->
			val a = member(r); val c = cls(r.p["id"])
			val msg = chat[c.id].orEmpty().firstOrNull { it.s("timeToken") == r.p["token"] } ?: fail(404, "No message ${r.p["token"]}")
			if (msg.s("userId") != a.id) fail(403, "Only the author can delete a message")
			chat[c.id]?.remove(msg); ok()
		}
		// the read mark: the time token of the last message the member has read
		route("POST", "chat/{id}/read", false) { r ->
			val a = member(r); val c = cls(r.p["id"])
			val token = r.body.prim("timeToken")?.let { runCatching { it.asLong }.getOrNull() } ?: fail(400, "Field 'timeToken' is required")
			chatRead[readKey(c, a)] = maxOf(token, chatRead[readKey(c, a)] ?: 0L); ok()
		}
		route("GET", "chat/{id}/unread", false) { r ->
			val a = member(r); val c = cls(r.p["id"]); val mark = chatRead[readKey(c, a)] ?: 0L
			obj("count" to chat[c.id].orEmpty().count { it.s("userId") != a.id && (it.prim("timeToken")?.asLong ?: 0L) > mark })
		}
		route("GET", "chat/{id}/reactions", false) { r -> member(r); obj("data" to reactions[cls(r.p["id"]).id].orEmpty()) }
		route("POST", "chat/{id}/reactions", false) { r ->
			member(r); val c = cls(r.p["id"])
			val x = obj("icon" to r.need("icon"), "index" to (r.body.i("index")?.takeIf { it in 0..5 } ?: fail(400, "Field 'index' must be 0 to 5")))
			reactions.getOrPut(c.id) { mutableListOf() } += x; x
		}
	}

	private fun suggestedGuides(a: Acc): List<JsonObject> {
		val mood = a.moods.maxByOrNull { it.s("date")!! }?.s("mood")
		val fresh = guides.values.filter { g -> a.guideDone.none { it.first == g.s("_id") } }.ifEmpty { guides.values.toList() }
		return fresh.sortedByDescending { mood != null && mood in it.strs("moods") }.take(3)
	}

	// ---- media ----
	private fun media(name: String): MockResponse {
		uploads[name]?.let { (b, t) -> return bytes(b, t) }
		val file = File(seedFile.absoluteFile.parentFile, "media/$name")
		val ext = name.substringAfterLast('.').lowercase()
		val type = mapOf("png" to "image/png", "jpg" to "image/png", "jpeg" to "image/png", "wav" to "audio/wav", "mp4" to "video/mp4", "mp3" to "audio/mpeg")[ext]
			?: "application/octet-stream"
		return when {
			file.isFile -> bytes(file.readBytes(), type)
			ext in listOf("png", "jpg", "jpeg") -> bytes(png(name.hashCode()), type)
			ext == "wav" -> bytes(wav(), type)
			ext == "m3u8" -> bytes(hlsPlaylist(name.substringBeforeLast('.')).toByteArray(), "application/vnd.apple.mpegurl")
			ext == "mp3" && name.startsWith("silence-") -> bytes(mp3Silence(name.removePrefix("silence-").substringBefore('.').toIntOrNull() ?: fail(404, "No media $name")), type)
			else -> fail(404, "No media $name")
		}
	}

	/** A small solid-colour PNG whose colour depends on the name. */
	private fun png(seed: Int): ByteArray {
		val w = 16; val h = 12
		val raw = ByteArrayOutputStream()
		repeat(h) { raw.write(0); repeat(w) { raw.write(seed shr 16 and 0xff or 0x40); raw.write(seed shr 8 and 0xff or 0x40); raw.write(seed and 0xff or 0x40) } }
		val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }.toByteArray()
		val bos = ByteArrayOutputStream(); val out = DataOutputStream(bos)
		out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
		fun chunk(type: String, data: ByteArray) {
			out.writeInt(data.size); val td = type.toByteArray() + data; out.write(td); out.writeInt(CRC32().apply { update(td) }.value.toInt())
		}
		chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
		chunk("IDAT", idat); chunk("IEND", ByteArray(0))
		return bos.toByteArray()
	}

	/** A mindfulness track's audio: an HLS playlist of silent MP3 segments (10 s each) as long as the track. */
	private fun hlsPlaylist(trackId: String): String {
		val track = guides.values.flatMap { it.objs("tracks") }.firstOrNull { it.s("_id") == trackId } ?: fail(404, "No track $trackId")
		val total = track.i("duration") ?: 0
		val sb = StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n")
		var left = total
		while (left > 0) { val sec = minOf(10, left); sb.append("#EXTINF:$sec.0,\nsilence-$sec.mp3\n"); left -= sec }
		return sb.append("#EXT-X-ENDLIST\n").toString()
	}

	/** [seconds] of MPEG-1 Layer III silence: 32 kbps 44.1 kHz mono frames with empty audio data. */
	private fun mp3Silence(seconds: Int): ByteArray {
		if (seconds !in 1..60) fail(404, "No media silence-$seconds.mp3")
		val frames = (seconds * 44100 + 1151) / 1152
		val frame = ByteArray(104).also { it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x10; it[3] = 0xC0.toByte() }
		return ByteArray(frames * frame.size).also { out -> repeat(frames) { frame.copyInto(out, it * frame.size) } }
	}

	/** One second of 8 kHz 8-bit mono silence. */
	private fun wav(): ByteArray {
		val n = 8000
		val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
		b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8)
		b.put("data".toByteArray()).putInt(n)
		repeat(n) { b.put(128.toByte()) }
		return b.array()
	}

	// ---- dispatcher ----
	private fun bytes(b: ByteArray, type: String) = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(b))
	private fun json(code: Int, e: JsonElement) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(e))

	private fun handle(rq: RecordedRequest): MockResponse {
		val u = rq.requestUrl ?: fail(400, "Bad request")
		val segs = u.pathSegments.filter { it.isNotEmpty() }
		val method = rq.method ?: "GET"
		val found = routes.filter { rt -> rt.parts.size == segs.size && rt.parts.indices.all { rt.parts[it].startsWith("{") || rt.parts[it] == segs[it] } }
			.sortedByDescending { rt -> rt.parts.count { !it.startsWith("{") } }
		if (found.isEmpty()) fail(404, "No route for /${segs.joinToString("/")}")
		val rt = found.firstOrNull { it.method == method } ?: fail(405, "$method not allowed on /${segs.joinToString("/")}")
		val token = rq.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
		val acc = tokens[token]?.let { accounts[it] }
		if (rt.auth && acc == null) fail(401, if (token.isNullOrEmpty()) "Missing token" else "Unknown token")
		val raw = rq.body.readByteArray()
		val ct = rq.getHeader("Content-Type")
		val body = if (raw.isNotEmpty() && ct?.contains("multipart") != true) {
			runCatching { JsonParser.parseString(String(raw, Charsets.UTF_8)) }.getOrNull() as? JsonObject ?: fail(400, "The body must be a JSON object")
		} else JsonObject()
		val params = rt.parts.indices.filter { rt.parts[it].startsWith("{") }.associate { rt.parts[it].trim('{', '}') to segs[it] }
		val query = u.queryParameterNames.associateWith { n -> u.queryParameterValues(n).filterNotNull() }
		return when (val out = rt.h(Req(acc, params, query, body, raw, ct))) {
			is MockResponse -> out
			else -> json(200, el(out ?: JsonObject()))
		}
	}

	private val dispatcher = object : Dispatcher() {
		override fun dispatch(request: RecordedRequest): MockResponse {
			val res = try {
				synchronized(this@Backend) { handle(request) }
			} catch (e: HttpErr) {
				json(e.code, obj("status" to false, "error" to e.message, "message" to e.message))
			} catch (e: Exception) {
				json(500, obj("status" to false, "error" to e.toString(), "message" to e.toString()))
			}
			if (verbose) println("${request.method} ${request.path} -> ${res.status}")
			return res
		}
	}
}

/** Runs the stand-in on its own: port 8099 or args[0]. */
fun main(args: Array<String>) {
	val backend = Backend()
	backend.verbose = true
	backend.start(args.getOrNull(0)?.toInt() ?: 8099)
	println("Buddyfit backend stand-in listening on ${backend.url}")
	CountDownLatch(1).await()
}
