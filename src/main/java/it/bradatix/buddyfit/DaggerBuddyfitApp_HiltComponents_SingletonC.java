/*
 * Builds and wires the app's object graph as a tree of nested components: one application-wide
 * root, a retained component under it, and activity, fragment, view, view-with-fragment,
 * view-model and service components below those. Each child is made through a builder that
 * receives its ancestor components plus one required Android object, null-checked before build.
 * Objects come from SwitchingProvider classes that map an integer id to a factory method;
 * providers wrapped in DoubleCheck create their object once per owning component and reuse it,
 * while unwrapped ones build a new object on every get(). Injection methods push the shared
 * Repository and SubscriptionFacade into activities and bottom sheets, and service-level location,
 * notification and media-player objects into two services, while view models are found by
 * class-name key in a map.
 */
package it.bradatix.buddyfit;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import it.bradatix.buddyfit.home.forYou.ForYouFragment;
import it.bradatix.buddyfit.home.forYou.ForYouViewModel;
import it.bradatix.buddyfit.home.forYou.ForYouViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.home.forYou.campaigns.CampaignsBottomSheet;
import it.bradatix.buddyfit.home.forYou.campaigns.CampaignsBottomSheet_MembersInjector;
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.OnboardingWorkoutsFragment;
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.OnboardingWorkoutsLoadingFragment;
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.OnboardingWorkoutsViewModel;
import it.bradatix.buddyfit.home.forYou.onboardingWorkouts.OnboardingWorkoutsViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.home.forYou.sharing.GoalSharingFragment;
import it.bradatix.buddyfit.home.newExplore.NewExploreFragment;
import it.bradatix.buddyfit.home.newExplore.NewExploreViewModel;
import it.bradatix.buddyfit.home.newExplore.NewExploreViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.home.newExplore.search.SearchBottomSheet;
import it.bradatix.buddyfit.home.newExplore.search.SearchViewModel;
import it.bradatix.buddyfit.home.newExplore.search.SearchViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.home.profile.ProfileFragment;
import it.bradatix.buddyfit.home.profile.mood.MoodView;
import it.bradatix.buddyfit.home.profile.mood.calendar.MoodCalendarBottomSheet;
import it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryBottomSheet;
import it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryViewModel;
import it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.managers.repositories.Repository;
import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade;
import it.bradatix.buddyfit.navigation.ReplayWaitingFragment;
import it.bradatix.buddyfit.navigation.arriving.ArrivingFragment;
import it.bradatix.buddyfit.navigation.base.BaseActivity_MembersInjector;
import it.bradatix.buddyfit.navigation.category.CategoryFragment;
import it.bradatix.buddyfit.navigation.category.CategoryViewModel;
import it.bradatix.buddyfit.navigation.category.CategoryViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.link.LinkActivity;
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessFragment;
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel;
import it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.mindfulness.filter.MindfulnessCategoryFilterFragment;
import it.bradatix.buddyfit.navigation.mindfulness.filter.MindfulnessTimeFilterFragment;
import it.bradatix.buddyfit.navigation.mindfulness.guides.MindfulnessFeedbackFragment;
import it.bradatix.buddyfit.navigation.mindfulness.guides.MindfulnessGuideFragment;
import it.bradatix.buddyfit.navigation.mindfulness.guides.MindfulnessPlayerFragment;
import it.bradatix.buddyfit.navigation.mindfulness.guides.MindfulnessSelectTrackTimeFragment;
import it.bradatix.buddyfit.navigation.mindfulness.mood.MoodAnalyzeFragment;
import it.bradatix.buddyfit.navigation.mindfulness.mood.MoodInsertedBottomSheet;
import it.bradatix.buddyfit.navigation.mindfulness.mood.MoodSuggestedGuides;
import it.bradatix.buddyfit.navigation.mindfulness.search.MindfulnessSearchBottomSheet;
import it.bradatix.buddyfit.navigation.mood.MoodBottomSheet;
import it.bradatix.buddyfit.navigation.mood.MoodViewModel;
import it.bradatix.buddyfit.navigation.mood.MoodViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.paywall.AlternativePaywallBottomSheet;
import it.bradatix.buddyfit.navigation.paywall.AlternativePaywallBottomSheet_MembersInjector;
import it.bradatix.buddyfit.navigation.paywall.OldPaywallBottomSheet;
import it.bradatix.buddyfit.navigation.paywall.OldPaywallBottomSheet_MembersInjector;
import it.bradatix.buddyfit.navigation.paywall.PaywallBottomSheet;
import it.bradatix.buddyfit.navigation.paywall.PaywallBottomSheet_MembersInjector;
import it.bradatix.buddyfit.navigation.programs.ProgramsFragment;
import it.bradatix.buddyfit.navigation.programs.ProgramsViewModel;
import it.bradatix.buddyfit.navigation.programs.ProgramsViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.programs.program.ProgramEnrolledFragment;
import it.bradatix.buddyfit.navigation.programs.program.ProgramFragment;
import it.bradatix.buddyfit.navigation.programs.program.ProgramViewModel;
import it.bradatix.buddyfit.navigation.programs.program.ProgramViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.programs.program.bottomSheet.ProgramSettingsBottomSheet;
import it.bradatix.buddyfit.navigation.programs.program.disney.ProgramDisneyFragment;
import it.bradatix.buddyfit.navigation.reminder.ReminderListBottomSheet;
import it.bradatix.buddyfit.navigation.reminder.ReminderListViewModel;
import it.bradatix.buddyfit.navigation.reminder.ReminderListViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.running.onboarding.RunningReminderBottomSheet;
import it.bradatix.buddyfit.navigation.running.service.RunningService;
import it.bradatix.buddyfit.navigation.running.service.RunningService_MembersInjector;
import it.bradatix.buddyfit.navigation.running.sharing.RunningSharingFragment;
import it.bradatix.buddyfit.navigation.settings.SettingsFragment;
import it.bradatix.buddyfit.navigation.settings.language.AppLanguagesBottomSheet;
import it.bradatix.buddyfit.navigation.settings.language.AppLanguagesViewModel;
import it.bradatix.buddyfit.navigation.settings.language.AppLanguagesViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.sharing.ShareFragment;
import it.bradatix.buddyfit.navigation.stories.ReelSharingFragment;
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingActivity;
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingViewModel;
import it.bradatix.buddyfit.navigation.streaming.LiveStreamingViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.streaming.ReplayStreamingActivity;
import it.bradatix.buddyfit.navigation.streaming.ReplayStreamingViewModel;
import it.bradatix.buddyfit.navigation.streaming.ReplayStreamingViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.trainer.TrainerFragment;
import it.bradatix.buddyfit.navigation.trainer.TrainerViewModel;
import it.bradatix.buddyfit.navigation.trainer.TrainerViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.workouts.WorkoutsFragment;
import it.bradatix.buddyfit.navigation.workouts.WorkoutsViewModel;
import it.bradatix.buddyfit.navigation.workouts.WorkoutsViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.workouts.calendar.WorkoutsCalendarFragment;
import it.bradatix.buddyfit.navigation.workouts.calendar.WorkoutsCalendarViewModel;
import it.bradatix.buddyfit.navigation.workouts.calendar.WorkoutsCalendarViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.workouts.search.SearchWorkoutsViewModel;
import it.bradatix.buddyfit.navigation.workouts.search.SearchWorkoutsViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.workouts.search.WorkoutsSearchBottomSheet;
import it.bradatix.buddyfit.navigation.workouts.workout.WorkoutFragment;
import it.bradatix.buddyfit.navigation.workouts.workout.WorkoutViewModel;
import it.bradatix.buddyfit.navigation.workouts.workout.WorkoutViewModel_HiltModules_KeyModule_ProvideFactory;
import it.bradatix.buddyfit.navigation.workouts.workout.setReminder.SetReminderBottomSheet;
import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService;
import it.bradatix.buddyfit.utilities.audioplayer.AudioPlayerService_MembersInjector;
import it.bradatix.buddyfit.utilities.audioplayer.AudioSource;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * Root of the graph: one instance owns the application context module and the two memoized
 * providers that every child component reaches through the singletonC reference it is handed at
 * construction.
 */
