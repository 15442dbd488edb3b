package it.bradatix.buddyfit.navigation.workouts.workout.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import it.bradatix.buddyfit.managers.prefs.Preferences
import it.bradatix.buddyfit.models.newModels.BuddyfitClass
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.Stack
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

object WorkoutDownloadUtil {
    private const val DOWNLOAD_FOLDER = "/downloadedReplay/"
    private const val TMP_FOLDER = "/tmpDownloadedReplay/"
    /**
     * 7 days × 24 h × 60 min × 60 s × 1000 ms = 604800000.
     */
    const val SEVEN_DAYS_IN_MILLIS = 604800000
    private var executor: ExecutorService? = null
    private var downloadRunning = false
    @Volatile
    private var currentDownloadCancel: AtomicBoolean? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private lateinit var preferences: Preferences
    private lateinit var tmpWorkoutFolderPath: String
    private lateinit var workoutFolderPath: String
    /**
     * A stack, so pop() takes the most recently added workout first, not the oldest.
     */
    private val downloadQueue: Stack<Pair<BuddyfitClass, String>> = Stack()

    val isDownloading = MutableLiveData(false)
    val downloadProgress: MutableLiveData<Int?> = MutableLiveData(null)
    val currentWorkoutDownloading: MutableLiveData<String?> = MutableLiveData(null)

    /**
     * Initialize the object.
     * @param context application context.
     */
    fun init(context: Context) {
        // Must run before any other call, since the paths and preferences are lateinit.
        preferences = Preferences(context, "prefs")
        tmpWorkoutFolderPath = context.filesDir.absolutePath + TMP_FOLDER
        workoutFolderPath = context.filesDir.absolutePath + DOWNLOAD_FOLDER

        // Any file left in the tmp folder is from a download that never finished, so it is removed
        // at start.
        clearTmpDownloadFolder()
        deleteWorkoutsExpired()
    }

    /**
     * Add the workout to the download queue.
     * If the download is complete the user will have 7 days to access the workout, then it will be deleted.
     * @param buddyfitClass workout to download.
     * @param downloadUrl workout url for download.
     */
    fun addWorkoutToDownloadQueue(buddyfitClass: BuddyfitClass?, downloadUrl: String?) {
        if (buddyfitClass == null || downloadUrl == null) {
            println("Missing data for workout download")
        } else if (isWorkoutInQueueOrDownloading(buddyfitClass._id)) {
            println("Workout already added to queue or downloading")
        } else {
            downloadQueue.push(Pair(buddyfitClass, downloadUrl))
            dequeue()
        }
    }

    /**
     * Check if the download is still downloading or has a place in the queue.
     * @param idWorkout id of the workout to check.
     */
    fun isWorkoutInQueueOrDownloading(idWorkout: String?): Boolean {
        // A null id counts as already queued, so it can never be added.
        if (idWorkout == null) return true
        if (currentWorkoutDownloading.value == idWorkout) return true
        var isInQueue = false
        downloadQueue.forEach {
            if (it.first._id == idWorkout) {
                isInQueue = true
                return@forEach
            }
        }
        return isInQueue
    }

    /**
     * Removes the workout from the download queue.
     * @param idWorkout id of the workout to remove.
     */
    fun removeWorkoutFromDownloadQueue(idWorkout: String?) {
        if (idWorkout == null) return
        // l'utente  ha annullato il download del workout che si stava scaricando
        if (currentWorkoutDownloading.value == idWorkout) {
            if (currentDownloadCancel?.getAndSet(true) == false) terminateDownloadAndDequeue()
        }
        // l'utente ha annullato il download di un workout in coda
        else {
            downloadQueue.forEachIndexed { index, pair ->
                if (pair.first._id == idWorkout) {
                    // Return right after removing, so iteration does not go on over the changed
                    // stack.
                    downloadQueue.removeAt(index)
                    return
                }
            }
        }
    }


