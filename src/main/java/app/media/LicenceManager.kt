/*
 * Decides whether the app and its individual features are unlocked, from a signed licence string
 * kept in the "licence" shared preferences, and falls back to a three-day free trial when no
 * readable licence is stored. readStoredLicence verifies the stored text with verifyLicence and
 * caches the result by that exact text, so isLicensed, hasFeature and getLicenceStatusText verify
 * again only when the text changes. checkLicenceRemote posts this phone's device key to the server
 * and verifies the returned licence before saving it with the check time. It then notifies
 * listeners on the main thread, and refreshLicenceIfStale throttles these checks through that
 * saved time.
 */
package app.media

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import android.util.Log

import com.renvatra.capcutapp.App

import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONObject

object LicenceManager {

    /**
     * Used as the Log tag for both warnings below.
     */
    const val LISTENER = "Licence"
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    const val FREE_TRIAL_MS = 3L * 24 * 60 * 60 * 1000 // 3 days
    const val CHECK_INTERVAL_MS = 6L * 60 * 60 * 1000 // 6 hours

    const val PREFS = "licence"
    const val PREF_LICENCE = "licence"
    const val PREF_LAST_CHECK = "last_check"
    const val PREF_FIRST_RUN = "first_run"
    const val PREF_DEVICE_KEY = "key"
    const val PREF_CONTACT_URL = "contact"

    // Default licence server. The Java system property "creativity.licence.url", read at each
    // check, overrides it (see checkUrl()).
    const val CHECK_URL = "https://apps.vendor.example/api/v1/check"
    const val DEFAULT_CONTACT_URL = "https://wa.me/0000000000"

    // Public key that verifies licence signatures; it cannot create them.
    private const val MASTER_PUBLIC_KEY_B64 =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAESTC62qpDBZ/tQyYwb02ELGJkog7zF0SnZUi7mjl6T8zVGDep7+NZ9Ba00binWrDeVBb/4c4p3Feu6WzFnRVfvQ=="

    /**
     * Run on the main looper after every remote check, whether it succeeded or failed;
     * copy-on-write lets the list be iterated while another thread adds or removes a callback.
     */
    @JvmField val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Serialises checkLicenceRemote so overlapping checks cannot interleave their requests and
     * preference writes.
     */
    private val checkMutex = Mutex()

    // 32-symbol alphabet without the look-alike characters I, O, 0 and 1.
    private const val KEY_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"

    /**
     * The raw text that cachedLicence was parsed from. A rejected text is cached too, with
     * cachedLicence null, so a bad stored licence is not verified again on every call.
     */
    @Volatile private var cachedLicenceText: String? = null
    @Volatile private var cachedLicence: LicenceInfo? = null
    /**
     * Message of the last failed remote check, set back to null after a successful one.
     */
    @Volatile var lastCheckError: String? = null

    /**
     * Conditions are tested in order, so a blocked status wins over everything and an unpaid
     * licence counts as licensed. A paid licence must be checked recently, approved for the app,
     * and be either lifetime or not past its until date. With no valid stored licence, the
     * free-trial state decides.
     */
    @JvmStatic
    fun isLicensed(ctx: Context): Boolean {
        val info = readStoredLicence(ctx) ?: return isInFreeTrial(ctx)
        return when {
            info.status == "blocked" -> false
            !info.paid -> true
            isCheckOverdue(info) -> false // can't confirm it's still valid, fail safe
            !info.appOk -> false
            info.until == "lifetime" -> true
            else -> isNotExpired(info.until, LocalDate.now())
        }
    }

    /**
     * If this phone hasn't checked for licence news recently (or has no stored
     * licence at all), run [checkLicenceRemote] in the background. Throttled to
     * at most once per [LicenceManager.CHECK_INTERVAL_MS] (6 hours) via the
     * `last_check` pref [checkLicenceRemote] writes on success.
     */
    @JvmStatic
    fun refreshLicenceIfStale(ctx: Activity) {
        val prefs = ctx.applicationContext.getSharedPreferences(LicenceManager.PREFS, Context.MODE_PRIVATE)
        // A phone that never checked reads 0, so the difference is the whole epoch time and counts
        // as stale.
        val stale = System.currentTimeMillis() - prefs.getLong(LicenceManager.PREF_LAST_CHECK, 0L) >= CHECK_INTERVAL_MS
        // The check also runs within the interval when no valid licence is stored; it is launched
        // on the app-wide scope, not the activity's.
        if (stale || readStoredLicence(ctx) == null) App.appScope.launch { checkLicenceRemote(ctx) }
    }

