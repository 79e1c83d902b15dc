/*
 * Shows a row of image slots, one per ImagePickerElementData in elements, each inflated from
 * image_placeholder_layout and tagged with its data so that button clicks can find their slot. The
 * add button opens a PickImageDialog. Its result is decoded, re-encoded as a full JPEG and a
 * 200-pixel thumbnail in the app's external pictures "camera" folder, and stored on
 * currentElement. Another empty slot is appended once all slots hold an image, up to maxElements.
 * Saved state is the list of chosen URIs, which setPickedUris uses to rebuild the slots.
 */
package at.torvaria.lisaapp.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity

import at.torvaria.lisaapp.R

import com.crashlytics.android.Crashlytics
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickResult

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

open class MultiImagePicker : LinearLayout {

    /**
     * Kept in the same order as the child views, because addPickerView adds the view first and
     * then records its data.
     */
    val elements: MutableList<ImagePickerElementData> = mutableListOf()
    /**
     * First set in onFinishInflate, then re-pointed by every add or remove click. The pick
     * callback writes into whichever slot this names when it runs.
     */
    lateinit var currentElement: ImagePickerElementData
    var maxElements: Int = 3
    /**
     * Passed only to PickSetup; getCompressedBitmap does not scale the full image to these limits.
     */
    var maxImageWidth: Int = 2048
    var maxImageHeight: Int = 2048
    var attrs: AttributeSet? = null

