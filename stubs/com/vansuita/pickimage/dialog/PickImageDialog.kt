// Stand-in for PickImage (com.vansuita.pickimage), which no registry serves: a dialog offering camera and gallery
// with the texts of the PickSetup; it starts the system intent for the choice, copies the image into a cache file
// scaled to the setup's size and hands it to the IPickResult listener.
package com.vansuita.pickimage.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.listeners.IPickResult
import java.io.File
import java.util.UUID

class PickImageDialog : DialogFragment() {
    private var listener: IPickResult? = null
    private var picking = false
    private val setup get() = arguments?.getSerializable(SETUP) as PickSetup

    fun setOnPickResult(listener: IPickResult) = apply { this.listener = listener }

    fun show(activity: FragmentActivity) = apply { show(activity.supportFragmentManager, TAG) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(setup.title)
            .setItems(arrayOf(setup.cameraButtonText, setup.galleryButtonText)) { _, which ->
                picking = true
                val intent = if (which == 0) Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                             else Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                startActivityForResult(intent, REQUEST_PICK)
            }
            .setNegativeButton(setup.cancelText, null)
            .create()

    /** The list closes the dialog on a choice: the fragment stays, its dialog hidden, until the result is back. */
    override fun onStart() {
        super.onStart()
        if (picking) dialog?.hide()
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!picking) super.onDismiss(dialog)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK) return
        picking = false
        if (resultCode == Activity.RESULT_OK) listener?.onPickResult(pickResult(data))
        dismissAllowingStateLoss()
    }

    private fun pickResult(data: Intent?): PickResult {
        val file = File(requireContext().cacheDir, "${UUID.randomUUID()}.jpg")
        return try {
            val picked = data?.data?.let { uri -> requireContext().contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it) } }
                ?: data?.extras?.get("data") as? Bitmap
                ?: throw IllegalStateException("no image picked")
            val bitmap = scaled(picked)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            PickResult(Uri.fromFile(file), bitmap, null)
        } catch (e: Exception) {
            PickResult(Uri.fromFile(file), null, e)
        }
    }

    /** Scales down, keeping the aspect ratio, to fit the setup's width and height (0: no limit). */
    private fun scaled(bitmap: Bitmap): Bitmap {
        val factor = minOf(
            if (setup.width > 0) setup.width.toFloat() / bitmap.width else 1f,
            if (setup.height > 0) setup.height.toFloat() / bitmap.height else 1f)
        if (factor >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * factor).toInt().coerceAtLeast(1), (bitmap.height * factor).toInt().coerceAtLeast(1), true)
    }

    companion object {
        private const val TAG = "PickImageDialog"
        private const val SETUP = "setup"
        private const val REQUEST_PICK = 4711

        fun build(setup: PickSetup) = PickImageDialog().apply { arguments = Bundle().apply { putSerializable(SETUP, setup) } }
    }
}
