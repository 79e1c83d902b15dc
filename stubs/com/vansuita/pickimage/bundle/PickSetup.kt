// Stand-in for PickImage (com.vansuita.pickimage), which no registry serves: the dialog's texts and the largest
// image size, as MultiImagePicker sets them.
package com.vansuita.pickimage.bundle

import java.io.Serializable

class PickSetup : Serializable {
    var title = ""
    var cameraButtonText = ""
    var galleryButtonText = ""
    var cancelText = ""
    var width = 0
    var height = 0

    fun setTitle(title: String) = apply { this.title = title }
    fun setCameraButtonText(text: String) = apply { cameraButtonText = text }
    fun setGalleryButtonText(text: String) = apply { galleryButtonText = text }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setWidth(width: Int) = apply { this.width = width }
    fun setHeight(height: Int) = apply { this.height = height }
}