    constructor(context: Context) : super(context) {
        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.MultiImagePicker, 0, 0)
            try {
                maxElements = ta.getInteger(R.styleable.MultiImagePicker_maxElements, 3)
                maxImageWidth = ta.getInteger(R.styleable.MultiImagePicker_imageWidthMax, 2048)
                maxImageHeight = ta.getInteger(R.styleable.MultiImagePicker_imageHeightMax, 2048)
            } finally {
                ta.recycle()
            }
        }
    }

    /**
     * Reads the three custom attributes, defaulting to the same values as the field initializers.
     * The recycle call sits in finally so the TypedArray is returned even if a read throws.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.MultiImagePicker, 0, 0)
            try {
                maxElements = ta.getInteger(R.styleable.MultiImagePicker_maxElements, 3)
                maxImageWidth = ta.getInteger(R.styleable.MultiImagePicker_imageWidthMax, 2048)
                maxImageHeight = ta.getInteger(R.styleable.MultiImagePicker_imageHeightMax, 2048)
            } finally {
                ta.recycle()
            }
        }
        this.attrs = attrs
    }

    /**
     * Reads the attributes the same way as the two-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, attributeSetId: Int) : super(context, attrs, attributeSetId) {
        if (attrs != null) {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.MultiImagePicker, 0, 0)
            try {
                maxElements = ta.getInteger(R.styleable.MultiImagePicker_maxElements, 3)
                maxImageWidth = ta.getInteger(R.styleable.MultiImagePicker_imageWidthMax, 2048)
                maxImageHeight = ta.getInteger(R.styleable.MultiImagePicker_imageHeightMax, 2048)
            } finally {
                ta.recycle()
            }
        }
        this.attrs = attrs
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Creates the first empty slot so that currentElement refers to a live slot before any
        // click can happen.
        addPickerView()
        currentElement = elements[0]
    }

    /**
     * Returns the full image and a thumbnail, both as JPEG at quality 85. The full image keeps its
     * size and is only re-encoded. The thumbnail's longer side is set to 200 and the other side is
     * scaled with integer division: 4000x3000 gives 200x150, 3000x4000 gives 150x200, and a square
     * image gives 200x200. Exceptions raised here reach the caller's catch.
     */
    internal fun getCompressedBitmap(file: Uri): Pair<ByteArray, ByteArray> {
        val imageStream = context.contentResolver.openInputStream(file)
        val bitmap = imageStream.use { BitmapFactory.decodeStream(it) }
        val bitmapStream = ByteArrayOutputStream()
        val thumbnailStream = ByteArrayOutputStream()

        val newWidth: Int
        val newHeight: Int
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height

        if (originalWidth > originalHeight) {
            newWidth = 200
            newHeight = (originalHeight * newWidth) / originalWidth

        } else {
            newHeight = 200
            newWidth = (originalWidth * newHeight) / originalHeight
        }

        val thumbnailBmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)

        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bitmapStream)
        thumbnailBmp.compress(Bitmap.CompressFormat.JPEG, 85, thumbnailStream)

        bitmapStream.close()
        bitmap.recycle()
        thumbnailBmp.recycle()
        thumbnailStream.close()
        return Pair(bitmapStream.toByteArray(), thumbnailStream.toByteArray())
    }

    fun isExternalStorageWritable(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    fun isExternalStorageReadable(): Boolean {
        return Environment.getExternalStorageState() in
                setOf(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY)
    }

    fun getPrivateAlbumStorageDir(): File? {
        // Get the directory for the app's private pictures directory.
        val file = File(context.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES), "camera")
        // mkdirs also returns false when the folder already exists, so this log does not by itself
        // mean a failure. The File is returned either way.
        if (!file.mkdirs()) {
            Log.e("MultiImagePicker", "Directory not created")
        }
        return file
    }

    /**
     * Adds a picker view to this view, and adds it to the field elements
     */
    fun addPickerView(selectedUri: Uri? = null) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflater.inflate(R.layout.image_placeholder_layout, this, false) as FrameLayout
        val addBtn: ImageButton = root.findViewById(R.id.addBtn)
        val removeBtn = root.findViewById<ImageButton>(R.id.removeBtn)
        val plcView = root.findViewById<AppCompatImageView>(R.id.imagePlaceholderView)
        val imgView = root.findViewById<AppCompatImageView>(R.id.selectedImageView)
        val data = ImagePickerElementData(addBtn, removeBtn, plcView, imgView)

        data.selectedUri = selectedUri
        // Derives the thumbnail URI by putting "t-" in front of the last path segment, matching
        // the name the pick callback writes. For example, .../camera/abc.jpg becomes
        // .../camera/t-abc.jpg.
        selectedUri?.let {
            val joinedUri = it.toString()
            val lastIndex = joinedUri.lastIndexOf("/")
            val uriStart = joinedUri.substring(0, lastIndex)
            val uriEnd = joinedUri.substring(lastIndex + 1, joinedUri.length)
            data.selectedUriThumbnail = Uri.parse("$uriStart/t-$uriEnd")
        }

        // The click listeners read this tag back through the button's parent, because one listener
        // body serves every slot.
        root.tag = data

        data.addBtn.setOnClickListener {
            // Must be set before the dialog opens, since the result callback writes to
            // currentElement and not to the captured data.
            currentElement = (it.parent as ViewGroup).tag as ImagePickerElementData
            PickImageDialog.build(
                PickSetup()
                    .setTitle(context.getString(R.string.selectImageOrMakePhoto))
                    .setCameraButtonText(context.getString(R.string.camera))
                    .setGalleryButtonText(context.getString(R.string.gallery))
                    .setCancelText(context.getString(R.string.cancel))
                    .setWidth(maxImageWidth)
                    .setHeight(maxImageHeight)
            ).setOnPickResult(object : IPickResult{
                override fun onPickResult(r: PickResult?) {
                    Log.i("Multipicker", "okay")
                    var imageUri: Uri? = null
                    var thumbnailUri: Uri? = null
                    // A successful pick is saved under a random UUID file name, and its thumbnail
                    // uses the same name with a "t-" prefix.
                    if (r != null && r.error == null) {
                        try {
                            val privateDir = getPrivateAlbumStorageDir()
                            if (privateDir == null) {
                                Crashlytics.log("Cannot create private album storage dir!")
                            } else {
                                val fileName = UUID.randomUUID().toString() + ".jpg"
                                val file = File(privateDir, fileName)
                                val thumbnailfile = File(privateDir, "t-$fileName")
                                // The orientation is read from the source before re-encoding,
                                // because a Bitmap written by compress carries no EXIF tags. It is
                                // copied onto the new file further down and falls back to normal
                                // if it cannot be read.
                                val orientation = try {
                                    val exif = ExifInterface(r.uri.path)
                                    exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                                } catch (e: Exception) {
                                    Crashlytics.logException(e)
                                    ExifInterface.ORIENTATION_NORMAL
                                }
                                val (bmpData, thumbData) = getCompressedBitmap(r.uri)
                                file.writeBytes(bmpData)
                                thumbnailfile.writeBytes(thumbData)

                                val oldExif = ExifInterface(file.absolutePath)
                                oldExif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString())
                                oldExif.saveAttributes()
                                imageUri = Uri.fromFile(file)
                                thumbnailUri = Uri.fromFile(thumbnailfile)
                            }
                            // If no directory was available, both values stay null and the slot is
                            // cleared.
                            currentElement.selectedUri = imageUri
                            currentElement.selectedUriThumbnail = thumbnailUri
                        }
                        catch(e: Exception) {
                            Log.e("MultiImagePicker", "error when resizing", e)
                            Crashlytics.logException(e)
                        }
                    } else {
                        // When r itself is null, the error passed on is null as well.
                        Log.e("MultiImagePicker", "Error when getting image.", r?.error)
                        Crashlytics.logException(r?.error)
                    }
                    // Runs after errors too. Example with maxElements 3: two slots that are both
                    // filled lead to a third empty slot being added. Once the third is filled, the
                    // size is no longer below 3, so nothing more is added.
                    val noImagePickers = elements.filter {
                        it.selectedUri == null
                    }
                    if (noImagePickers.isEmpty() && elements.size < maxElements) {
                        addPickerView()
                    }
                }
            }).show(context as FragmentActivity)
        }
        // Clears only the URIs. The slot stays in elements and as a child view, and no file is
        // deleted.
        data.removeBtn.setOnClickListener {
            currentElement = (it.parent as ViewGroup).tag as ImagePickerElementData
            currentElement.selectedUri = null
            currentElement.selectedUriThumbnail = null
        }
        addView(root)
        elements.add(data)
    }

    /**
     * Stores the URI of every slot in order, with null for empty slots. Thumbnail URIs are not
     * stored, because addPickerView rebuilds them from the naming rule.
     */
    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        bundle.putParcelable("superState", super.onSaveInstanceState())
        val uriArray:  Array<Uri?> = (elements.map { it.selectedUri }).toTypedArray()
        bundle.putParcelableArray("uris", uriArray)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            // Null entries are dropped, so empty slots collapse and setPickedUris adds back at
            // most one empty slot at the end.
            val uris = state.getParcelableArray("uris").filterNotNull().map { it as Uri }
            setPickedUris(uris)
            val bundleState: Parcelable? = state.getParcelable("superState")
            // The superclass state is restored only after the slots have been rebuilt.
            super.onRestoreInstanceState(bundleState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Replaces every slot with one filled slot per URI, then adds one empty slot when there is
     * room. For example, two URIs with a maximum of 3 give three slots with the last one empty,
     * while three URIs give three filled slots. More URIs than maxElements are all kept.
     */
    fun setPickedUris(uris: List<Uri>) {
        this.removeAllViews()
        this.elements.clear()
        uris.forEach { uri ->
            this.addPickerView(uri)
        }
        if (uris.size < this.maxElements) {
            addPickerView()
        }
    }

}
