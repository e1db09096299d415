/*
 * Turns one click handler into one of several home-screen actions, chosen by the action code fixed
 * at construction: opening MainActivity, opening it with the open_link extra, showing the licence
 * dialog, showing the help dialog, sending an activation request, or copying the device key. Each
 * instance holds only the host activity and its code, so one class can back several buttons; every
 * branch runs on the click's thread and uses the host as its context.
 */
package app.media

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvatra.capcutapp.HomeActivity
import com.renvatra.capcutapp.MainActivity

internal class HomeClickListener(
    private val host: HomeActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any code outside 0 to 4, negative ones included, reaches the else branch and copies the
        // device key.
        when (action) {
            0 -> {
                val act = host

                act.startActivity(
                    Intent(
                        act,
                        MainActivity::class.java
                    )
                )
            }

            1 -> {
                val act = host

                // Same intent as code 0 with the boolean extra open_link set to true; what it
                // changes is decided by the receiving activity.
                act.startActivity(
                    Intent(
                        act,
                        MainActivity::class.java
                    ).putExtra(
                        "open_link",
                        true
                    )
                )
            }

            2 -> {
                val act = host

                val status =
                    LicenceManager.getLicenceStatusText(act)

                val builder = MaterialAlertDialogBuilder(act)
                    .setTitle(status)

                // Each map entry is turned into one line by ItemStateMapper built with the
                // activity and mode 1; the lines are joined with newlines, so two entries give two
                // lines and no trailing newline.
                val features = mapOf(
                    "downloader" to "Link downloader",
                    "ai_vocals" to "AI vocal remover"
                ).entries.joinToString(
                    "\n",
                    transform = ItemStateMapper<CharSequence>(act, 1)
                )

                // With no recorded check error this adds nothing; otherwise it appends a blank
                // line and the error text.
                val lastError = LicenceManager.lastCheckError?.let {
                    "\n\nLast check failed: $it"
                } ?: ""

                // The text is assembled before the view is built, so it reads as the feature
                // lines, then the instructions, then the optional error.
                val phoneKeyView = MediaHelper.createPhoneKeyView(
                    act,
                    features +
                            "\n\nTo activate or extend, send this key to us " +
                            "on WhatsApp. Changes reach your phone " +
                            "within minutes when it is online." +
                            lastError
                )

                // setView returns the same builder, so the buttons below are added to it before
                // show is called.
                val dialog = builder.setView(
                    phoneKeyView
                )

                // Neutral button
                dialog.setNeutralButton("Copy key",
                    DialogActionListener(act, 1))

                // The three buttons get DialogActionListener with codes 1, 2 and 3; as with any
                // AlertDialog button, a tap also dismisses the dialog.
                dialog.setNegativeButton(
                    "Check now",
                    DialogActionListener(act, 2)
                )

                dialog.setPositiveButton(
                    "WhatsApp us",
                    DialogActionListener(act, 3)
                )

                dialog.show()
            }

            3 -> {
                val act = host

                val builder = MaterialAlertDialogBuilder(act)
                    .setTitle("How it works")

                builder.setMessage(
                    "\u2022 New project \u2192 add videos from " +
                            "Gallery or Files.\n" +
                            "\u2022 Every change is saved automatically. " +
                            "Your projects stay here until you delete " +
                            "them.\n" +
                            "\u2022 Tap \u22ee on a project to rename, " +
                            "duplicate or delete it.\n" +
                            "\u2022 Share a link from Instagram, YouTube " +
                            "or TikTok to this app to download it.")

                // A null listener means tapping OK only dismisses the dialog.
                builder.setPositiveButton("OK", null)

                builder.show()
            }

            4 -> {
                // The whole request is handed to MediaHelper with a fixed label; this branch shows
                // nothing itself.
                MediaHelper.sendActivationRequest(
                    host,
                    "Creativity Pro"
                )
            }

            else -> {
                val act = host

                val clipboard = act.getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager

                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        "Phone key",
                        LicenceManager.getOrCreateDeviceKey(act)
                    )
                )

                // The toast is the only confirmation given here after the clip is set.
                Toast.makeText(
                    act,
                    "Key copied",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
