/*
 * Holds the gymnasiums loaded from the repository, each mapped to its list of groups, and tracks
 * which one is current. The constructor loads them and subscribes to the default EventBus. Every
 * GymnasiumChangedEvent triggers a full reload, and a loaded event is posted after each reload.
 * Lookups by id scan the map's keys in order.
 */
package ua.in.iua.coachjournal;

import android.support.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;
import com.quadadex.model.Group;
import com.quadadex.model.Gymnasium;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ua.in.iua.coachjournal.event.Events;
import ua.in.iua.coachjournal.event.GymnasiumChangedEvent;
import ua.in.iua.coachjournal.repository.CoachJournalRepository;

public class SessionManager {

    private CoachJournalRepository mRepository;
    private Gymnasium mCurrentGymnasium;
    private Map<Gymnasium, List<Group>> mGymnasiums;

    public SessionManager(CoachJournalRepository repository) {
        // The map iterates in insertion order, so getGymnasiums lists gymnasiums in the order the
        // repository returned them.
        mGymnasiums = new LinkedTreeMap<>();
        mCurrentGymnasium = null;
        mRepository = repository;
        loadGymnasiums();
        // EventBus throws when the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onMessageEvent(GymnasiumChangedEvent event) {
        loadGymnasiums();
    }

    private void loadGymnasiums() {
        // The map is rebuilt from scratch, so a gymnasium removed in the repository disappears and
        // every group list is fetched again.
        List<Gymnasium> gymnasiums = mRepository.getGymnasiums();
        mGymnasiums.clear();
        for (Gymnasium gymnasium : gymnasiums) {
            List<Group> groups = mRepository.getAllGroupsUnwrapped(gymnasium.getId());
            mGymnasiums.put(gymnasium, groups);
        }

        // The old current object is replaced by the freshly loaded gymnasium with the same id, so
        // later lookups by object use the new key. If that id is gone, the field stays null and
        // the fallback below applies.
        if (mCurrentGymnasium != null) {
            long id = mCurrentGymnasium.getId();
            mCurrentGymnasium = null;
            for (Gymnasium gymnasium : gymnasiums) {
                if (gymnasium.getId() == id) {
                    mCurrentGymnasium = gymnasium;
                    break;
                }
            }
        }

        // Falls back to the first gymnasium if none was set or the old one is gone. With no
        // gymnasiums yet there is none to fall back to, and the current one stays null.
        if (mCurrentGymnasium == null && !gymnasiums.isEmpty()) {
            mCurrentGymnasium = getGymnasiums().get(0);
        }

        // Posted last, after the current gymnasium is settled, so listeners read a consistent
        // state.
        Events.postGymnasiumsWereLoaded();
    }

    public Gymnasium getCurrentGymnasium() {
        return mCurrentGymnasium;
    }

    public void setCurrentGymnasium(@NonNull Gymnasium gymnasium) {
        mCurrentGymnasium = gymnasium;
        Events.postGymnasiumSwitched(gymnasium);
    }

    public List<Gymnasium> getGymnasiums() {
        return new ArrayList<>(mGymnasiums.keySet());
    }

    public List<Group> getGroupsForGymnasium(Gymnasium gymnasium) {
        // Returns null for a gymnasium that is not in the map, unlike the id overload below, which
        // returns an empty list.
        return mGymnasiums.get(gymnasium);
    }

    public Gymnasium getGymnasiumById(long gymnasiumId) {
        for (Gymnasium gymnasium : mGymnasiums.keySet()) {
            if (gymnasium.getId() == gymnasiumId) {
                return gymnasium;
            }
        }

        return null;
    }

    public List<Group> getGroupsForGymnasium(long gymnasiumId) {
        for (Gymnasium gymnasium : mGymnasiums.keySet()) {
            if (gymnasium.getId() == gymnasiumId) {
                return mGymnasiums.get(gymnasium);
            }
        }

        return new ArrayList<>();
    }

}
