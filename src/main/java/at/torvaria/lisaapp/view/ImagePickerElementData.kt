/*
 * Holds the four views of one image picker slot and the chosen image URIs. Assigning the thumbnail
 * URI switches the slot between a preview with a remove button and a placeholder with an add
 * button.
 */
package at.torvaria.lisaapp.view

import android.net.Uri
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatImageView

data class ImagePickerElementData(
    val addBtn: ImageButton,
    val removeBtn: ImageButton,
    val placeholderView: AppCompatImageView,
    val selectedImageView: AppCompatImageView
) {
    var selectedUri: Uri? = null
    /**
     * Only this setter updates the views; setting selectedUri alone leaves the slot's appearance
     * unchanged.
     */
    var selectedUriThumbnail: Uri? = null
        set(value) {
            field = value
            if (value != null) {
                selectedImageView.setImageURI(value)
                placeholderView.visibility = View.GONE
                addBtn.visibility = View.GONE
                selectedImageView.visibility = View.VISIBLE
                removeBtn.visibility = View.VISIBLE
            } else {
                selectedImageView.setImageURI(null)
                placeholderView.visibility = View.VISIBLE
                addBtn.visibility = View.VISIBLE
                selectedImageView.visibility = View.GONE
                removeBtn.visibility = View.GONE
            }
        }
}
