/*
 * Runs the repository's dimensions query for one athlete as a CursorLoader's background work. The
 * null URI and query arguments given to the parent go unused because loadInBackground is replaced.
 */
package com.quadadex.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import ua.in.iua.coachjournal.CJApplication;

public class DimensionsCursorLoader extends CursorLoader {

    private long mAthleteId;

    public DimensionsCursorLoader(Context context, long athleteId) {
        super(context, null, null, null, null, null);
        mAthleteId = athleteId;
    }

    @Override
    public Cursor loadInBackground() {
        return CJApplication.getInstance().getCJRepository().fetchAllDimensionsByAthleteId(mAthleteId);
    }
}
