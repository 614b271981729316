/*
 * Supplies a CursorLoader whose background work is the repository's birthday-athlete query rather
 * than a content-provider query, while CursorLoader still handles delivery and closing of replaced
 * cursors.
 */
package com.quadadex.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import ua.in.iua.coachjournal.CJApplication;

public class AthleteBirthdaysCursorLoader extends CursorLoader {
    public AthleteBirthdaysCursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        return CJApplication.getInstance().getCJRepository().getAthletesWithHappyBirthday();
    }
}
