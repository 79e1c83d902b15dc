/*
 * One medium of an involved person, whose Drawable thumbnail Gson builds through
 * ThumbnailJsonConverterAdapter.
 */
package at.torvaria.lisaapp.dao.model

import android.graphics.drawable.Drawable
import com.google.gson.annotations.JsonAdapter

data class InvolvedPersonsMedium(
    @JsonAdapter(ThumbnailJsonConverterAdapter::class) val thumbnail: Drawable
)