    @JvmStatic
    fun readStoredLicence(ctx: Context): LicenceInfo? {
        val prefs = ctx.applicationContext.getSharedPreferences(LicenceManager.PREFS, Context.MODE_PRIVATE)
        val text = prefs.getString(LicenceManager.PREF_LICENCE, null) ?: return null
        if (text == cachedLicenceText) return cachedLicence
        // Any exception from verifyLicence, such as bad format, bad signature or another phone's
        // key, is logged and becomes null rather than propagating.
        val parsed = runCatching { verifyLicence(ctx, text) }
            .onFailure { Log.w(LicenceManager.LISTENER, "stored licence rejected", it) }
            .getOrNull()
        cachedLicenceText = text
        cachedLicence = parsed
        return parsed
    }

    /** Local-date-only expiry compare. */
    @JvmStatic
    fun isNotExpired(until: String, today: LocalDate): Boolean {
        // An empty until, which optString yields for a missing field, counts as expired.
        if (until.isEmpty()) return false
        if (until == "lifetime") return true
        return runCatching {
            // Expects an ISO yyyy-MM-dd date; an unparsable value falls to false. An expiry equal
            // to today is still valid, because only isBefore fails it.
            val expiry = java.time.LocalDate.parse(until)
            !expiry.isBefore(today)
        }.getOrDefault(false)
    }

    /**
     * True once the server's check-by time has passed, or when the clock reads
     * more than a day before the licence was issued.
     */
    @JvmStatic
    fun isCheckOverdue(info: LicenceInfo): Boolean {
        val now = System.currentTimeMillis()
        // A checkByMs of 0, from a missing check_by field, makes every check overdue. The second
        // clause catches a clock set back: with issuedMs = 1,000,000,000, any now below
        // 913,600,000 counts as overdue.
        return now > info.checkByMs || now < info.issuedMs - 24L * 60 * 60 * 1000
    }

    // ---------------------------------------------------------------------------
    // Free trial
    // ---------------------------------------------------------------------------

    @JvmStatic
    fun isInFreeTrial(context: Context): Boolean {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The first call stores now as the trial start and later calls read it back, so the trial
        // runs for FREE_TRIAL_MS from the first time anything asked.
        val start = prefs.getLong(PREF_FIRST_RUN, 0L).let {
            if (it == 0L) System.currentTimeMillis().also { now ->
                prefs.edit().putLong(PREF_FIRST_RUN, now).apply()
            } else it
        }
        return System.currentTimeMillis() - start < FREE_TRIAL_MS
    }

    @JvmStatic
    fun hasFeature(ctx: Context, name: String): Boolean {
        // A feature listed in free is granted even when the check is overdue. Otherwise its module
        // must be flagged true; a per-feature grant date then decides, and without one only an
        // unexpired trial licence grants it.
        val info = readStoredLicence(ctx) ?: return isInFreeTrial(ctx)
        if (info.status == "blocked") return false
        if (name in info.free) return true
        if (isCheckOverdue(info)) return false
        if (info.modules[name] != true) return false
        val grant = info.grants[name]
        return if (grant != null) isNotExpired(grant, LocalDate.now()) else info.status == "trial" && isNotExpired(info.until, LocalDate.now())
    }

    // ---------------------------------------------------------------------------
    // Device key
    // ---------------------------------------------------------------------------

