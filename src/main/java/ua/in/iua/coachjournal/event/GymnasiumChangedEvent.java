/*
 * Event announcing a gymnasium change; the no-argument constructor leaves the gymnasium null, so
 * subscribers must handle that case.
 */
package ua.in.iua.coachjournal.event;

import com.quadadex.model.Gymnasium;

public class GymnasiumChangedEvent {

    private Gymnasium mGymnasium;

    public GymnasiumChangedEvent(){

    }

    public GymnasiumChangedEvent(Gymnasium gymnasium) {
        mGymnasium = gymnasium;
    }

    public Gymnasium getGymnasium() {
        return mGymnasium;
    }
}
