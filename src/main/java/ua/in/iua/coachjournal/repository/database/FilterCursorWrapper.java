/*
 * Wraps a cursor and scans it once at construction, keeping the positions of rows whose column
 * text contains the filter; both texts are lowercased in the default locale first. Rows with a
 * null value in that column are left out, and a null filter throws at toLowerCase. Every move goes
 * through moveToPosition, which maps a filtered position to the wrapped cursor's real row, so
 * count, position and the first/last checks all refer to the filtered list. The index list is
 * built only here, so later changes to the wrapped cursor are not reflected.
 */
package ua.in.iua.coachjournal.repository.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows only the rows whose column contains the filter text, ignoring case. An empty filter keeps
 * every row.
 */
class FilterCursorWrapper extends CursorWrapper {

    /**
     * Real row numbers of the matches in ascending order; index i holds filtered position i.
     */
    private final List<Integer> mRows = new ArrayList<>();
    /**
     * Filtered position: -1 means before the first row and mRows.size() means after the last.
     */
    private int mPosition = -1;

    FilterCursorWrapper(Cursor cursor, String filter, int columnIndex) {
        super(cursor);
        String text = filter.toLowerCase(Locale.getDefault());
        for (int row = 0; cursor.moveToPosition(row); row++) {
            String value = cursor.getString(columnIndex);
            if (value != null && value.toLowerCase(Locale.getDefault()).contains(text)) {
                mRows.add(row);
            }
        }
        // Puts the wrapped cursor back before its first row, as a fresh cursor would be.
        cursor.moveToPosition(-1);
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public boolean moveToPosition(int position) {
        if (position < 0) {
            mPosition = -1;
            super.moveToPosition(-1);
            return false;
        }
        if (position >= mRows.size()) {
            mPosition = mRows.size();
            // Moves the wrapped cursor past its own last row so that it also reports after-last.
            super.moveToPosition(super.getCount());
            return false;
        }
        mPosition = position;
        // Example: matches at rows 2 and 7 give mRows [2, 7], so moveToPosition(1) moves the
        // wrapped cursor to row 7.
        return super.moveToPosition(mRows.get(position));
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(mPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(mRows.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(mPosition + 1);
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(mPosition - 1);
    }

    @Override
    public boolean isFirst() {
        return mPosition == 0 && !mRows.isEmpty();
    }

    @Override
    public boolean isLast() {
        return mPosition == mRows.size() - 1 && !mRows.isEmpty();
    }

    @Override
    public boolean isBeforeFirst() {
        return mRows.isEmpty() || mPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return mRows.isEmpty() || mPosition == mRows.size();
    }
}
