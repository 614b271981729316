/*
 * Event carrying the gymnasium switched to; @NonNull only annotates the argument, and the
 * constructor performs no runtime check.
 */
package ua.in.iua.coachjournal.event;

import android.support.annotation.NonNull;

import com.quadadex.model.Gymnasium;

public class GymnasiumSwitchedEvent {

    private Gymnasium mGymnasium;

    public GymnasiumSwitchedEvent(@NonNull Gymnasium gymnasium) {
        mGymnasium = gymnasium;
    }

    public Gymnasium getGymnasium() {
        return mGymnasium;
    }
}
