package files

import java.io.File

object FileHelper {

    /** The file [name] inside [directory]. */
    fun child(directory: File, name: String): File = File(directory, name)
}
