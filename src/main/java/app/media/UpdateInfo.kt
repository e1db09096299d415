package app.media

/** An app update offered inside a signed licence ("update" object). */
data class UpdateInfo(
    /** The offered version code; only codes above the running one (2) are offered. */
    @JvmField val versionCode: Int,
    @JvmField val name: String,
    /** https address of the APK. */
    @JvmField val url: String,
    /** Expected size in bytes, used when the server sends no length. */
    @JvmField val size: Long,
    /** Lowercase hex SHA-256 of the APK (64 characters). */
    @JvmField val sha256: String,
    @JvmField val notes: String,
)
