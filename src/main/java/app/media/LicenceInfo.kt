package app.media

/**
 * A verified licence, as [LicenceManager.verifyLicence] reads it from the signed body. Java reads
 * the fields directly.
 */
data class LicenceInfo(
    /** "active", "trial", "trial_over", "expired", "blocked", ... */
    @JvmField val status: String,
    /** False when the server switched this app off for the phone. */
    @JvmField val appOk: Boolean,
    /** An unpaid (free) licence never needs a timely online check. */
    @JvmField val paid: Boolean,
    /** ISO date (yyyy-MM-dd) or "lifetime". */
    @JvmField val until: String,
    /** Module name to enabled, e.g. "downloader", "ai_vocals". */
    @JvmField val modules: Map<String, Boolean>,
    /** Module name to its own ISO end date. */
    @JvmField val grants: Map<String, String>,
    /** Modules usable whatever the check state. */
    @JvmField val free: Set<String>,
    /** Issue time, ms since the epoch. */
    @JvmField val issuedMs: Long,
    /** Check-by time, ms since the epoch: after it the licence must be confirmed online again. */
    @JvmField val checkByMs: Long,
    @JvmField val customerName: String,
    /** The app update offered to this phone, if any. */
    @JvmField val update: UpdateInfo?,
)
