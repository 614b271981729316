/*
 * Static helpers that post gymnasium events to the EventBus default instance, so any subscriber
 * registered there receives them. Each call builds a fresh event object.
 */
package ua.in.iua.coachjournal.event;

import android.support.annotation.NonNull;

import com.quadadex.model.Gymnasium;

import org.greenrobot.eventbus.EventBus;

public class Events {

    public static void postGymnasiumsWereLoaded() {
        EventBus.getDefault().post(new GymnasiumsWereLoaded());
    }

    /**
     * Posts a change event with no gymnasium, so subscribers get null from getGymnasium().
     */
    public static void postGymnasiumWasChanged() {
        EventBus.getDefault().post(new GymnasiumChangedEvent());
    }

    public static void postGymnasiumWasChanged(@NonNull Gymnasium gymnasium) {
        EventBus.getDefault().post(new GymnasiumChangedEvent(gymnasium));
    }

    public static void postGymnasiumSwitched(@NonNull Gymnasium gymnasium) {
        EventBus.getDefault().post(new GymnasiumSwitchedEvent(gymnasium));
    }
}
