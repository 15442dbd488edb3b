package it.bradatix.buddyfit.navigation.running.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Looper
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng
import dagger.hilt.android.AndroidEntryPoint
import it.bradatix.buddyfit.R
import it.bradatix.buddyfit.models.running.Route
import it.bradatix.buddyfit.navigation.running.RunningUtil
import it.bradatix.buddyfit.utilities.location.LocationUtility
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Servizio usato per recuperare le informazioni sulla posizione ed eseguire i vari aggiornamenti (localizzazione, durata corsa, distanza)
 */
@AndroidEntryPoint(LifecycleService::class)
class RunningService : Hilt_RunningService() {

    /**
     * FLAG_IMMUTABLE exists only from API 23. On newer releases a PendingIntent must declare its
     * mutability.
     */
    private val intentFlag = if (Build.VERSION.SDK_INT >= 23)  PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

    companion object {
        // LiveData access from other classes
        // All MutableLiveData in companion object
        var route = MutableLiveData<Route>()
        /**
         * These are shared by every instance and readable without binding to the service.
         */
        var timeRunInMillis = MutableLiveData<Long>()
        var distanceInMeters = MutableLiveData<Double>()
        var currentLocation = MutableLiveData<Location>()
        var isStarted = MutableLiveData<Boolean>()
        var isRunning = MutableLiveData<Boolean>()
        var isStopped = MutableLiveData<Boolean>()
    }

    /**
     * This ticks once per second and drives the notification text, so the notification is not
     * rebuilt on every 200 ms tick.
     */
    private val timeRunInSeconds = MutableLiveData<Long>()

    // Info riguardanti il tempo di esecuzione della corsa (da quando viene fatto partire a quando viene messo in pausa)
    private var lapTime = 0L // Tempo di una corsa
    private var lastSecondTimestamp = 0L // Ultimo secondo intero registrato, in millisecondi
    private var timeRun = 0L // Corsa totale
    private var timeStarted = 0L // Quando viene premuto il tasto START

    @Inject
    lateinit var baseNotificationBuilder: NotificationCompat.Builder

    private lateinit var currentNotificationBuilder: NotificationCompat.Builder

