/*
 * Holds the JSON body that uploads a track's positions and state.
 */
package at.torvaria.lisaapp.dao.model

import com.google.gson.annotations.SerializedName

data class TrackPosUploadDto(
    var missionId: Long,
    var trackId: String,
    var state: String,
    var positions: List<PositionTrackUploadDto>
) {
    /**
     * The SerializedName annotations match each value, so Gson and the manual state.value give the
     * same strings.
     */
    enum class TrackState(val value: String) {
        @SerializedName("finish")
        FINISH("finish"),

        @SerializedName("running")
        RUNNING("running"),

        @SerializedName("pause")
        PAUSE("pause")
    }
}