public final class DaggerBuddyfitApp_HiltComponents_SingletonC extends BuddyfitApp_HiltComponents.SingletonC {
  /**
   * Source of the Context and Application used by the Repository, the service factories and the
   * view-model factory; it is set once in the constructor and Builder.build refuses to run without
   * it.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Self-reference handed to child builders and to SwitchingProvider, so code in the nested
   * classes can reach this instance's private repository() method and provider fields.
   */
  private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC = this;

  /**
   * Memoized with DoubleCheck, so every view model and every activity injection that calls get()
   * receives the same Repository for the life of this root component; the field is null until
   * initialize runs.
   */
  private Provider<Repository> provideRepositoryProvider;

  /**
   * Also memoized: MainActivity and the four bottom sheets that take a subscription all receive
   * this one SubscriptionFacade instance.
   */
  private Provider<SubscriptionFacade> provideSubscriptionFacadeProvider;

  /**
   * Private, so instances come only from Builder.build, which has already rejected a missing
   * module.
   */
  private DaggerBuddyfitApp_HiltComponents_SingletonC(
      ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
    // Only wraps SwitchingProviders; nothing is built here, so the first Repository is created on
    // the first get() of its provider, not at startup.
    initialize(applicationContextModuleParam);

  }

  /**
   * Each call gives a fresh, empty builder; applicationContextModule must be set on it before
   * build() or the build fails with an IllegalStateException.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Resolves the Context from the module on every call and passes it to the app module's factory;
   * it is reached only through SwitchingProvider id 0, which DoubleCheck wraps, so in practice it
   * runs once per root component.
   */
  private Repository repository() {
    return AppModule_ProvideRepositoryFactory.provideRepository(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationContextModule applicationContextModuleParam) {
    // Id 0 routes to repository() in the root SwitchingProvider; the DoubleCheck wrapper stores
    // the first result and hands it back on later calls, with double-checked locking for
    // concurrent first calls.
    this.provideRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<Repository>(singletonC, 0));
    // Id 1 routes to the subscription factory, which takes no arguments, so this provider does not
    // depend on the context module at all.
    this.provideSubscriptionFacadeProvider = DoubleCheck.provider(new SwitchingProvider<SubscriptionFacade>(singletonC, 1));
  }

  /**
   * Empty: the application object gets no members set by this component.
   */
  @Override
  public void injectBuddyfitApp(BuddyfitApp buddyfitApp) {
  }

