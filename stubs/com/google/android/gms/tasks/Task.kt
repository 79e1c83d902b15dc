// Stand-in for Google Play services' Task (com.google.android.gms.tasks), which needs Play services on the device:
// an already finished result, handed to the listeners the app adds.
package com.google.android.gms.tasks

class Task<T>(val result: T?, val exception: Exception? = null) {
    val isSuccessful get() = exception == null

    fun addOnCompleteListener(listener: (Task<T>) -> Unit) = apply { listener(this) }

    fun addOnSuccessListener(listener: (T?) -> Unit) = apply { if (isSuccessful) listener(result) }

    fun addOnFailureListener(listener: (Exception) -> Unit) = apply { exception?.let(listener) }
}
