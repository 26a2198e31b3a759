package org.renvaro.managers.backup

import java.io.IOException
import java.nio.file.Path
import java.util.function.Function
import java.util.zip.ZipOutputStream

interface ZipEntryCreator {
    @Throws(IOException::class)
    fun processStream(path: Path, zipOutputStream: ZipOutputStream): String
    /**
     * Returns false when no error handler is set or the handler returns null.
     */
    fun onError(e: Throwable): Boolean {
        val handler = errorHandler
        if (handler != null) return handler.apply(e) ?: false
        return false
    }

    val comments: Array<String>
    val errorHandler: Function<Throwable, Boolean?>?

    /**
     * What to do with an entry whose name is already in the archive: SKIP keeps the entry written
     * first, FAIL stops the archive with an error.
     */
    enum class DuplicateStrategy {
        SKIP,
        FAIL
    }
}
