/*
 * Checks and requests single Android runtime permissions. The has* checks compare
 * ActivityCompat.checkSelfPermission with PERMISSION_GRANTED. Each request* helper picks a
 * permission, its PermissionRequestCode and default string resources, then funnels into
 * requestPermission. That method either asks the system directly, or first shows a Snackbar with a
 * rationale and asks only when the user taps its action. The answer arrives in the activity's
 * permission result callback under the given request code.
 */
package at.torvaria.baselibrary.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

import at.torvaria.baselibrary.R

import com.google.android.material.snackbar.Snackbar

class PermissionUtils {

    /**
     * Codes passed to requestPermissions; the system hands the same code back with the result, so
     * the caller can tell requests apart.
     */
    enum class PermissionRequestCode(var code: Int) {
        FINE_LOCATION(34),
        CAMERA(35),
        EXTERNAL_STORAGE(36),
        CAMERA_AND_EXTERNAL_STORAGE(37),
        CALL_PHONE(38)
    }


    companion object {

        fun hasCameraPermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        }

        fun hasExternalStoragePermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

        fun hasFineLocationPermission(activity: FragmentActivity): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Takes any Context rather than a FragmentActivity, so it can be called outside an
         * activity.
         */
        fun hasCallPhonePermission(activity: Context): Boolean {
            return ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * The action label is always android.R.string.ok here; only the rationale text can be
         * changed.
         */
        fun requestCallPermission(
            activity: FragmentActivity,
            @StringRes permissionRationaleRes: Int = R.string.permission_rationale_call_phone
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.CALL_PHONE),
                PermissionRequestCode.CALL_PHONE.code,
                android.R.string.ok,
                permissionRationaleRes
            )
        }

        fun requestFineLocationPermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int  = R.string.permission_rationale_fine_location
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PermissionRequestCode.FINE_LOCATION.code,
                okRes,
                permissionRationaleRes
            )


        }

        fun requestUseCameraPermission(
            activity: FragmentActivity,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int =  R.string.permission_rationale_camera
        ) {
            requestPermission(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                PermissionRequestCode.CAMERA.code,
                okRes,
                permissionRationaleRes
            )
        }

        /**
         * okRes labels the Snackbar action and matters only on the rationale path.
         */
        fun requestPermission(
            activity: FragmentActivity,
            permissions: Array<String>,
            requestCode: Int,
            okRes: Int = android.R.string.ok,
            permissionRationaleRes: Int
        ) {
            if (shouldShowRequestPermissionRationale(activity, permissions)) {
                // Anchors the Snackbar on the first child of the content frame, so the activity
                // must already have a content view or the !! below throws.
                val view = (activity.findViewById<View?>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                Snackbar.make(
                    view!!,
                    permissionRationaleRes,
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(
                    okRes
                ) {
                    // With LENGTH_INDEFINITE the Snackbar stays until it is dismissed, and the
                    // request is made only when the user taps its action.
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)
                }.show()
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
        }

        private fun shouldShowRequestPermissionRationale(activity: FragmentActivity, permissions: Array<String>): Boolean {
            // True if at least one permission needs a rationale; an empty array gives false and
            // goes straight to the request.
            return permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
        }

    }

}
