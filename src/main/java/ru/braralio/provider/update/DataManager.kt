/*
 * Declares a source of update info whose fetch may throw IOException.
 */
package ru.braralio.provider.update

import io.reactivex.Observable
import java.io.IOException

interface DataManager {
    @Throws(IOException::class)
    fun getUpdateInfo(): Observable<UpdateInfo>
}
