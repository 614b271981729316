/*
 * Form for creating or editing one set of an athlete's body measurements. newIntent passes a
 * record id and an athlete id. onCreate fetches the record when the id is positive; otherwise it
 * stamps the default record (id -1) with the current time and the athlete id. It then copies every
 * measurement and the date into the fields. The Save menu item calls save, which parses each field
 * back into mDimensions. save then edits or adds the record through the repository depending on
 * its id, and finishes with RESULT_OK.
 */
package com.quadadex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.quadadex.coachjournal.R;
import com.quadadex.model.AthleteDimensions;

import java.util.Date;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.util.DateHelper;

public class DimensionsEditActivity extends BaseActivity {
    /**
     * The id of -1 marks a record that is not stored yet. save checks getId() > 0 to choose
     * between editing and adding.
     */
    private AthleteDimensions mDimensions = new AthleteDimensions(-1L);

    private EditText mEditTextHeight;
    private EditText mEditTextWeight;
    private EditText mEditTextBreastVolume;
    private EditText mEditTextUnderBustVolume;
    private EditText mEditTextWaist;
    private EditText mEditTextAssVolume;
    private EditText mEditTextHipVolume;
    private EditText mEditTextHandVolume;

    public static Intent newIntent(Context packageContext, long athleteId, long id) {
        Intent intent = new Intent(packageContext, DimensionsEditActivity.class);
        // The raw keys "_id" and "athlete" must match the keys read in onCreate.
        intent.putExtra("_id", id);
        intent.putExtra("athlete", athleteId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dimensions_edit);

        initToolbar();

        mEditTextHeight = (EditText) findViewById(R.id.textEditDimensionsEditHeight);
        mEditTextWeight = (EditText) findViewById(R.id.textEditDimensionsEditWeight);
        mEditTextBreastVolume = (EditText) findViewById(R.id.textEditDimensionsEditBreastVolume);
        mEditTextUnderBustVolume = (EditText) findViewById(R.id.textEditDimensionsEditUnderBustVolume);
        mEditTextWaist = (EditText) findViewById(R.id.textEditDimensionsEditWaist);
        mEditTextAssVolume = (EditText) findViewById(R.id.textEditDimensionsEditAssVolume);
        mEditTextHipVolume = (EditText) findViewById(R.id.textEditDimensionsEditHipVolume);
        mEditTextHandVolume = (EditText) findViewById(R.id.textEditDimensionsEditHandVolume);
        EditText textViewDateTime = (EditText) findViewById(R.id.textViewDimensionsDateTime);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long id = extras.getLong("_id");
            // A missing key gives 0, so both 0 and negative ids mean a new record.
            if (id > 0) {
                mDimensions = CJApplication.getInstance().getCJRepository().
                        fetchAthleteDimensionsById(id);
            } else {
                // The current time is set only for new records; an edited record keeps its stored
                // timestamp.
                mDimensions.setDateTime(new Date());
                mDimensions.setAthleteId(extras.getLong("athlete"));
            }

            mEditTextHeight.setText(String.valueOf(mDimensions.getHeight()));
            mEditTextWeight.setText(String.valueOf(mDimensions.getWeight()));
            mEditTextBreastVolume.setText(String.valueOf(mDimensions.getBreastVolume()));
            mEditTextUnderBustVolume.setText(String.valueOf(mDimensions.getUnderBustVolume()));
            mEditTextWaist.setText(String.valueOf(mDimensions.getWaist()));
            mEditTextAssVolume.setText(String.valueOf(mDimensions.getAssVolume()));
            mEditTextHipVolume.setText(String.valueOf(mDimensions.getHipVolume()));
            mEditTextHandVolume.setText(String.valueOf(mDimensions.getHandVolume()));
            // The date is only displayed. save never reads this field back, so the form cannot
            // change the timestamp.
            textViewDateTime.setText(DateHelper.stringFromDateForCell(mDimensions.getDateTime()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_dimensions_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.menuSave) {
            save();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Returns 0.0f for any text that does not parse. For example, "" or "abc" give 0.0, and "1,5"
     * also gives 0.0 because Float.valueOf expects a dot as the decimal separator. Surrounding
     * spaces are allowed: " 1.5 " gives 1.5.
     */
    private Float stringToFloat(String val) {
        Float result;
        try {
            result = Float.valueOf(val);
        } catch (NumberFormatException e) {
            result = 0.0f;
        }
        return result;
    }

    private void save() {
        // Each field is parsed on its own, so an empty or malformed field stores 0 while the other
        // fields keep their values.
        mDimensions.setHeight(stringToFloat(mEditTextHeight.getText().toString()));
        mDimensions.setWeight(stringToFloat(mEditTextWeight.getText().toString()));
        mDimensions.setBreastVolume(stringToFloat(mEditTextBreastVolume.getText().toString()));
        mDimensions.setUnderBustVolume(stringToFloat(mEditTextUnderBustVolume.getText().toString()));
        mDimensions.setWaist(stringToFloat(mEditTextWaist.getText().toString()));
        mDimensions.setAssVolume(stringToFloat(mEditTextAssVolume.getText().toString()));
        mDimensions.setHipVolume(stringToFloat(mEditTextHipVolume.getText().toString()));
        mDimensions.setHandVolume(stringToFloat(mEditTextHandVolume.getText().toString()));

        // A positive id means the record came from the repository in onCreate, so it is updated;
        // otherwise it is inserted.
        if (mDimensions.getId() > 0) {
            CJApplication.getInstance().getCJRepository().editAthleteDimensions(mDimensions);
        } else {
            CJApplication.getInstance().getCJRepository().addAthleteDimensions(mDimensions);
        }

        // The result carries no data; the caller must reload anything it wants to show.
        setResult(RESULT_OK);
        finish();
    }
}
