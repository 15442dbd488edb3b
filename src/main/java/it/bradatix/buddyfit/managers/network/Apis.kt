package it.bradatix.buddyfit.managers.network

import io.reactivex.schedulers.Schedulers
import it.bradatix.buddyfit.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit client for the whole backend, with one service per API. The base URL is the
 * BuildConfig setting, unless the system property "buddyfit.api.url" overrides it (tests and the
 * start command point it at the local backend stand-in). It must end with "/".
 */
class Apis {

    private val baseUrl: String = System.getProperty("buddyfit.api.url") ?: BuildConfig.API_URL

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().build())
        .addConverterFactory(GsonConverterFactory.create())
        // Observables subscribe on io unless the caller chooses its own scheduler with subscribeOn.
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .build()

    val auth: AuthApi = retrofit.create(AuthApi::class.java)
    val core: CoreApi = retrofit.create(CoreApi::class.java)
    val users: UsersApi = retrofit.create(UsersApi::class.java)
    val newUsers: NewUsersApi = retrofit.create(NewUsersApi::class.java)
    val media: MediaApi = retrofit.create(MediaApi::class.java)
    val userClass: UserClassApi = retrofit.create(UserClassApi::class.java)
    val trainers: TrainersApi = retrofit.create(TrainersApi::class.java)
    val explore: ExploreApi = retrofit.create(ExploreApi::class.java)
    val newExplore: NewExploreApi = retrofit.create(NewExploreApi::class.java)
    val forYou: ForYouApi = retrofit.create(ForYouApi::class.java)
    val newSubscription: NewSubscriptionApi = retrofit.create(NewSubscriptionApi::class.java)
    val subscriptionApi: SubscriptionApi = retrofit.create(SubscriptionApi::class.java)
    val level: LevelApi = retrofit.create(LevelApi::class.java)
    val program: ProgramApi = retrofit.create(ProgramApi::class.java)
    val mindfulness: MindfulnessApi = retrofit.create(MindfulnessApi::class.java)
    val runningApi: RunningApi = retrofit.create(RunningApi::class.java)
    val tracking: TrackingApi = retrofit.create(TrackingApi::class.java)
    val `public`: PublicApi = retrofit.create(PublicApi::class.java)
}