    /**
     * Starts the download of a workout from the queue, if any.
     * The folder downloadFolder is used to contain all the downloads.
     * The folder tmpDownloadFolder is used to contain the temporary files.
     * When a download is complete, it is saved in downloadFolder.
     */
    @Synchronized
    private fun dequeue() {
        // la coda é vuota
        if (downloadQueue.empty()) {
            // An empty queue shuts the worker thread down; the next download makes a new one.
            executor?.shutdownNow()
            executor = null
            return
        }

        // un workout é gia in download
        if (downloadRunning) {
            println("Executor is busy...")
            return
        }

        // recupero il workout da scaricare
        val workoutToDownload = downloadQueue.pop()
        val buddyfitClass = workoutToDownload.first
        val downloadUrl = workoutToDownload.second
        // A class with no id is popped and dropped without being downloaded.
        val idWorkout = buddyfitClass._id ?: return

        // creo l'executor
        if (executor == null) executor = Executors.newSingleThreadExecutor()
        val cancelled = AtomicBoolean(false)
        currentDownloadCancel = cancelled
        downloadRunning = true

        try {
            executor?.execute {
                // This runs off the main thread, so the LiveData is updated with postValue.
                currentWorkoutDownloading.postValue(idWorkout)
                isDownloading.postValue(true)

                var onError = false
                var outputStream: OutputStream? = null
                var inputStream: InputStream? = null
                var tmpWorkoutFile: File? = null
                var urlConnection: HttpURLConnection? = null

                // aggiorno l'interfaccia grafica al termine del download
                val endDownload = Runnable {
                    if (onError) deleteWorkoutDataAndFile(idWorkout, tmpWorkoutFile)
                    else {
                        tmpWorkoutFile?.let {
                            val destinationFile = File(workoutFolderPath, it.name)
                            destinationFile.parentFile?.mkdirs()
                            // The file is moved out of tmp only on success, so the download folder
                            // never holds a partial file.
                            it.renameTo(destinationFile)
                        }
                        saveWorkoutData(buddyfitClass)
                    }
                }

                try {
                    // eseguo la connessione
                    val url = URL(downloadUrl)
                    urlConnection = (url.openConnection() as HttpURLConnection)
                    // errore connessione
                    if (urlConnection.responseCode != HttpURLConnection.HTTP_OK) {
                        onError = true
                        // The finally block still runs, so the state is reset and the next workout
                        // starts.
                        return@execute
                    }

                    // inizio il download
                    val fileLength = urlConnection.contentLength
                    inputStream = urlConnection.inputStream
                    // The extension is the text after the last dot of the URL, e.g. ".../a.mp4"
                    // gives "mp4".
                    val fileExtension = downloadUrl.substring(downloadUrl.lastIndexOf(".") + 1)
                    // The name is "workout_<id>_<millis>.<ext>". The expiry code splits it on "_",
                    // so it expects no "_" inside the id.
                    val workoutFilePath =
                        "workout_" + idWorkout + "_" + System.currentTimeMillis() + "." + fileExtension
                    val tmpFolder = File(tmpWorkoutFolderPath)
                    if (!tmpFolder.exists()) tmpFolder.mkdirs()
                    tmpWorkoutFile = File(tmpWorkoutFolderPath, workoutFilePath).apply {
                        this.parentFile?.mkdirs()
                        this.createNewFile()
                    }
                    outputStream = FileOutputStream(tmpWorkoutFile) // should override the file

                    val data = ByteArray(4096);
                    var read = 0
                    var downloadedBytes: Long = 0
                    while (!cancelled.get() && inputStream.read(data).also { read = it } != -1) {
                        downloadedBytes += read
                        // contentLength is -1 when unknown, and then no progress is posted until
                        // the final 100. The Long product avoids Int overflow, e.g. 2048 of 4096
                        // bytes gives 2048*100/4096 = 50.
                        if (fileLength > 0) downloadProgress.postValue(((downloadedBytes * 100) / fileLength).toInt())
                        outputStream.write(data, 0, read)
                    }
                    downloadProgress.postValue(100)

                    // chiudo gli stream
                    try {
                        outputStream.close()
                        inputStream.close()
                    } catch (error: Exception) {
                        onError = true
                    }

                } catch (exc: Exception) {
                    onError = true
                    try {
                        outputStream?.close()
                        inputStream?.close()
                    } catch (ex: Exception) {
                        onError = true
                    }
                } finally {
                    urlConnection?.disconnect()
                    val wasCancelled = cancelled.getAndSet(true)
                    if (wasCancelled) onError = true
                    // endDownload runs later on the main thread, so the next download may start
                    // before this one is saved.
                    handler.post(endDownload)
                    if (!wasCancelled) terminateDownloadAndDequeue()
                }
            }
        } catch (error: Exception) {
            // execute can throw (a rejected task). The state is reset and the next workout is
            // tried.
            terminateDownloadAndDequeue()
        }
    }

    /**
     * Reset the download variables and call dequeue again.
     */
    @Synchronized
    private fun terminateDownloadAndDequeue() {
        downloadRunning = false
        isDownloading.postValue(false)
        currentWorkoutDownloading.postValue(null)
        dequeue()
    }

    /**
     * Delete the file and update the shared preferences.
     * @param idWorkout workout to delete.
     */
    fun deleteFile(idWorkout: String?) = deleteWorkoutDataAndFile(idWorkout, getOfflineWorkoutFile(idWorkout))

