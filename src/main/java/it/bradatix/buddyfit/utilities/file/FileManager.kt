package it.bradatix.buddyfit.utilities.file

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

object FileManager {
    /**
     * Fixed name: every call overwrites the previous copy, so a returned file stays valid only
     * until the next call.
     */
    private const val TEMP_FILE_NAME = "cacheFileAppeal.srl"

    /**
     * Salva il contenuto del file rappresentato da URI in un file temporaneo nella cache dell'app.
     *
     * @param uri L'URI del documento da copiare
     * @param context Contesto originale da cui fare il parsing
     * @return File contenente i dati del documento in URI
     */
    fun saveUriToTempFile(uri: Uri, context: Context): File {
        // May be null; the loop then exits at once and an empty file is returned.
        val inputStream: InputStream? = context.contentResolver?.openInputStream(uri)

        inputStream.use { input ->
            val file = File(context.cacheDir, TEMP_FILE_NAME)
            FileOutputStream(file).use { output ->
                val buffer = ByteArray(4096)
                while (true) {
                    // Senza stream di input non c'è nulla da copiare
                    val read = input?.read(buffer) ?: break
                    if (read == -1) {
                        // A read of -1 marks end of stream.
                        output.flush()
                        break
                    }
                    output.write(buffer, 0, read)
                }
            }
            // Returning from inside use still closes the input stream.
            return file
        }
    }

    /**
     * Estrai il mime type (MIME = Multipurpose Internet Mail Extensions)
     * IE: image/jpeg
     *
     * @param uri Uri del file da analizzare
     * @param context Contesto da cui richiamare la funzione
     *
     * @return La versione stringa del MimeType
     */
    fun getMimeType(uri: Uri, context: Context): String? {
        val contentResolver = context.contentResolver
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> contentResolver.getType(uri)
            else -> {
                // Non-content URIs are guessed from the extension, e.g. "photo.JPG" gives "jpg"
                // and then "image/jpeg".
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
            }
        }
    }
}
