/*
 * Supplies app-wide singletons through Hilt: one Repository per process, built on the application
 * context, and the Google-backed implementation wherever a SubscriptionFacade is injected.
 */
package it.bradatix.buddyfit

import android.content.Context

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import it.bradatix.buddyfit.managers.repositories.Repository
import it.bradatix.buddyfit.managers.subscription.GoogleSubscriptionFacade
import it.bradatix.buddyfit.managers.subscription.SubscriptionFacade

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Singleton
    @Provides
    fun provideRepository(@ApplicationContext context: Context) = Repository(context)

    /**
     * Callers depend on the interface only, so the store backend is chosen here and nowhere else.
     */
    @Singleton
    @Provides
    fun provideSubscriptionFacade(): SubscriptionFacade = GoogleSubscriptionFacade()
}
