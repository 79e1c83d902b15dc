package at.torvaria.lisaapp.dao.model

/**
 * <b>File:</b> at.torvaria.lisaapp.dao.model.PositionTrackUploadDto<br>
 */
data class PositionTrackUploadDto(var latitude: Double, var longitude: Double, var timeStamp: Long)
