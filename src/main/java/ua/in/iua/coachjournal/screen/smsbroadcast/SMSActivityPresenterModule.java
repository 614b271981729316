/*
 * Dagger module carrying the gym and group ids into the screen's presenter. The component passes
 * in the two executors, and the provider method builds an SMSActivityPresenterImpl, which starts
 * loading as soon as it is made.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import android.support.annotation.NonNull;

import dagger.Module;
import dagger.Provides;

import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.mvp.ActivityScope;

@Module
public class SMSActivityPresenterModule {
    private final long mGymnasiumId;
    private final long mGroupId;

    public SMSActivityPresenterModule(long gymnasiumId, long groupId) {
        this.mGymnasiumId = gymnasiumId;
        this.mGroupId = groupId;
    }

    @Provides
    @ActivityScope
    SMSActivityPresenter getActivityPresenter(@NonNull MainThread mainThread, @NonNull Executor threadExecutor){
        return new SMSActivityPresenterImpl(mGymnasiumId, mGroupId, mainThread, threadExecutor);
    }
}
