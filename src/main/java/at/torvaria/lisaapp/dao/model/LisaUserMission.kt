/*
 * Models a user's view of a mission: the mission itself, paired with an optional sign-in state for
 * one member. Mission stores its type and state as raw strings and maps them to string resource
 * ids for display. MissionState records one member's sign-in status for a mission, linked by ids.
 */
package at.torvaria.lisaapp.dao.model

import at.torvaria.lisaapp.R

import com.google.gson.annotations.SerializedName

import java.util.Date

data class LisaUserMission(
        var mission: Mission,
        var state: MissionState? = null
) {
        data class Mission(
                //DAO Fields
                var id: Long,

                //Basic Fields
                var name: String? = null,
                var description: String? = null,
                var startDate: Date,
                var endDate: Date? = null,
                var type: String,
                var state: String,
                var involvedPersons: List<InvolvedPerson> = emptyList(),

                //OE Fields
                var sourceId: Long? = null,
                var ownerOEId: Long

        ) {
                /**
                 * Matching is exact and case-sensitive, so "Training" or any unknown value falls
                 * back to R.string.unknownType.
                 */
                val typeResId: Int
                        get() = when(type){
                                "training" -> R.string.training
                                "mission" -> R.string.mission
                                "event" -> R.string.event
                                else -> R.string.unknownType
                        }
                
                /**
                 * Same exact-match rule as typeResId: any unlisted state string maps to
                 * R.string.unknownState.
                 */
                val stateResId:Int
                        get() = when(state){
                                "template" -> R.string.template
                                "active" -> R.string.active
                                "deactivted" -> R.string.deactivted
                                else -> R.string.unknownState
                        }
        }

        /**
         * Links to its mission and member by missionId and memberId, not by object references.
         */
        data class MissionState(
                var id: Long,
                var createdDate: Date,
                var lastUpdate: Date,

                var missionState: State = State.SIGN_OUT,
                var missionId: Long,
                var memberId: Long
        ) {
                enum class State {
                        /**
                         * Gson reads and writes this constant as the JSON string "signIn".
                         */
                        @SerializedName("signIn")
                        SIGN_IN,

                        /**
                         * Gson maps the JSON string "sign_off" to this constant.
                         */
                        @SerializedName("sign_off")
                        SIGN_OUT
                }
        }
}
