// Stand-in for PickImage (com.vansuita.pickimage), which no registry serves: the picked image (a file Uri and its
// bitmap) or the error.
package com.vansuita.pickimage.bean

import android.graphics.Bitmap
import android.net.Uri

class PickResult(val uri: Uri, val bitmap: Bitmap?, val error: Throwable?)
