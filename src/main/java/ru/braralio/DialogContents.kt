package ru.braralio

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import ru.braralio.provider.update.UpdateInfo

/**
 * The contents ActivityMain hands to TTBBSimpleFragment: title, text, two buttons and dismiss.
 */
typealias DialogContent = (TextView, TextView, Button, Button, () -> Unit) -> Unit

/** Asks to let the app work in the background; the second button opens intent (the system setting). */
fun batteryOptimizationDialog(main: ActivityMain, intent: Intent): DialogContent = BackgroundDialogContent(main, intent)

/** Offers the newer version; the buttons cancel or start the update. */
fun updateInfoDialog(main: ActivityMain, updateInfo: UpdateInfo): DialogContent = UpdateInfoDialogContent(main, updateInfo)

/** Tells that storage access was denied; the second button opens intent (the app's details page). */
fun applicationDetailsDialog(main: ActivityMain, intent: Intent): DialogContent = PermissionDeniedDialogContent(main, intent)
