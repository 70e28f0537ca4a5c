/*
 * Unpacks .pdz zip archives into a work directory and reports the extracted file paths, passing
 * .pd3 and other files through untouched. convertPDZtoPD3 walks the input paths in order and hands
 * each to unzipPDZFile. It merges the per-file logs and paths into one Result, stopping at the
 * first file whose result is not NoError. Every outcome carries its logs and a description drawn
 * from them through Log.pickMainLog, and failures report an empty path list.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.Logging
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class FileConverter {

    /**
     * Ids start at 30200, so IOError is 30203.
     */
    enum class ErrorCode(val id: Int) {
        NoError(BaseID + 0),
        FileNotFound(BaseID + 1),
        UnexpectedFileFormat(BaseID + 2),
        IOError(BaseID + 3),
    }

    data class Result(
        val filePaths: List<String>,
        val errorCode: ErrorCode,
        val logs: List<Log>,
        val errorDescription: String?,
    )

    companion object {
        private const val BaseID = 30200

        /**
         * Exposes the private base id 30200 to code outside the companion.
         */
        val baseID : Int
            get() = BaseID

        /**
         * Swallows IOException from close and accepts null, so cleanup in a finally block cannot
         * throw over the result already chosen.
         */
        private fun closeQuietly(closeable: Closeable?) {
            try {
                closeable?.close()
            } catch (e: IOException) {
            }
        }

        /**
         * Checks run in a fixed order: missing file, .pd3, any other non-.pdz extension, target
         * directory, then extraction. Extension tests ignore case, so a.PDZ is unpacked. A file
         * with no dot has an empty extension and is passed through with a warning.
         */
        @Throws(Exception::class)
        private fun unzipPDZFile(pdzFile: File, workPath: String, logCause: String) : Result {
            val targetDirPath = File(workPath)
            val logs = ArrayList<Log>()
            val filePaths = ArrayList<String>()

            if (!pdzFile.exists()) {
                val badLog = Logging.makeLocalLog(
                    Log.Level.Error,
                    "File not found: ${pdzFile.path}",
                    ErrorCode.FileNotFound.id,
                    logCause,
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine(),
                )
                logs.add(badLog)
                return Result(
                    filePaths = listOf(),
                    errorCode = ErrorCode.FileNotFound,
                    logs = logs,
                    errorDescription = Log.pickMainLog(logs)?.errorDescription
                )
            }

            // A .pd3 file needs no conversion, so its own path is returned with NoError and only a
            // Notice log.
            if (pdzFile.extension.equals("pd3", ignoreCase = true)) {
                val log = Logging.makeLocalLog(
                    Log.Level.Notice,
                    "Do not convert: ${pdzFile.path}",
                    ErrorCode.FileNotFound.id,
                    logCause,
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine(),
                )
                logs.add(log)
                return Result(
                    filePaths = listOf(pdzFile.path),
                    errorCode = ErrorCode.NoError,
                    logs = logs,
                    errorDescription = Log.pickMainLog(logs)?.errorDescription
                )
            }

            // Non-pdz files are also returned unchanged with NoError. Only the Warning log tells
            // the caller they were skipped.
            if (!pdzFile.extension.equals("pdz", ignoreCase = true)) {
                val log = Logging.makeLocalLog(
                    Log.Level.Warning,
                    "Not a pdz file: ${pdzFile.path}",
                    ErrorCode.FileNotFound.id,
                    logCause,
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine(),
                )
                logs.add(log)
                return Result(
                    filePaths = listOf(pdzFile.path),
                    errorCode = ErrorCode.NoError,
                    logs = logs,
                    errorDescription = Log.pickMainLog(logs)?.errorDescription
                )
            }

            try {
                // 建立目标目录，如果不存在。
                if (!targetDirPath.exists() && !targetDirPath.mkdirs()) {
                    val log = Logging.makeLocalLog(
                        Log.Level.Error,
                        "Fail to make dir: ${targetDirPath.path}",
                        ErrorCode.FileNotFound.id,
                        logCause,
                        Logging.getCurrentFileName(),
                        Logging.getCurrentLine(),
                    )
                    logs.add(log)
                    return Result(
                        filePaths = listOf(),
                        errorCode = ErrorCode.IOError,
                        logs = logs,
                        errorDescription = Log.pickMainLog(logs)?.errorDescription
                    )
                }
            }catch(e : SecurityException) {
                val log = Logging.makeLocalLog(
                    Log.Level.Error,
                    "Fail to make dir: ${targetDirPath.path} : ${e.message}",
                    ErrorCode.FileNotFound.id,
                    logCause,
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine(),
                )
                logs.add(log)
                return Result(
                    filePaths = listOf(),
                    errorCode = ErrorCode.IOError,
                    logs = logs,
                    errorDescription = Log.pickMainLog(logs)?.errorDescription
                )
            }

            var zipInputStream: ZipInputStream? = null
            // Declared outside the loop so the finally block can close the stream of an entry
            // interrupted mid-copy.
            var bufferedOutputStream: BufferedOutputStream? = null
            try {
                val fileInputStream = FileInputStream(pdzFile)
                val bufferedInputStream = BufferedInputStream(fileInputStream)
                zipInputStream = ZipInputStream(bufferedInputStream)
                var entry: ZipEntry?
                while (zipInputStream.nextEntry.also { entry = it } != null) {
                    // Each entry's canonical path must lie inside the work directory. The
                    // separator is appended so that, with workPath /w, an entry resolving to /wx/a
                    // is refused, and an entry ../x resolving to /x also throws. This Exception is
                    // not an IOException, so it escapes the catch below and leaves the method. The
                    // finally block closes the streams, and entries already written stay on disk.
                    val currentDirCanonicalPath = targetDirPath.getCanonicalPath()
                    val destFileCanonicalPath = File(workPath, entry!!.name).canonicalPath
                    if (!destFileCanonicalPath.startsWith(currentDirCanonicalPath + File.separator)) {
                        throw Exception(
                            String.format(
                                "Found Zip Path Traversal Vulnerability with %s",
                                destFileCanonicalPath
                            )
                        )
                    }
                    val filename = workPath + "/" + entry!!.name
                    // Directory entries only create folders and are not added to filePaths.
                    if (entry!!.isDirectory) {
                        File(filename).mkdirs()
                        continue
                    }
                    // Parent folders are made first because an archive may list a file before its
                    // directory entry, or without one.
                    File(filename).parentFile?.mkdirs()
                    val fileOutputStream = FileOutputStream(filename)
                    bufferedOutputStream = BufferedOutputStream(fileOutputStream)
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry's bytes.
                    while (true) {
                        val c = zipInputStream.read()
                        if (c == -1) {
                            break
                        }
                        bufferedOutputStream.write(c)
                    }
                    zipInputStream.closeEntry()
                    bufferedOutputStream.close()
                    filePaths.add(filename)
                }
                zipInputStream.close()
            } catch (e: IOException) {
                val log = Logging.makeLocalLog(
                    Log.Level.Error,
                    "IOError : ${e.message}",
                    ErrorCode.FileNotFound.id,
                    logCause,
                    Logging.getCurrentFileName(),
                    Logging.getCurrentLine(),
                )
                logs.add(log)
                return Result(
                    filePaths = listOf(),
                    errorCode = ErrorCode.IOError,
                    logs = logs,
                    errorDescription = Log.pickMainLog(logs)?.errorDescription
                )
            } finally {
                closeQuietly(bufferedOutputStream)
                closeQuietly(zipInputStream)
            }

            return Result(
                filePaths = filePaths,
                errorCode = ErrorCode.NoError,
                logs = logs,
                errorDescription = Log.pickMainLog(logs)?.errorDescription
            )
        }

        /**
         * Each input's logs are appended before its result is checked, so a failing file's logs
         * are returned too. An empty list yields NoError with no paths. For a.pdz then b.txt, the
         * paths are a.pdz's extracted files followed by b.txt itself.
         */
        @Suppress("unused")
        @Throws(Exception::class)
        fun convertPDZtoPD3(pdzFilePaths: List<String>, workPath: String) : Result {
            val filePaths = ArrayList<String>()
            val logs = ArrayList<Log>()
            for (pdzPath in pdzFilePaths) {
                val pdzFile = File(pdzPath)
                // The method name is captured on each pass and becomes the logCause of every log
                // unzipPDZFile makes.
                val func = Logging.getCurrentMethodName()
                val result = unzipPDZFile(pdzFile, workPath, func)
                logs.addAll(result.logs)
                if (result.errorCode != ErrorCode.NoError) {
                    return Result(
                        filePaths = ArrayList(),
                        errorCode = result.errorCode,
                        logs = logs,
                        errorDescription = Log.pickMainLog(logs)?.errorDescription
                    )
                }
                filePaths.addAll(result.filePaths)
            }
            return Result(
                filePaths = filePaths,
                errorCode = ErrorCode.NoError,
                logs = logs,
                errorDescription = Log.pickMainLog(logs)?.errorDescription
            )
        }
    }
}