    @Inject
    lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Definizione di una richiesta di localizzazione
     */
    private val locationRequest = LocationRequest.create().apply {
        interval = 5000 // 5 second between updates
        fastestInterval = 2000 // 2 seconds
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            // While running, fixes go into the route. Otherwise only the newest fix is published
            // as the current location.
            if (isRunning.value == true) {
                result?.locations?.let { locations ->
                    for (location in locations) { // hanno normalmente una sola posizione
                        addPositionToSegment(location)
                    }
                }
            }
            else {
                result?.locations?.let { locations -> currentLocation.postValue(locations.last()) }
            }
        }
    }

    /**
     * Funzione che viene eseguita quando viene creato il servizio per la prima volta
     */
    override fun onCreate() {
        super.onCreate()
        resetAllValues()
        // This is the same instance as the injected builder, not a copy.
        currentNotificationBuilder = baseNotificationBuilder

        startUpdateLocation() // Avvio una richiesta di localizzazione

        // The pause/resume action is only shown between the start of a run and its stop.
        isRunning.observe(this as LifecycleOwner) {
            if (isStarted.value == true && isStopped.value == false) {
                updateRunningNotification(isRunning = it)
            }
        }
    }

    /**
     * Funzione che viene eseguita quando l'applicazione viene cancellata del "Overview" Tasks window
     * @param rootIntent Intent per cui è stata cancellata l'applicazione
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        // Swiping the app away from recent tasks ends the run and the service.
        stop()
    }

    /**
     * Reset di tutti i valori delle variabili MutableLiveData
     */
    private fun resetAllValues() {
        // Reset delle variabili che tengono traccia del tempo
        lapTime = 0L  // Tempo da ultima pausa a nuova partenza
        timeRun = 0L // Tempo totale della corsa
        timeStarted = 0L // Tempo in cui si richiede la partenza

        // Setto tutto a falso
        isRunning.postValue(false); isStarted.postValue(false); isStopped.postValue(false)

        // The companion LiveData are static and outlive a service instance, so each new service
        // starts a run from empty values.
        route.postValue(Route())
        timeRunInMillis.postValue(0L)
        timeRunInSeconds.postValue(0L)
        distanceInMeters.postValue(0.0)
    }

    /**
     * Funzione per avviare il timer della corsa
     */
    private fun startTimer() {
        // Each start or resume opens a new segment, so the gap walked while paused is never added
        // to the distance.
        addEmptySegment()
        timeStarted = System.currentTimeMillis()

        // Coroutine perchè passano secondi e il time effettivo non può essere aggiornato in tempo reale essendo sincrono

        CoroutineScope(Dispatchers.Main).launch {
            while (isRunning.value == true) {
                // Tempo della corsa
                lapTime = System.currentTimeMillis() - timeStarted
                timeRunInMillis.postValue(timeRun + lapTime) // Aggiorna i postValue() e avisa
                // postValue applies on the main looper later, so value here may be the one posted
                // on an earlier tick. The mark moves by 1000 ms per crossing, so at 2350 ms with
                // the mark at 2000 the seconds go up by one and the mark becomes 3000.
                if (timeRunInMillis.value!! >= lastSecondTimestamp + 1000L) {
                    timeRunInSeconds.postValue(timeRunInSeconds.value!! + 1)
                    lastSecondTimestamp += 1000L
                }

                // A 200 ms tick keeps the millisecond value at most 200 ms behind.
                delay(200L)
            }
            // This runs once the loop sees isRunning false. Laps add up, so a 30000 ms lap, a
            // pause, then a 12000 ms lap shows 42000 ms in total.
            timeRun += lapTime // Salva il tempo trascorso
        }
    }

    /**
     * Funzione per avviare l'aggiornamento della posizione dell'utente
     */
    @SuppressLint("MissingPermission")
    private fun startUpdateLocation() {
        if (LocationUtility.hasLocationPermission(this)) {
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        }
    }

    /**
     * Funzione per interrompere l'aggionrameno della posizione dell'utente
     */
    private fun stopUpdateLocation() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Funzione usata per aggiungere una nuova posizione ad ultimo segmento utilizzato per percorrere il percorso della corsa
     * @param location Informazioni in LatLng sulla posizione attuale dell'utente
     */
    private fun addPositionToSegment(location: Location?) {
        location?.let {
            val pos = LatLng(location.latitude, location.longitude)
            route.value?.let { routePositions ->
                routePositions.segments.lastOrNull()?.let {
                    it.locations?.let { routeLocations ->
                        routeLocations.add(pos) // Aggiungo alla lista l'ultima posizione fornita
                        route.postValue(routePositions) // Notifica di aggiornamento
                        // The first point of a segment has no predecessor and adds no distance.
                        if (routeLocations.size > 1) {
                            // Calcolo la distanza da ultima posizione precedente
                            val lastLocation = routeLocations[routeLocations.size - 1]
                            val lastPreviousLocation = routeLocations[routeLocations.size - 2]
                            val distance = RunningUtil.calculateDistanceBetweenLocations(lastPreviousLocation, lastLocation)
                            // If distanceInMeters holds null, the new distance is dropped.
                            distanceInMeters.value?.let { distanceInMeters.value = it + distance } // Nuova distanza
                        }
                    }
                }
            }
        }
    }

    /**
     * Funzione per aggiungere un segmento vuoto al percorso
     */
    private fun addEmptySegment() {
        route.value?.let {
            it.segments.add(Route.Segment())
            route.postValue(it)
        }
    }

    /**
     * Funzione per iniziare un richiamo al servizio
     * @param intent Intento inviato al richiamare il servizio
     * @param flags Parametro inutilizzato
     * @param startId Parametro inutilizzato
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {

                "ACTION_START_SERVICE" -> startForegroundService()
                "ACTION_STOP_SERVICE" -> stop()
                "ACTION_START_RESUME_RUNNING_SERVICE" -> startResume()
                "ACTION_PAUSE_RUNNING_SERVICE" -> pause()
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Funzione per far iniziare o riprendere una corsa
     */
    private fun startResume() {
        isStarted.postValue(true)
        isRunning.postValue(true)

        startTimer()
    }

    /**
     * Funzione per mettere in pausa la corsa
     */
    private fun pause() {
        isRunning.postValue(false)
        route.value?.let {
             it.segments.lastOrNull()?.let {
                 it.stopSegment() // Stoppo il segmento
             }
        }
    }

    /**
     * Funzione per terminare la corsa
     */
    private fun stop() {
        // This is posted before the notification is removed, so observers skip further updates.
        isStopped.postValue(true)
        isRunning.postValue(false) // Ends the timer loop

        stopUpdateLocation() // Stop location updates

        // Rimuovo la notifica e cancello l'istanza del servizio
        stopForeground(true)
        stopSelf()
    }

    /**
     * Funzione invocata per avviare il nuovo servizio che viene eseguito sullo stesso thread dell'interfaccia utente
     */
    private fun startForegroundService() {
        val notificationManager= getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Notification channels exist only from API 26.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager)
        }

        // Id 1 is reused by every notify call, so updates replace the foreground notification
        // instead of adding new ones.
        startForeground(
            1,
            baseNotificationBuilder.build()
        )

        timeRunInSeconds.observe(this as LifecycleOwner) {
            // After stop, nothing is re-posted, so the notification removed by stopForeground
            // stays gone.
            if (isStopped.value == true) return@observe

            if (isStarted.value == true) {
                // Seconds to milliseconds: 75 becomes 75000.
                val duration = RunningUtil.getFormattedTime(it * 1000)
                val distance = RunningUtil.getFormattedDistance(distanceInMeters.value)
                currentNotificationBuilder.setContentText("$duration - Km: $distance")
            } else {
                val notificationText = resources.getString(R.string.running_home_item_button)
                currentNotificationBuilder.setContentText(notificationText)
                // Before a run starts, the pause/resume action is removed.
                currentNotificationBuilder.clearActions()
            }


            notificationManager.notify(1, currentNotificationBuilder.build()) // Update notification
        }
    }

    /**
     * Funzione per aggiornare la notifica dell'applicazione
     * @param isRunning Flag che permette di distinguere se la corsa è in esecuzione o no
     */
    private fun updateRunningNotification(isRunning: Boolean) {
        val notificationActionText = if(isRunning) getString(R.string.running_notification_action_pause) else getString(R.string.running_notification_action_resume)
        val pendingIntent = if (isRunning) {
            val pauseIntent = Intent(this, RunningService::class.java).apply {
                action = "ACTION_PAUSE_RUNNING_SERVICE"
            }
            // Both intents use request code 1 but differ by action, so each gets its own
            // PendingIntent.
            PendingIntent.getService(this, 1, pauseIntent, intentFlag)
        } else {
            val resumeIntent = Intent(this, RunningService::class.java).apply {
                action = "ACTION_START_RESUME_RUNNING_SERVICE"
            }
            PendingIntent.getService(this, 1, resumeIntent, intentFlag)
        }

        val notificationIcon = if (isRunning) R.drawable.ic_pause else R.drawable.ic_play
        val currentNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Svuoto le azioni correnti della notifica tramite reflection
        val field = currentNotificationBuilder.javaClass.getDeclaredField("mActions")
        field.isAccessible = true
        field.set(currentNotificationBuilder, ArrayList<NotificationCompat.Action>())
        // addAction returns the same builder, and onCreate made currentNotificationBuilder the
        // same object as baseNotificationBuilder, so both names keep pointing at one builder.
        currentNotificationBuilder = baseNotificationBuilder.addAction(notificationIcon, notificationActionText, pendingIntent)
        currentNotificationManager.notify(1, currentNotificationBuilder.build())
    }

    /**
     * Funzione per creare un canale di notifica con cui aggiornare le notifiche
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(notificationManager: NotificationManager) {
        val channel = NotificationChannel(
            "running_channel",
            "Running",
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)
    }
}
