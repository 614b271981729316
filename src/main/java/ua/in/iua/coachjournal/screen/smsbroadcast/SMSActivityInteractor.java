/*
 * Background job that reads, from the repository, the athletes with phone numbers for one gym and
 * group, and reports them through the BaseInteractor callback. Any exception during the read is
 * printed and reported as onError instead.
 */
package ua.in.iua.coachjournal.screen.smsbroadcast;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.quadadex.model.Athlete;

import java.util.ArrayList;
import java.util.List;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.executors.Executor;
import ua.in.iua.coachjournal.executors.MainThread;
import ua.in.iua.coachjournal.interactors.BaseInteractor;

public class SMSActivityInteractor extends BaseInteractor<List<Athlete>> {

    private long mGymnasiumId;
    private long mGroupId;

    public SMSActivityInteractor(long gymId, long groupId, @NonNull Executor threadExecutor, @NonNull MainThread mainThread, @NonNull Callback<List<Athlete>> callback) {
        super(threadExecutor, mainThread, callback);
        mGymnasiumId = gymId;
        mGroupId = groupId;
    }

    @Override
    public void run() {
        try {
            Cursor cursor = CJApplication.getInstance().getCJRepository().fetchAllAthletesWithNumbers(mGymnasiumId, mGroupId);
            List<Athlete> athletes = new ArrayList<>();
            // An empty cursor skips the loop and still reports success with an empty list, so the
            // screen shows no athletes rather than an error.
            if (cursor.moveToFirst()) {
                do {
                    Athlete athlete = Athlete.fromCursor(cursor, false);
                    athletes.add(athlete);
                } while (cursor.moveToNext());
            }
            cursor.close();
            onSuccess(athletes);
        } catch (Exception e) {
            e.printStackTrace();
            onError();
        }
    }
}