    /**
     * Returns the asset file for the workout [idWorkout].
     * @param idWorkout id of the workout.
     */
    fun getOfflineWorkoutFile(idWorkout: String?) : File?{
        if (idWorkout == null) return null
        // Returns the first file whose name contains the id anywhere.
        return File(workoutFolderPath)
            .listFiles()
            ?.firstOrNull { assetFile -> assetFile.name.contains(idWorkout) }
    }

    /**
     * Updates the workouts local data adding a new workout.
     * @param buddyfitClass workout to save.
     */
    private fun saveWorkoutData(buddyfitClass: BuddyfitClass) {
        val workoutsData = preferences.getWorkoutsSavedData() ?: WorkoutsSavedData()
        workoutsData.workoutsSaved.add(buddyfitClass)
        preferences.setWorkoutsSavedData(workoutsData)
    }

    /**
     * Updates the workouts local data removing an existing workout and deletes the file.
     * @param idWorkout id of the workout.
     * @param workoutFile file of the workout.
     */
    private fun deleteWorkoutDataAndFile(idWorkout: String?, workoutFile: File?) {
        // update shared preferences
        idWorkout?.let {
            val workoutsData = preferences.getWorkoutsSavedData() ?: WorkoutsSavedData()
            // Only the first entry with this id is removed.
            val index = workoutsData.workoutsSaved.indexOfFirst { it?._id == idWorkout }
            if (index >= 0) workoutsData.workoutsSaved.removeAt(index)
            preferences.setWorkoutsSavedData(workoutsData)
        }
        // delete file
        workoutFile?.delete()
    }

    /**
     * Clears the tmp asset directory.
     */
    private fun clearTmpDownloadFolder() {
        // Only the direct children of the tmp folder are deleted.
        File(tmpWorkoutFolderPath).listFiles()?.forEach { it?.delete() }
    }

    /**
     * Deletes all expired workouts.
     */
    private fun deleteWorkoutsExpired() {
        // itero tutti gli asset
        File(workoutFolderPath).listFiles()?.forEach {
            var idWorkout: String? = null
            // Any name that does not fit the pattern is deleted. Its saved entry is removed too if
            // the id part was read.
            try {

                val params = it.name.split("_")
                idWorkout = params[1]
                // The timestamp is the text between the second "_" and the last ".", e.g.
                // "1000.mp4" gives 1000.
                val timestamp = params[2].substring(0, params[2].lastIndexOf(".")).toLong()

                // cancello l'asset e i dati del workout se sono passati 7 giorni
                if (Date().time - timestamp > SEVEN_DAYS_IN_MILLIS) deleteWorkoutDataAndFile(idWorkout, it)

            } catch (exc: Exception) {
                // qualcosa é andato storto con il nome del file, lo cancello
                deleteWorkoutDataAndFile(idWorkout, it)
            }
        }
    }

    /**
     * Recupera la data di scadenza del workout.
     * @param idWorkout id del workout.
     * @return la data di scadenza del workout o null se il workout non é scaricato.
     */
    fun getWorkoutExpirationDate(idWorkout: String?): Date? {
        if (idWorkout == null) return null
        val workoutFile = File(workoutFolderPath)
            .listFiles()
            ?.firstOrNull {
                // Names with fewer than two "_"-separated parts are skipped.
                try { it.name.split("_")[1] == idWorkout } catch (exc: Exception) { false }
            } ?: return null
        try {
            val timePart = workoutFile.name.split("_")[2]
            val timestamp = timePart
                .substring(0, timePart.lastIndexOf("."))
            // Expiry is the download time plus seven days, e.g. 1000 gives 604801000.
            return Date(timestamp.toLong() + SEVEN_DAYS_IN_MILLIS)
        } catch (exc: Exception) {
            return null
        }
    }

    /**
     * Cerca tra gli workout da db locale se é stato scaricato.
     * @param idWorkout id del workout da controllare.
     * @return true se é presente, falso altrimenti
     */
    fun isWorkoutDownloaded(idWorkout: String?): Boolean {
        val workoutsSaved = preferences.getWorkoutsSavedData() ?: WorkoutsSavedData()
        // This checks the saved preferences record, not whether the file exists.
        return workoutsSaved.workoutsSaved.firstOrNull { it?._id == idWorkout } != null
    }

    /**
     * Path del file dell'workout.
     */
    fun workoutFilePath(idWorkout: String?): String? {
        if (idWorkout == null) return null
        return File(workoutFolderPath)
            .listFiles()?.firstOrNull { it.name.contains(idWorkout) }?.absolutePath
    }

    /**
     * Count the number of downloads in the download area.
     */
    fun workoutsDownloadedCount(): Int = File(workoutFolderPath).listFiles()?.size ?: 0
}
