/*
 * Runs one permission request per request call for a single ComponentActivity. It checks each
 * permission with ContextCompat and shows a RoidmiDialog. On OK it registers a one-shot callback
 * in the activity's result registry, launches the system request and unregisters once the result
 * arrives. The callback checks the grants again, reports them, and may open a dialog that leads to
 * the app's settings page. The only state shared across instances is the registry key counter.
 */
package com.talletix.mifm.lib.base.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.talletix.mifm.lib.base.R
import com.talletix.mifm.lib.common_ui.ui.dialog.RoidmiDialog

/**
 * 运行时权限申请
 *
 * Permissions already granted report onGranted at once. Otherwise a dialog first explains why
 * they are needed (dialogDescription); on OK the system asks for the missing ones, on cancel
 * onDenied reports them. When the system leaves some denied, onDenied reports those, and if the
 * user chose not to be asked again a second dialog (dialogGotoSettingPart) offers the app's
 * settings page. The listener gets exactly one call per request.
 */
class PermissionX private constructor(private val activity: ComponentActivity) {

    companion object {
        /**
         * Keys for the result registry; each system request registers under a new one.
         */
        private var nextKey = 0

        /**
         * Makes a new instance on every call; an instance keeps only the activity, so one per
         * activity is enough.
         */
        fun init(activity: ComponentActivity): PermissionX = PermissionX(activity)
    }

    fun request(
        permissions: Array<out String>,
        dialogDescription: String,
        dialogGotoSettingPart: String,
        listener: onPermissionResultListener
    ) {
        // Keeps the caller's order; an empty array leaves nothing missing and reports onGranted
        // without any dialog.
        val missing = permissions.filter { !isGranted(it) }
        if (missing.isEmpty()) {
            listener.onGranted()
            return
        }
        val dialog = RoidmiDialog(activity)
            .setTitleText(R.string.permission_tip)
            .setMessage(dialogDescription)
            .setLeft(R.string.btn_cancel)
            .setLeftListener { _, _ -> listener.onDenied(missing) }
            .setRight(R.string.btn_ok)
            .setRightListener { _, _ -> launch(missing, dialogGotoSettingPart, listener) }
        // Back or a touch outside counts as cancel.
        dialog.setOnCancelListener { listener.onDenied(missing) }
        dialog.show()
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Registers without a lifecycle, so a request can start at any time; the registration is
     * dropped once the result is in.
     */
    private fun launch(
        missing: List<String>,
        dialogGotoSettingPart: String,
        listener: onPermissionResultListener
    ) {
        // Declared before registering so the callback can unregister its own registration; the
        // callback runs only after launch, and by then launcher is set.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "PermissionX#" + nextKey++,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            // Grants are read again rather than taken from the result map, and only for the
            // permissions that were missing.
            val denied = missing.filter { !isGranted(it) }
            if (denied.isEmpty()) {
                listener.onGranted()
                return@register
            }
            listener.onDenied(denied)
            // After a refusal the system stops offering a rationale only for "don't ask again";
            // an empty result means the request was interrupted, not answered.
            if (result.isNotEmpty() &&
                denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            ) {
                showGotoSetting(dialogGotoSettingPart)
            }
        }
        launcher.launch(missing.toTypedArray())
    }

    /**
     * The listener has already received onDenied, so this dialog's cancel button has no action and
     * nothing here is reported back.
     */
    private fun showGotoSetting(message: String) {
        RoidmiDialog(activity)
            .setTitleText(R.string.permission_tip)
            .setMessage(message)
            .setLeft(R.string.btn_cancel)
            .setRight(R.string.settings_go)
            .setRightListener { _, _ ->
                val intent = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.packageName, null)
                )
                // What the user changes in settings is not reported; a later request call checks
                // the grants again.
                activity.startActivity(intent)
            }
            .show()
    }
}
