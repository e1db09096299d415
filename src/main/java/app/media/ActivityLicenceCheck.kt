/*
 * Runs LicenceManager's remote licence check for an activity and ignores its result.
 */
package app.media

import android.app.Activity

suspend fun ActivityLicenceCheck(activity: Activity) {
    LicenceManager.checkLicenceRemote(activity)
}
