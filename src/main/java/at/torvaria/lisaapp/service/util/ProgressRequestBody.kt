/*
 * Uploads an in-memory image byte array as an OkHttp request body while reporting upload progress
 * as a percentage. writeTo copies the bytes to the sink in fixed-size chunks. After counting each
 * chunk, it posts a ProgressUpdater to the main looper, so the listener runs on the UI thread
 * rather than on the network thread. The reported length is the array size, so each percentage is
 * relative to the whole body.
 */
package at.torvaria.lisaapp.service.util

import android.os.Handler
import android.os.Looper

import java.io.ByteArrayInputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressRequestBody(private val bytes: ByteArray, private val mListener: (Int) -> Unit) : RequestBody() {
    private var mPath: String? = null

    override fun contentType(): MediaType? {
        return MediaType.parse("image/*")
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return bytes.size.toLong()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val fileLength = bytes.size.toLong()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val inputStream = ByteArrayInputStream(bytes)
        var uploaded: Long = 0

        try {
            val handler = Handler(Looper.getMainLooper())
            // An empty array returns -1 on the first read, so nothing is written and the listener
            // is never called.
            var read: Int = inputStream.read(buffer)
            while (read != -1) {

                // Progress is posted after this chunk is counted: 10000 bytes in 4096-byte chunks
                // report 40, 81 and 100.
                uploaded += read.toLong()

                // update progress on UI thread
                handler.post(ProgressUpdater(uploaded, fileLength))
                sink.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        } finally {
            inputStream.close()
        }
    }

    private inner class ProgressUpdater internal constructor(private val mUploaded: Long, private val mTotal: Long) :
        Runnable {
        override fun run() {
            // Multiplying before dividing keeps integer precision, and since mUploaded never
            // exceeds mTotal the result stays between 0 and 100.
            mListener((100 * mUploaded / mTotal).toInt())
        }
    }

    companion object {
        private var DEFAULT_BUFFER_SIZE = 4096
    }
}
