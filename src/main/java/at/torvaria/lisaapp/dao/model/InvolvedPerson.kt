/*
 * Describes an involved person with gender, type and attached media, and maps raw type and gender
 * values to Android string resources for display.
 */
package at.torvaria.lisaapp.dao.model

import at.torvaria.lisaapp.R
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class InvolvedPerson(
    val id: Long,
    val firstname: String? = null,
    val lastname: String? = null,
    val description: String? = null,
    val gender: GenderType,
    val phone: String? = null,
    val type: String,
    val mediums: ArrayList<InvolvedPersonsMedium>
) {

    /**
     * Any type string not listed falls back to R.string.person, so for example "adult" shows the
     * generic label.
     */
    val typeResId: Int
        get() = when (type) {
            "elderly" -> R.string.elderly
            "infant" -> R.string.infant
            "physicalimpairments" -> R.string.physicalimpairments
            "child" -> R.string.child
            "injured" -> R.string.injured
            else -> R.string.person
        }

    /**
     * Gson reads the JSON values female and male into these constants.
     */
    enum class GenderType {
        @SerializedName("female")
        FERMALE,
        @SerializedName("male")
        MALE;

        val resId: Int
            get() = when (this) {
                FERMALE -> R.string.fermale
                MALE -> R.string.male
            }
    }
}
