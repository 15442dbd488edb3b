/*
 * Builds and owns the preferences store, the network Apis, the keychain and one instance of each
 * feature repository, passing itself to every feature constructor. Property initializers run
 * before the init block, so preferences, apis and keychain already exist when the features are
 * built. auth is created first because the other repositories read repository.auth in their own
 * initializers.
 */
package it.bradatix.buddyfit.managers.repositories

import android.content.Context
import it.bradatix.buddyfit.managers.network.Apis
import it.bradatix.buddyfit.managers.prefs.Keychain
import it.bradatix.buddyfit.managers.prefs.Preferences
import it.bradatix.buddyfit.managers.repositories.userClass.UserClassRepository

class Repository constructor(context: Context) {
    var preferences: Preferences = Preferences(context, "prefs")
    val apis: Apis = Apis()
    val keychain: Keychain = Keychain(context)

    /**
     * lateinit allows these fields to be set in init, after this object can be passed around.
     * Reading one before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var auth: AuthRepository
    lateinit var user: UserRepository
    lateinit var core: CoreRepository
    lateinit var userClass: UserClassRepository
    lateinit var trainer: TrainerRepository
    lateinit var explore: ExploreRepository
    lateinit var newExplore: NewExploreRepository
    lateinit var forYou: ForYouRepository
    lateinit var subscription: SubscriptionRepository
    lateinit var level: LevelRepository
    lateinit var program: ProgramRepository
    lateinit var mindfulness: MindfulnessRepository
    lateinit var running: RunningRepository
    lateinit var tracking: TrackingRepository
    lateinit var `public`: PublicRepository

    init {
        // This line must stay first. If a repository that reads auth were built before it, that
        // read would throw.
        auth = AuthRepository(this)
        user = UserRepository(this)
        core = CoreRepository(this)
        userClass = UserClassRepository(this)
        trainer = TrainerRepository(this)
        explore = ExploreRepository(this)
        newExplore = NewExploreRepository(this)
        forYou = ForYouRepository(this)
        subscription = SubscriptionRepository(this)
        level = LevelRepository(this)
        program = ProgramRepository(this)
        mindfulness = MindfulnessRepository(this)
        running = RunningRepository(this)
        tracking = TrackingRepository(this)
        `public` = PublicRepository(this)
    }
}