  /**
   * Contributes no values, so the returned set is always empty and immutable.
   */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return ImmutableSet.<Boolean>of();
  }

  /**
   * Each call yields a new builder and so a new retained component with its own memoized
   * lifecycle; two calls never share one.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonC);
  }

  /**
   * A new builder per call, and each ServiceCImpl built from it has its own memoized providers, so
   * two services built through separate calls get separate ExoPlayer and location-client
   * instances.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder(singletonC);
  }

  /**
   * Collects the single required module; the other two setters exist only to accept and null-check
   * modules that hold no state.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    // The module carries no state; the argument is only checked for null.
    @Deprecated
    public Builder appModule(AppModule appModule) {
      // A null argument throws a NullPointerException here even though the value is never kept.
      Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Rejects null at once, so a missing module can only be caught later in build() if this setter
     * was never called; calling it twice keeps the second value.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Like appModule, the argument is null-checked and then dropped; build() never looks at it.
     */
    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule) {
      Preconditions.checkNotNull(hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule);
      return this;
    }

    /**
     * Checks the module first, so a builder with no module fails here rather than later inside a
     * provider's get().
     */
    public BuddyfitApp_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerBuddyfitApp_HiltComponents_SingletonC(applicationContextModule);
    }
  }

  /**
   * Needs no Android object, so build() has no requirement to check and always succeeds, returning
   * a new retained component each time.
   */
  private static final class ActivityRetainedCBuilder implements BuddyfitApp_HiltComponents.ActivityRetainedC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private ActivityRetainedCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public BuddyfitApp_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonC);
    }
  }

  /**
   * Carries the root and retained components down so the activity component it builds can reach
   * both; the Activity must be supplied through activity() before build().
   */
  private static final class ActivityCBuilder implements BuddyfitApp_HiltComponents.ActivityC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Null is rejected immediately with a NullPointerException; the builder returns itself so
     * calls can be chained.
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Fails with an IllegalStateException when activity() was never called, before any component
     * object is made.
     */
    @Override
    public BuddyfitApp_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonC, activityRetainedCImpl, activity);
    }
  }

  /**
   * Holds all three ancestors, because the fragment component reads the view-model factory from
   * the activity component and the shared providers from the root.
   */
  private static final class FragmentCBuilder implements BuddyfitApp_HiltComponents.FragmentC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Null fragments are rejected at once; build() only checks that this setter ran.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public BuddyfitApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Holds four ancestors, including the fragment component, so views built under a fragment keep a
   * path to everything above it.
   */
  private static final class ViewWithFragmentCBuilder implements BuddyfitApp_HiltComponents.ViewWithFragmentC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BuddyfitApp_HiltComponents.ViewWithFragmentC build() {
      // Same rule as the other builders: a missing View makes build() fail before construction.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Like the fragment-view builder but without a fragment ancestor, for views that are created
   * directly under an activity.
   */
  private static final class ViewCBuilder implements BuddyfitApp_HiltComponents.ViewC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public BuddyfitApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonC, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Its parent is the retained component rather than an activity component, so each view-model
   * component it builds hangs off the same level as activities, not below one.
   */
  private static final class ViewModelCBuilder implements BuddyfitApp_HiltComponents.ViewModelC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public BuddyfitApp_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonC, activityRetainedCImpl, savedStateHandle);
    }
  }

  /**
   * Services sit directly under the root, so this builder carries only singletonC and needs a
   * Service before build().
   */
  private static final class ServiceCBuilder implements BuddyfitApp_HiltComponents.ServiceC.Builder {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private Service service;

    private ServiceCBuilder(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public BuddyfitApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonC, service);
    }
  }

  /**
   * Component for views created under an activity; its only injection method has an empty body.
   */
  private static final class ViewCImpl extends BuddyfitApp_HiltComponents.ViewC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * No member of MoodView is set here; the method only satisfies the ViewC contract.
     */
    @Override
    public void injectMoodView(MoodView moodView) {
    }
  }

  /**
   * Keeps references to all four ancestors so that any code reaching it can walk up the tree; it
   * declares no injection methods of its own.
   */
  private static final class ViewWithFragmentCImpl extends BuddyfitApp_HiltComponents.ViewWithFragmentC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Injection entry point for fragments and bottom sheets; of all its inject methods, only
   * CampaignsBottomSheet and the three paywall sheets get a member, the SubscriptionFacade, and
   * every other body is empty.
   */
  private static final class FragmentCImpl extends BuddyfitApp_HiltComponents.FragmentC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the activity component, so a fragment's view-model factory is built from the
     * same Application, key set and retained-level builder as its activity's; every call makes a
     * new factory.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component as the fourth ancestor, so each view built from it is tied to
     * this fragment.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * Forwards to the private helper that sets the shared subscription facade on the sheet.
     */
    @Override
    public void injectCampaignsBottomSheet(CampaignsBottomSheet campaignsBottomSheet) {
      injectCampaignsBottomSheet2(campaignsBottomSheet);
    }

    /**
     * ForYouFragment and the injection methods that follow it, through injectWorkoutsFragment,
     * override FragmentC with empty bodies: no field of those types is set by this component.
     */
    @Override
    public void injectForYouFragment(ForYouFragment forYouFragment) {
    }

    @Override
    public void injectGoalSharingFragment(GoalSharingFragment goalSharingFragment) {
    }

    @Override
    public void injectCategoryFragment(CategoryFragment categoryFragment) {
    }

    @Override
    public void injectNewExploreFragment(NewExploreFragment newExploreFragment) {
    }

    @Override
    public void injectSearchBottomSheet(SearchBottomSheet searchBottomSheet) {
    }

    @Override
    public void injectArrivingFragment(ArrivingFragment arrivingFragment) {
    }

    @Override
    public void injectMindfulnessGuideFragment(MindfulnessGuideFragment mindfulnessGuideFragment) {
    }

    @Override
    public void injectMindfulnessPlayerFragment(
        MindfulnessPlayerFragment mindfulnessPlayerFragment) {
    }

    @Override
    public void injectMindfulnessFeedbackFragment(
        MindfulnessFeedbackFragment mindfulnessFeedbackFragment) {
    }

    @Override
    public void injectMindfulnessTimeFilterFragment(
        MindfulnessTimeFilterFragment mindfulnessTimeFilterFragment) {
    }

    @Override
    public void injectMindfulnessCategoryFilterFragment(
        MindfulnessCategoryFilterFragment mindfulnessCategoryFilterFragment) {
    }

    @Override
    public void injectMindfulnessFragment(MindfulnessFragment mindfulnessFragment) {
    }

    @Override
    public void injectMindfulnessSearchBottomSheet(
        MindfulnessSearchBottomSheet mindfulnessSearchBottomSheet) {
    }

    @Override
    public void injectMindfulnessSelectTrackTimeFragment(
        MindfulnessSelectTrackTimeFragment mindfulnessSelectTrackTimeFragment) {
    }

    @Override
    public void injectAppLanguagesBottomSheet(AppLanguagesBottomSheet appLanguagesBottomSheet) {
    }

    @Override
    public void injectMoodBottomSheet(MoodBottomSheet moodBottomSheet) {
    }

    @Override
    public void injectMoodCalendarBottomSheet(MoodCalendarBottomSheet moodCalendarBottomSheet) {
    }

    @Override
    public void injectMoodAnalyzeFragment(MoodAnalyzeFragment moodAnalyzeFragment) {
    }

    @Override
    public void injectMoodInsertedBottomSheet(MoodInsertedBottomSheet moodInsertedBottomSheet) {
    }

    @Override
    public void injectMoodSuggestedGuides(MoodSuggestedGuides moodSuggestedGuides) {
    }

    @Override
    public void injectOnboardingWorkoutsLoadingFragment(
        OnboardingWorkoutsLoadingFragment onboardingWorkoutsLoadingFragment) {
    }

    @Override
    public void injectOnboardingWorkoutsFragment(
        OnboardingWorkoutsFragment onboardingWorkoutsFragment) {
    }

    @Override
    public void injectProfileFragment(ProfileFragment profileFragment) {
    }

    @Override
    public void injectProgramDisneyFragment(ProgramDisneyFragment programDisneyFragment) {
    }

    @Override
    public void injectProgramEnrolledFragment(ProgramEnrolledFragment programEnrolledFragment) {
    }

    @Override
    public void injectProgramFragment(ProgramFragment programFragment) {
    }

    @Override
    public void injectProgramSettingsBottomSheet(
        ProgramSettingsBottomSheet programSettingsBottomSheet) {
    }

    @Override
    public void injectProgramsFragment(ProgramsFragment programsFragment) {
    }

    @Override
    public void injectReelSharingFragment(ReelSharingFragment reelSharingFragment) {
    }

    @Override
    public void injectReminderListBottomSheet(ReminderListBottomSheet reminderListBottomSheet) {
    }

    @Override
    public void injectReplayWaitingFragment(ReplayWaitingFragment replayWaitingFragment) {
    }

    @Override
    public void injectRunningReminderBottomSheet(
        RunningReminderBottomSheet runningReminderBottomSheet) {
    }

    @Override
    public void injectRunningSharingFragment(RunningSharingFragment runningSharingFragment) {
    }

    @Override
    public void injectSettingsFragment(SettingsFragment settingsFragment) {
    }

    @Override
    public void injectShareFragment(ShareFragment shareFragment) {
    }

    @Override
    public void injectTrainerFragment(TrainerFragment trainerFragment) {
    }

    @Override
    public void injectTrainingHistoryBottomSheet(
        TrainingHistoryBottomSheet trainingHistoryBottomSheet) {
    }

    @Override
    public void injectWorkoutFragment(WorkoutFragment workoutFragment) {
    }

    @Override
    public void injectSetReminderBottomSheet(SetReminderBottomSheet setReminderBottomSheet) {
    }

    @Override
    public void injectWorkoutsCalendarFragment(WorkoutsCalendarFragment workoutsCalendarFragment) {
    }

    @Override
    public void injectWorkoutsSearchBottomSheet(
        WorkoutsSearchBottomSheet workoutsSearchBottomSheet) {
    }

    @Override
    public void injectWorkoutsFragment(WorkoutsFragment workoutsFragment) {
    }

    /**
     * One of the four fragment-level injections that does real work; it forwards to the helper
     * below.
     */
    @Override
    public void injectAlternativePaywallBottomSheet(
        AlternativePaywallBottomSheet alternativePaywallBottomSheet) {
      injectAlternativePaywallBottomSheet2(alternativePaywallBottomSheet);
    }

    @Override
    public void injectOldPaywallBottomSheet(OldPaywallBottomSheet oldPaywallBottomSheet) {
      injectOldPaywallBottomSheet2(oldPaywallBottomSheet);
    }

    @Override
    public void injectPaywallBottomSheet(PaywallBottomSheet paywallBottomSheet) {
      injectPaywallBottomSheet2(paywallBottomSheet);
    }

    /**
     * Pulls the facade from the root's memoized provider, so every paywall sheet, the campaigns
     * sheet and MainActivity all hold the same SubscriptionFacade; the returned instance is the
     * argument itself, which callers may ignore.
     */
    @CanIgnoreReturnValue
    private OldPaywallBottomSheet injectOldPaywallBottomSheet2(
        OldPaywallBottomSheet instance) {
      OldPaywallBottomSheet_MembersInjector.injectSubscription(instance, singletonC.provideSubscriptionFacadeProvider.get());
      return instance;
    }

    /**
     * Same single-member injection as the old paywall sheet, through this sheet's own members
     * injector.
     */
    @CanIgnoreReturnValue
    private AlternativePaywallBottomSheet injectAlternativePaywallBottomSheet2(
        AlternativePaywallBottomSheet instance) {
      AlternativePaywallBottomSheet_MembersInjector.injectSubscription(instance, singletonC.provideSubscriptionFacadeProvider.get());
      return instance;
    }

    /**
     * Same pattern again; the three paywall variants differ only in which members injector sets
     * the field.
     */
    @CanIgnoreReturnValue
    private PaywallBottomSheet injectPaywallBottomSheet2(PaywallBottomSheet instance) {
      PaywallBottomSheet_MembersInjector.injectSubscription(instance, singletonC.provideSubscriptionFacadeProvider.get());
      return instance;
    }

    /**
     * Sets the subscription facade through the campaigns sheet's injector, with the same shared
     * instance as the paywall sheets.
     */
    @CanIgnoreReturnValue
    private CampaignsBottomSheet injectCampaignsBottomSheet2(CampaignsBottomSheet instance) {
      CampaignsBottomSheet_MembersInjector.injectSubscription(instance, singletonC.provideSubscriptionFacadeProvider.get());
      return instance;
    }
  }

  /**
   * One instance per SavedStateHandle; it holds nineteen providers, none wrapped in DoubleCheck,
   * so each get() builds a brand-new view model.
   */
  private static final class ViewModelCImpl extends BuddyfitApp_HiltComponents.ViewModelC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * The nineteen provider fields below are filled in initialize with ids 0 to 18, in the same
     * order as the switch in SwitchingProvider and the puts in getHiltViewModelMap.
     */
    private Provider<AppLanguagesViewModel> appLanguagesViewModelProvider;

    private Provider<CategoryViewModel> categoryViewModelProvider;

    private Provider<ForYouViewModel> forYouViewModelProvider;

    private Provider<LiveStreamingViewModel> liveStreamingViewModelProvider;

    private Provider<MindfulnessViewModel> mindfulnessViewModelProvider;

    private Provider<MoodViewModel> moodViewModelProvider;

    private Provider<NewExploreViewModel> newExploreViewModelProvider;

    private Provider<OnboardingWorkoutsViewModel> onboardingWorkoutsViewModelProvider;

    private Provider<ProgramViewModel> programViewModelProvider;

    private Provider<ProgramsViewModel> programsViewModelProvider;

    private Provider<ReminderListViewModel> reminderListViewModelProvider;

    private Provider<ReplayStreamingViewModel> replayStreamingViewModelProvider;

    private Provider<SearchViewModel> searchViewModelProvider;

    private Provider<SearchWorkoutsViewModel> searchWorkoutsViewModelProvider;

    private Provider<TrainerViewModel> trainerViewModelProvider;

    private Provider<TrainingHistoryViewModel> trainingHistoryViewModelProvider;

    private Provider<WorkoutViewModel> workoutViewModelProvider;

    private Provider<WorkoutsCalendarViewModel> workoutsCalendarViewModelProvider;

    private Provider<WorkoutsViewModel> workoutsViewModelProvider;

    /**
     * initialize must run before getHiltViewModelMap is called, because the map reads the provider
     * fields and would otherwise store nulls.
     */
    private ViewModelCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam);

    }

    /**
     * Each factory method like this one passes the root's memoized Repository, so all view models
     * in every view-model component share one Repository instance.
     */
    private AppLanguagesViewModel appLanguagesViewModel() {
      return new AppLanguagesViewModel(singletonC.provideRepositoryProvider.get());
    }

    private CategoryViewModel categoryViewModel() {
      return new CategoryViewModel(singletonC.provideRepositoryProvider.get());
    }

    private ForYouViewModel forYouViewModel() {
      return new ForYouViewModel(singletonC.provideRepositoryProvider.get());
    }

    private LiveStreamingViewModel liveStreamingViewModel() {
      return new LiveStreamingViewModel(singletonC.provideRepositoryProvider.get());
    }

    private MindfulnessViewModel mindfulnessViewModel() {
      return new MindfulnessViewModel(singletonC.provideRepositoryProvider.get());
    }

    private MoodViewModel moodViewModel() {
      return new MoodViewModel(singletonC.provideRepositoryProvider.get());
    }

    private NewExploreViewModel newExploreViewModel() {
      return new NewExploreViewModel(singletonC.provideRepositoryProvider.get());
    }

    private ProgramViewModel programViewModel() {
      return new ProgramViewModel(singletonC.provideRepositoryProvider.get());
    }

    private ProgramsViewModel programsViewModel() {
      return new ProgramsViewModel(singletonC.provideRepositoryProvider.get());
    }

    private ReminderListViewModel reminderListViewModel() {
      return new ReminderListViewModel(singletonC.provideRepositoryProvider.get());
    }

    private ReplayStreamingViewModel replayStreamingViewModel() {
      return new ReplayStreamingViewModel(singletonC.provideRepositoryProvider.get());
    }

    private SearchViewModel searchViewModel() {
      return new SearchViewModel(singletonC.provideRepositoryProvider.get());
    }

    private SearchWorkoutsViewModel searchWorkoutsViewModel() {
      return new SearchWorkoutsViewModel(singletonC.provideRepositoryProvider.get());
    }

    private TrainerViewModel trainerViewModel() {
      return new TrainerViewModel(singletonC.provideRepositoryProvider.get());
    }

    private TrainingHistoryViewModel trainingHistoryViewModel() {
      return new TrainingHistoryViewModel(singletonC.provideRepositoryProvider.get());
    }

    private WorkoutViewModel workoutViewModel() {
      return new WorkoutViewModel(singletonC.provideRepositoryProvider.get());
    }

    private WorkoutsCalendarViewModel workoutsCalendarViewModel() {
      return new WorkoutsCalendarViewModel(singletonC.provideRepositoryProvider.get());
    }

    private WorkoutsViewModel workoutsViewModel() {
      return new WorkoutsViewModel(singletonC.provideRepositoryProvider.get());
    }

    /**
     * Each id has to match its case in SwitchingProvider.get: id 7, for example, reaches case 7
     * and returns new OnboardingWorkoutsViewModel(), the only view model built with no Repository;
     * pairing a provider with the wrong id would hand back a different class through the unchecked
     * cast.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam) {
      this.appLanguagesViewModelProvider = new SwitchingProvider<AppLanguagesViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 0);
      this.categoryViewModelProvider = new SwitchingProvider<CategoryViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 1);
      this.forYouViewModelProvider = new SwitchingProvider<ForYouViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 2);
      this.liveStreamingViewModelProvider = new SwitchingProvider<LiveStreamingViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 3);
      this.mindfulnessViewModelProvider = new SwitchingProvider<MindfulnessViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 4);
      this.moodViewModelProvider = new SwitchingProvider<MoodViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 5);
      this.newExploreViewModelProvider = new SwitchingProvider<NewExploreViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 6);
      this.onboardingWorkoutsViewModelProvider = new SwitchingProvider<OnboardingWorkoutsViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 7);
      this.programViewModelProvider = new SwitchingProvider<ProgramViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 8);
      this.programsViewModelProvider = new SwitchingProvider<ProgramsViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 9);
      this.reminderListViewModelProvider = new SwitchingProvider<ReminderListViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 10);
      this.replayStreamingViewModelProvider = new SwitchingProvider<ReplayStreamingViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 11);
      this.searchViewModelProvider = new SwitchingProvider<SearchViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 12);
      this.searchWorkoutsViewModelProvider = new SwitchingProvider<SearchWorkoutsViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 13);
      this.trainerViewModelProvider = new SwitchingProvider<TrainerViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 14);
      this.trainingHistoryViewModelProvider = new SwitchingProvider<TrainingHistoryViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 15);
      this.workoutViewModelProvider = new SwitchingProvider<WorkoutViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 16);
      this.workoutsCalendarViewModelProvider = new SwitchingProvider<WorkoutsCalendarViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 17);
      this.workoutsViewModelProvider = new SwitchingProvider<WorkoutsViewModel>(singletonC, activityRetainedCImpl, viewModelCImpl, 18);
    }

    /**
     * Keys are fully qualified class names; the raw Provider casts widen each typed provider to
     * Provider<ViewModel>. Looking up the MoodViewModel key returns moodViewModelProvider, whose
     * get() hits case 5 and builds a new MoodViewModel around the shared Repository. The expected
     * size of 19 matches the nineteen puts, and a repeated key would make build() throw.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.<String, Provider<ViewModel>>builderWithExpectedSize(19).put("it.bradatix.buddyfit.navigation.settings.language.AppLanguagesViewModel", ((Provider) appLanguagesViewModelProvider)).put("it.bradatix.buddyfit.navigation.category.CategoryViewModel", ((Provider) categoryViewModelProvider)).put("it.bradatix.buddyfit.home.forYou.ForYouViewModel", ((Provider) forYouViewModelProvider)).put("it.bradatix.buddyfit.navigation.streaming.LiveStreamingViewModel", ((Provider) liveStreamingViewModelProvider)).put("it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel", ((Provider) mindfulnessViewModelProvider)).put("it.bradatix.buddyfit.navigation.mood.MoodViewModel", ((Provider) moodViewModelProvider)).put("it.bradatix.buddyfit.home.newExplore.NewExploreViewModel", ((Provider) newExploreViewModelProvider)).put("it.bradatix.buddyfit.home.forYou.onboardingWorkouts.OnboardingWorkoutsViewModel", ((Provider) onboardingWorkoutsViewModelProvider)).put("it.bradatix.buddyfit.navigation.programs.program.ProgramViewModel", ((Provider) programViewModelProvider)).put("it.bradatix.buddyfit.navigation.programs.ProgramsViewModel", ((Provider) programsViewModelProvider)).put("it.bradatix.buddyfit.navigation.reminder.ReminderListViewModel", ((Provider) reminderListViewModelProvider)).put("it.bradatix.buddyfit.navigation.streaming.ReplayStreamingViewModel", ((Provider) replayStreamingViewModelProvider)).put("it.bradatix.buddyfit.home.newExplore.search.SearchViewModel", ((Provider) searchViewModelProvider)).put("it.bradatix.buddyfit.navigation.workouts.search.SearchWorkoutsViewModel", ((Provider) searchWorkoutsViewModelProvider)).put("it.bradatix.buddyfit.navigation.trainer.TrainerViewModel", ((Provider) trainerViewModelProvider)).put("it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryViewModel", ((Provider) trainingHistoryViewModelProvider)).put("it.bradatix.buddyfit.navigation.workouts.workout.WorkoutViewModel", ((Provider) workoutViewModelProvider)).put("it.bradatix.buddyfit.navigation.workouts.calendar.WorkoutsCalendarViewModel", ((Provider) workoutsCalendarViewModelProvider)).put("it.bradatix.buddyfit.navigation.workouts.WorkoutsViewModel", ((Provider) workoutsViewModelProvider)).build();
    }

    /**
     * One class covers all nineteen view-model types by dispatching on id, reaching the factory
     * methods through the viewModelCImpl reference.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction; selects which switch branch get() takes.
       */
      private final int id;

      SwitchingProvider(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      /**
       * The cast to T is unchecked, so only the id-to-type pairing set in initialize keeps the
       * returned object of the type its caller expects.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // it.bradatix.buddyfit.navigation.settings.language.AppLanguagesViewModel 
          return (T) viewModelCImpl.appLanguagesViewModel();

          case 1: // it.bradatix.buddyfit.navigation.category.CategoryViewModel 
          return (T) viewModelCImpl.categoryViewModel();

          case 2: // it.bradatix.buddyfit.home.forYou.ForYouViewModel 
          return (T) viewModelCImpl.forYouViewModel();

          case 3: // it.bradatix.buddyfit.navigation.streaming.LiveStreamingViewModel 
          return (T) viewModelCImpl.liveStreamingViewModel();

          case 4: // it.bradatix.buddyfit.navigation.mindfulness.MindfulnessViewModel 
          return (T) viewModelCImpl.mindfulnessViewModel();

          case 5: // it.bradatix.buddyfit.navigation.mood.MoodViewModel 
          return (T) viewModelCImpl.moodViewModel();

          case 6: // it.bradatix.buddyfit.home.newExplore.NewExploreViewModel 
          return (T) viewModelCImpl.newExploreViewModel();

          case 7: // it.bradatix.buddyfit.home.forYou.onboardingWorkouts.OnboardingWorkoutsViewModel 
          return (T) new OnboardingWorkoutsViewModel();

          case 8: // it.bradatix.buddyfit.navigation.programs.program.ProgramViewModel 
          return (T) viewModelCImpl.programViewModel();

          case 9: // it.bradatix.buddyfit.navigation.programs.ProgramsViewModel 
          return (T) viewModelCImpl.programsViewModel();

          case 10: // it.bradatix.buddyfit.navigation.reminder.ReminderListViewModel 
          return (T) viewModelCImpl.reminderListViewModel();

          case 11: // it.bradatix.buddyfit.navigation.streaming.ReplayStreamingViewModel 
          return (T) viewModelCImpl.replayStreamingViewModel();

          case 12: // it.bradatix.buddyfit.home.newExplore.search.SearchViewModel 
          return (T) viewModelCImpl.searchViewModel();

          case 13: // it.bradatix.buddyfit.navigation.workouts.search.SearchWorkoutsViewModel 
          return (T) viewModelCImpl.searchWorkoutsViewModel();

          case 14: // it.bradatix.buddyfit.navigation.trainer.TrainerViewModel 
          return (T) viewModelCImpl.trainerViewModel();

          case 15: // it.bradatix.buddyfit.home.profile.trainingHistory.TrainingHistoryViewModel 
          return (T) viewModelCImpl.trainingHistoryViewModel();

          case 16: // it.bradatix.buddyfit.navigation.workouts.workout.WorkoutViewModel 
          return (T) viewModelCImpl.workoutViewModel();

          case 17: // it.bradatix.buddyfit.navigation.workouts.calendar.WorkoutsCalendarViewModel 
          return (T) viewModelCImpl.workoutsCalendarViewModel();

          case 18: // it.bradatix.buddyfit.navigation.workouts.WorkoutsViewModel 
          return (T) viewModelCImpl.workoutsViewModel();

          // Reached only for an id outside 0 to 18; the error carries the bad id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity component: injects the Repository into four activities, and the
   * SubscriptionFacade as well into MainActivity, and hands out the view-model factory and the
   * fragment and view builders.
   */
  private static final class ActivityCImpl extends BuddyfitApp_HiltComponents.ActivityC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectLinkActivity(LinkActivity linkActivity) {
      injectLinkActivity2(linkActivity);
    }

    @Override
    public void injectLiveStreamingActivity(LiveStreamingActivity liveStreamingActivity) {
      injectLiveStreamingActivity2(liveStreamingActivity);
    }

    @Override
    public void injectReplayStreamingActivity(ReplayStreamingActivity replayStreamingActivity) {
      injectReplayStreamingActivity2(replayStreamingActivity);
    }

    /**
     * Combines the Application from the context module, the key set and a fresh view-model builder
     * bound to the retained component; a new factory object is created on each call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonC, activityRetainedCImpl));
    }

    /**
     * New builder on each call, always bound to this activity's retained component rather than to
     * the activity component itself.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonC, activityRetainedCImpl);
    }

    /**
     * Passes this component as the activity ancestor, so fragments built from it read their
     * view-model factory from here.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Lists one key, from each view model's key module, for each of the nineteen view models that
     * ViewModelCImpl's map holds.
     */
    @Override
    public Set<String> getViewModelKeys() {
      return ImmutableSet.<String>of(AppLanguagesViewModel_HiltModules_KeyModule_ProvideFactory.provide(), CategoryViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ForYouViewModel_HiltModules_KeyModule_ProvideFactory.provide(), LiveStreamingViewModel_HiltModules_KeyModule_ProvideFactory.provide(), MindfulnessViewModel_HiltModules_KeyModule_ProvideFactory.provide(), MoodViewModel_HiltModules_KeyModule_ProvideFactory.provide(), NewExploreViewModel_HiltModules_KeyModule_ProvideFactory.provide(), OnboardingWorkoutsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ProgramViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ProgramsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ReminderListViewModel_HiltModules_KeyModule_ProvideFactory.provide(), ReplayStreamingViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SearchViewModel_HiltModules_KeyModule_ProvideFactory.provide(), SearchWorkoutsViewModel_HiltModules_KeyModule_ProvideFactory.provide(), TrainerViewModel_HiltModules_KeyModule_ProvideFactory.provide(), TrainingHistoryViewModel_HiltModules_KeyModule_ProvideFactory.provide(), WorkoutViewModel_HiltModules_KeyModule_ProvideFactory.provide(), WorkoutsCalendarViewModel_HiltModules_KeyModule_ProvideFactory.provide(), WorkoutsViewModel_HiltModules_KeyModule_ProvideFactory.provide());
    }

    /**
     * Sets the Repository through the base activity's injector, then the facade through
     * MainActivity's own; both values come from root-level memoized providers.
     */
    @CanIgnoreReturnValue
    private MainActivity injectMainActivity2(MainActivity instance) {
      BaseActivity_MembersInjector.injectRepository(instance, singletonC.provideRepositoryProvider.get());
      MainActivity_MembersInjector.injectSubscription(instance, singletonC.provideSubscriptionFacadeProvider.get());
      return instance;
    }

    /**
     * LinkActivity only receives the Repository through the shared base-activity injector.
     */
    @CanIgnoreReturnValue
    private LinkActivity injectLinkActivity2(LinkActivity instance) {
      BaseActivity_MembersInjector.injectRepository(instance, singletonC.provideRepositoryProvider.get());
      return instance;
    }

    /**
     * Same base-activity injection: one Repository field, no subscription.
     */
    @CanIgnoreReturnValue
    private LiveStreamingActivity injectLiveStreamingActivity2(LiveStreamingActivity instance) {
      BaseActivity_MembersInjector.injectRepository(instance, singletonC.provideRepositoryProvider.get());
      return instance;
    }

    /**
     * Same again for the replay activity; all four activities end up holding the one root
     * Repository.
     */
    @CanIgnoreReturnValue
    private ReplayStreamingActivity injectReplayStreamingActivity2(ReplayStreamingActivity instance) {
      BaseActivity_MembersInjector.injectRepository(instance, singletonC.provideRepositoryProvider.get());
      return instance;
    }
  }

  /**
   * Parent of activity and view-model components; it holds one memoized ActivityRetainedLifecycle.
   */
  private static final class ActivityRetainedCImpl extends BuddyfitApp_HiltComponents.ActivityRetainedC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Assigned in initialize and wrapped in DoubleCheck, so the lifecycle object is created on
     * first request.
     */
    private Provider<ActivityRetainedLifecycle> lifecycleProvider;

    private ActivityRetainedCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;

      initialize();

    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Memoized, so getActivityRetainedLifecycle returns the same lifecycle object on every call
      // for this component.
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonC, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity component built from this builder shares this retained component, and so
      // the same lifecycle object.
      return new ActivityCBuilder(singletonC, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return lifecycleProvider.get();
    }

    /**
     * Has a single case; it exists so the lifecycle provider follows the same id-dispatch shape as
     * the other components.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          // Only id 0 is valid here; any other id raises an AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-service component; all six providers are memoized, so each object is built at most once
   * per component and reused by later injections through it.
   */
  private static final class ServiceCImpl extends BuddyfitApp_HiltComponents.ServiceC {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final ServiceCImpl serviceCImpl = this;

    /**
     * Location client for the running service, created from the application Context on first
     * get().
     */
    private Provider<FusedLocationProviderClient> provideFusedLocationProviderClientProvider;

    /**
     * Notification builder; building it first pulls the PendingIntent provider.
     */
    private Provider<NotificationCompat.Builder> provideBaseNotificationBuilderProvider;

    private Provider<PendingIntent> provideMainActivityPendingIntentProvider;

    /**
     * Data source factory for the audio service, created from the application Context.
     */
    private Provider<DefaultDataSourceFactory> provideDataSourceFactoryProvider;

    private Provider<AudioAttributes> provideAudioAttributesProvider;

    /**
     * The ExoPlayer; building it first pulls the AudioAttributes provider.
     */
    private Provider<SimpleExoPlayer> provideExoPlayerProvider;

    private ServiceCImpl(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC, Service serviceParam) {
      this.singletonC = singletonC;


      // Only wraps providers; the Service argument reaches initialize but no object is created
      // until an injection asks for one.
      initialize(serviceParam);

    }

    /**
     * Reads the Context from the root's module on each call; memoization at the provider level
     * keeps it to one call per component.
     */
    private FusedLocationProviderClient fusedLocationProviderClient() {
      return ServiceModule_ProvideFusedLocationProviderClientFactory.provideFusedLocationProviderClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    private PendingIntent pendingIntent() {
      return ServiceModule_ProvideMainActivityPendingIntentFactory.provideMainActivityPendingIntent(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    /**
     * Needs the PendingIntent, fetched through its memoized provider, so a get() on the builder
     * provider runs case 1, then case 2 for the intent, and the intent is then reused for any
     * later use.
     */
    private NotificationCompat.Builder notificationCompatBuilder() {
      return ServiceModule_ProvideBaseNotificationBuilderFactory.provideBaseNotificationBuilder(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), provideMainActivityPendingIntentProvider.get());
    }

    private DefaultDataSourceFactory defaultDataSourceFactory() {
      return ServiceModule_ProvideDataSourceFactoryFactory.provideDataSourceFactory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    /**
     * Takes the memoized AudioAttributes from id 5, so the player is built with the same
     * attributes object any other consumer in this component would see.
     */
    private SimpleExoPlayer simpleExoPlayer() {
      return ServiceModule_ProvideExoPlayerFactory.provideExoPlayer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), provideAudioAttributesProvider.get());
    }

    /**
     * Ids are not assigned in field order: the PendingIntent (id 2) is set just before the
     * notification builder (id 1), and AudioAttributes (id 5) just before the player (id 4), so
     * each dependency's field is assigned before the provider that reads it.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Service serviceParam) {
      this.provideFusedLocationProviderClientProvider = DoubleCheck.provider(new SwitchingProvider<FusedLocationProviderClient>(singletonC, serviceCImpl, 0));
      this.provideMainActivityPendingIntentProvider = DoubleCheck.provider(new SwitchingProvider<PendingIntent>(singletonC, serviceCImpl, 2));
      this.provideBaseNotificationBuilderProvider = DoubleCheck.provider(new SwitchingProvider<NotificationCompat.Builder>(singletonC, serviceCImpl, 1));
      this.provideDataSourceFactoryProvider = DoubleCheck.provider(new SwitchingProvider<DefaultDataSourceFactory>(singletonC, serviceCImpl, 3));
      this.provideAudioAttributesProvider = DoubleCheck.provider(new SwitchingProvider<AudioAttributes>(singletonC, serviceCImpl, 5));
      this.provideExoPlayerProvider = DoubleCheck.provider(new SwitchingProvider<SimpleExoPlayer>(singletonC, serviceCImpl, 4));
    }

    @Override
    public void injectRunningService(RunningService runningService) {
      // Forwards to the helper that sets the location client and notification builder.
      injectRunningService2(runningService);
    }

    @Override
    public void injectAudioPlayerService(AudioPlayerService audioPlayerService) {
      injectAudioPlayerService2(audioPlayerService);
    }

    /**
     * Sets the location client, then the notification builder; both come from this component's
     * memoized providers.
     */
    @CanIgnoreReturnValue
    private RunningService injectRunningService2(RunningService instance) {
      RunningService_MembersInjector.injectFusedLocationClient(instance, provideFusedLocationProviderClientProvider.get());
      RunningService_MembersInjector.injectBaseNotificationBuilder(instance, provideBaseNotificationBuilderProvider.get());
      return instance;
    }

    /**
     * The data source factory and player are memoized, but AudioSource is created with new on
     * every injection, so each injected service gets its own AudioSource.
     */
    @CanIgnoreReturnValue
    private AudioPlayerService injectAudioPlayerService2(AudioPlayerService instance) {
      AudioPlayerService_MembersInjector.injectDataSourceFactory(instance, provideDataSourceFactoryProvider.get());
      AudioPlayerService_MembersInjector.injectExoPlayer(instance, provideExoPlayerProvider.get());
      AudioPlayerService_MembersInjector.injectAudioSource(instance, new AudioSource());
      return instance;
    }

    /**
     * Maps ids 0 to 5 to the service component's factory methods, reaching them through
     * serviceCImpl.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

      private final ServiceCImpl serviceCImpl;

      private final int id;

      SwitchingProvider(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC,
          ServiceCImpl serviceCImpl, int id) {
        this.singletonC = singletonC;
        this.serviceCImpl = serviceCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The id chosen in initialize picks the branch; as with the other switches, the cast to T
        // is unchecked.
        switch (id) {
          case 0: // com.google.android.gms.location.FusedLocationProviderClient 
          return (T) serviceCImpl.fusedLocationProviderClient();

          case 1: // androidx.core.app.NotificationCompat.Builder 
          return (T) serviceCImpl.notificationCompatBuilder();

          case 2: // android.app.PendingIntent 
          return (T) serviceCImpl.pendingIntent();

          case 3: // com.google.android.exoplayer2.upstream.DefaultDataSourceFactory 
          return (T) serviceCImpl.defaultDataSourceFactory();

          case 4: // com.google.android.exoplayer2.SimpleExoPlayer 
          return (T) serviceCImpl.simpleExoPlayer();

          // AudioAttributes needs no Context, so this branch calls the factory directly instead of
          // a helper on serviceCImpl.
          case 5: // com.google.android.exoplayer2.audio.AudioAttributes 
          return (T) ServiceModule_ProvideAudioAttributesFactory.provideAudioAttributes();

          // Any id outside 0 to 5 ends in an AssertionError carrying that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Root-level dispatch: id 0 builds the Repository, id 1 the SubscriptionFacade; both are reached
   * only through DoubleCheck wrappers.
   */
  private static final class SwitchingProvider<T> implements Provider<T> {
    private final DaggerBuddyfitApp_HiltComponents_SingletonC singletonC;

    private final int id;

    SwitchingProvider(DaggerBuddyfitApp_HiltComponents_SingletonC singletonC, int id) {
      this.singletonC = singletonC;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // The id was fixed in initialize, so each instance always takes one branch.
      switch (id) {
        case 0: // it.bradatix.buddyfit.managers.repositories.Repository 
        return (T) singletonC.repository();

        case 1: // it.bradatix.buddyfit.managers.subscription.SubscriptionFacade 
        return (T) AppModule_ProvideSubscriptionFacadeFactory.provideSubscriptionFacade();

        // Only ids 0 and 1 are used; any other id raises an AssertionError naming it.
        default: throw new AssertionError(id);
      }
    }
  }
}