    /** `CP-XXXX-XXXX-XXXX`, created once and then kept in the prefs. */
    @JvmStatic
    fun getOrCreateDeviceKey(ctx: android.content.Context): String {
        val prefs = ctx.applicationContext.getSharedPreferences(LicenceManager.PREFS, Context.MODE_PRIVATE)
        // Once saved, the key is returned unchanged, so the derivation below runs only while these
        // preferences hold no key.
        prefs.getString(LicenceManager.PREF_DEVICE_KEY, null)?.let { return it }
        // If ANDROID_ID is unavailable, a random UUID stands in, and the saved key then lasts only
        // as long as these preferences.
        val androidId = Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)
            ?: UUID.randomUUID().toString()
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$androidId|${ctx.packageName}|example-vendor".toByteArray())
        // Only the first 12 of the 32 digest bytes are used; each byte from 0 to 255 is taken
        // modulo 32 to pick a symbol, for example byte 37 gives index 5, 'F'.
        val body = (0 until 12).map { LicenceManager.KEY_ALPHABET[(digest[it].toInt() and 0xFF) % LicenceManager.KEY_ALPHABET.length] }.joinToString("")
        val key = "CP-${body.substring(0, 4)}-${body.substring(4, 8)}-${body.substring(8, 12)}"
        prefs.edit().putString(LicenceManager.PREF_DEVICE_KEY, key).apply()
        return key
    }

    // ---------------------------------------------------------------------------
    // Verification
    // ---------------------------------------------------------------------------

    @JvmStatic
    fun verifyLicence(ctx: Context, text: String): LicenceInfo {
        // Licence text is body.signature, split at the first dot: both parts are URL-safe base64,
        // and the body decodes to JSON.
        val dot = text.indexOf('.')
        // dot > 0 rejects text without a dot and text that starts with one.
        require(dot > 0) { "bad format" }
        val body = text.substring(0, dot)
        val keyFactory = KeyFactory.getInstance("EC")
        val keySpec = X509EncodedKeySpec(Base64.decode(LicenceManager.MASTER_PUBLIC_KEY_B64, Base64.DEFAULT))
        val publicKey = keyFactory.generatePublic(keySpec)
        val sig = Signature.getInstance("SHA256withECDSA")
        sig.initVerify(publicKey)
        // The signature covers the base64 body exactly as sent, so it is checked before the body
        // is decoded.
        sig.update(body.toByteArray())
        // require throws IllegalArgumentException on a mismatch, which readStoredLicence and
        // checkLicenceRemote both catch.
        require(sig.verify(Base64.decode(text.substring(dot + 1), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP))) { "bad signature" }

        val json = JSONObject(String(Base64.decode(body, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)))
        // Even a correctly signed licence is rejected unless it names this app and matches this
        // phone's device key.
        if (json.optString("app") != "creativity-pro" || json.optString("key") != getOrCreateDeviceKey(ctx)) {
            throw IllegalArgumentException("not for this phone")
        }
        val modulesJson = json.optJSONObject("modules")
        val grantsJson = json.optJSONObject("grants")
        val freeJson = json.optJSONArray("free")
        val updateJson = json.optJSONObject("update")
        // Missing fields get the optX defaults of empty strings, false and 0, except paid, which
        // defaults to true. Missing modules, grants or free become empty collections, and a
        // missing update stays null.
        return LicenceInfo(
            status = json.optString("status"),
            appOk = json.optBoolean("app_ok"),
            paid = json.optBoolean("paid", true),
            until = json.optString("until"),
            modules = modulesJson?.keys()?.asSequence()?.associateWith { modulesJson.optBoolean(it) } ?: emptyMap(),
            grants = grantsJson?.keys()?.asSequence()?.associateWith { grantsJson.optString(it) } ?: emptyMap(),
            free = (0 until (freeJson?.length() ?: 0)).map { freeJson!!.getString(it) }.toSet(),
            issuedMs = json.optLong("issued") * 1000L,
            checkByMs = json.optLong("check_by") * 1000L,
            customerName = json.optString("name"),
            update = updateJson?.let {
                UpdateInfo(
                    versionCode = it.optInt("code"),
                    name = it.optString("name"),
                    url = it.optString("url"),
                    size = it.optLong("size"),
                    sha256 = it.optString("sha256"),
                    notes = it.optString("notes"),
                )
            },
        )
    }

    // ---------------------------------------------------------------------------
    // Display helpers
    // ---------------------------------------------------------------------------

    @JvmStatic
    fun getLicenceStatusText(ctx: Context): String {
        // The order mirrors isLicensed: a blocked status first, then a paid licence whose check is
        // overdue, before any expiry wording.
        val info = readStoredLicence(ctx) ?: return if (isInFreeTrial(ctx)) "Free trial" else "Not activated"
        val today = LocalDate.now()
        if (info.status == "blocked") return "Blocked"
        // Sync-drift: a paid flag this phone can't confirm is always against it.
        if (info.paid && isCheckOverdue(info)) return "Connect to the internet to confirm your licence"
        // An unpaid licence whose status is neither active nor trial reads as the free version.
        if (!info.paid && info.status !in setOf("active", "trial")) return "Free version"
        if (info.until == "lifetime") return "Lifetime licence"
        return when {
            info.status == "trial" && isNotExpired(info.until, today) -> {
                val left = runCatching {
                    // The count includes today: an until one day ahead gives 1 + 1 = 2, "2 days
                    // left"; an until of today gives 0 + 1 = 1, "last day".
                    val days = java.time.temporal.ChronoUnit.DAYS.between(today, java.time.LocalDate.parse(info.until)) + 1
                    if (days <= 1) "last day" else "$days days left"
                }.getOrDefault("")
                "Free trial · " + left
            }
            info.status == "active" && isNotExpired(info.until, today) -> "Active until " + formatDate(info.until)
            info.status == "trial" || info.status == "trial_over" -> "Free trial ended"
            // An active licence reaches here only once its until date has passed, because the
            // active branch above needed an unexpired date.
            info.status == "expired" || info.status == "active" -> "Licence ended " + formatDate(info.until)
            else -> "Waiting for activation"
        }
    }

    @JvmStatic
    fun formatDate(until: String): String = runCatching {
        // An ISO date becomes day, short month name and year; unparsable text comes back as it was
        // given.
        java.time.LocalDate.parse(until).format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy"))
    }.getOrDefault(until)


    // ---------------------------------------------------------------------------
    // portal sync
    // ---------------------------------------------------------------------------

    /**
     * Ask the server for this phone's latest licence and store it. Returns true
     * if a licence was saved, false if the check failed; the reason is then kept
     * in [lastCheckError].
     */
    // The network I/O runs on Dispatchers.IO, so callers on the main thread (lifecycleScope) are safe.
    suspend fun checkLicenceRemote(ctx: Context): Boolean = withContext(Dispatchers.IO) { checkMutex.withLock {
        val app = ctx.applicationContext
        try {
            val body = JSONObject()
                .put("app", "creativity-pro")
                .put("key", getOrCreateDeviceKey(app))
                .put("model", "${Build.MANUFACTURER} ${Build.MODEL}".take(80))
                .put("android", Build.VERSION.RELEASE)
                .put("version_code", 2)
                .put("version_name", "1.1")
            // The system property is read on every check, so changing it takes effect on the next
            // check.
            val connection = (URL(checkUrl()).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 15_000
                readTimeout = 20_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val status = connection.responseCode
            // For a non-2xx status the body is read from the error stream; either stream may be
            // null, giving an empty string that is parsed as "{}".
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val respBody = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            connection.disconnect()
            val resp = JSONObject(respBody.ifBlank { "{}" })
            // An "error" field in the reply becomes the exception message and so lastCheckError;
            // without one, the message gives the status code.
            if (status !in 200..299) error(resp.optString("error", "Server said $status"))
            // getString throws if a 2xx reply has no licence field, which lands in the catch as a
            // failed check.
            val fresh = resp.getString("licence")
            verifyLicence(app, fresh) // refuse a licence this phone can't open
            // Text and check time are written only after verification succeeds, so a failed check
            // leaves both the stored licence and the throttle time unchanged.
            val editor = app.applicationContext
                .getSharedPreferences(LicenceManager.PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(LicenceManager.PREF_LICENCE, fresh)
                .putLong(LicenceManager.PREF_LAST_CHECK, System.currentTimeMillis())
            // Support contact link, sent along with the licence.
            editor.putString(LicenceManager.PREF_CONTACT_URL, resp.optString("contact").ifBlank { LicenceManager.DEFAULT_CONTACT_URL })
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new text, so the next readStoredLicence sees text that differs from the cache and
            // verifies it.
            editor.apply()
            lastCheckError = null
            // Posted rather than called, so listeners run on the main thread even though this code
            // runs on Dispatchers.IO.
            mainHandler.post { listeners.forEach { it() } }
            true
        } catch (e: Exception) {
            Log.w(LicenceManager.LISTENER, "licence check failed", e)
            // Falls back to toString for exceptions that carry no message, so a failure is never
            // recorded as null.
            lastCheckError = e.message ?: e.toString()
            mainHandler.post { listeners.forEach { it() } }
            false
        }
    } }

    /** The licence server address: the system property "creativity.licence.url", else [CHECK_URL]. */
    @JvmStatic
    fun checkUrl(): String = System.getProperty("creativity.licence.url")?.takeIf { it.isNotBlank() } ?: CHECK_URL
}
