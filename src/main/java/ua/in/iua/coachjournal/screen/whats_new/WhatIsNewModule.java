/*
 * Declares how the screen's presenter is built from app-wide dependencies.
 */
package ua.in.iua.coachjournal.screen.whats_new;

import android.content.Context;

import com.quadadex.preferences.PreferencesManager;

import dagger.Module;
import dagger.Provides;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.mvp.ActivityScope;

@Module
public class WhatIsNewModule {

    @ActivityScope
    @Provides
    WhatIsNewPresenter providePresenter(Context context,
                                        Executor executor,
                                        MainThread mainThread,
                                        PreferencesManager preferencesManager) {
        return new WhatIsNewPresenterImpl(context, executor, mainThread, preferencesManager);
    }
}
