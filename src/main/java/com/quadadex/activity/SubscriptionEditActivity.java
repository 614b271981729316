/*
 * An Android screen that edits an athlete's subscription, or creates a new one. onCreate reads the
 * launch extras and either loads the stored record from the application repository or fills a new
 * one with today's dates, then writes its values into the fields. The three date pickers write
 * straight into the shared mSubscription as soon as a date is chosen. The cost and training-count
 * fields are read only when the save menu item runs save(). save() checks the count, stores the
 * record through add or edit, returns RESULT_OK and closes the screen.
 */
package com.quadadex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quadadex.coachjournal.R;
import com.quadadex.fragment.DatePickerFragment;
import com.quadadex.model.Subscription;

import java.util.Date;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.util.DateHelper;

public class SubscriptionEditActivity extends BaseActivity {

    private static final String DATETIME_DIALOG_START_DATE = "startDate";
    private static final String DATETIME_DIALOG_END_DATE = "endDate";
    private static final String DATETIME_DIALOG_PURCHASE_DATE = "purchaseDate";
    /**
     * Replaced in onCreate when a positive id is passed; otherwise this instance is filled in and
     * later saved. save() picks addSubscription whenever getId() is not positive.
     */
    private Subscription mSubscription = new Subscription(-1L);
    /**
     * The three date fields are EditTexts that act as buttons: tapping one opens a date-picker
     * dialog instead of taking typed text.
     */
    private EditText mEditTextCost, mEditTextNumberOfTrainings, mButtonEndDate,
                        mButtonStartDate, mButtonPurchaseDate;
    private TextInputLayout mTextInputLayoutCost, mTextInputLayoutNumberOfTrainings;

    /**
     * onCreate reads both extras. A subscription id of zero or less opens the screen in add mode,
     * and the athlete id is used only in that case.
     */
    public static Intent newIntent (Context packageContext, long subscriptionId, long athleteId) {
        Intent intent = new Intent(packageContext, SubscriptionEditActivity.class);
        intent.putExtra("_id", subscriptionId);
        intent.putExtra("athlete", athleteId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_edit);
        initToolbar();

        mEditTextCost = (EditText) findViewById(R.id.editTextSubscriptionEditCost);
        mEditTextNumberOfTrainings = (EditText) findViewById(R.id.editTextSubscriptionEditNumberOfTrainings);
        mButtonEndDate = (EditText) findViewById(R.id.buttonSubscriptionEditEndDate);
        mButtonStartDate = (EditText) findViewById(R.id.buttonSubscriptionEditStartDate);
        mButtonPurchaseDate = (EditText) findViewById(R.id.buttonSubscriptionEditPurchaseDate);
        mTextInputLayoutCost = (TextInputLayout) findViewById(R.id.textInputLayoutCost);
        mTextInputLayoutNumberOfTrainings = (TextInputLayout) findViewById(R.id.textInputLayoutNumberOfTraining);

        // Each date field turns off its own clicks until the dialog reports back, so a second tap
        // cannot stack another picker. The start picker's upper bound is the current end date, so
        // start cannot be chosen after end.
        mButtonStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonStartDate.setClickable(false);
                Bundle args = new Bundle();
                args.putSerializable("date", mSubscription.getStartDate());
                DatePickerFragment dpf = new DatePickerFragment();
                dpf.setMaxDate(mSubscription.getEndDate());
                dpf.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date, String dialogTag) {
                        mButtonStartDate.setClickable(true);
                        // A null date leaves the subscription and the field text unchanged; only
                        // the field's clickable state is restored.
                        if (date != null) {
                            // Start is moved to the start of its day and end to the end of its
                            // day, so the range covers both boundary days in full.
                            Date startDate = DateHelper.getStartOfDay(date);
                            mSubscription.setStartDate(startDate);
                            mButtonStartDate.setText(DateHelper.stringFromDateForButtonDateComponents(startDate));
                        }
                    }
                });
                dpf.setArguments(args);
                dpf.show(getSupportFragmentManager(), DATETIME_DIALOG_START_DATE);
            }
        });

        mButtonEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonEndDate.setClickable(false);
                Bundle args = new Bundle();
                args.putSerializable("date", mSubscription.getEndDate());
                DatePickerFragment dpf = new DatePickerFragment();
                // Mirrors the start picker: the end date cannot be picked before the current start
                // date.
                dpf.setMinDate(mSubscription.getStartDate());
                dpf.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date, String dialogTag) {
                        mButtonEndDate.setClickable(true);
                        if (date != null) {
                            Date endDate = DateHelper.getEndOfDay(date);
                            mSubscription.setEndDate(endDate);
                            mButtonEndDate.setText(DateHelper.stringFromDateForButtonDateComponents(endDate));
                        }
                    }
                });
                dpf.setArguments(args);
                dpf.show(getSupportFragmentManager(), DATETIME_DIALOG_END_DATE);
            }
        });

        mButtonPurchaseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonPurchaseDate.setClickable(false);
                Bundle args = new Bundle();
                args.putSerializable("date", mSubscription.getPurchaseDate());
                DatePickerFragment dpf = new DatePickerFragment();
                // The purchase picker has no bounds, and the picked value is stored as returned,
                // without moving it to a day boundary.
                dpf.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date, String dialogTag) {
                        mButtonPurchaseDate.setClickable(true);
                        if (date != null) {
                            mSubscription.setPurchaseDate(date);
                            mButtonPurchaseDate.setText(DateHelper.stringFromDateForButtonDateComponents(date));
                        }
                    }
                });
                dpf.setArguments(args);
                dpf.show(getSupportFragmentManager(), DATETIME_DIALOG_PURCHASE_DATE);
            }
        });

        mEditTextNumberOfTrainings.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error left by a rejected save as soon as the user edits the count.
                mTextInputLayoutNumberOfTrainings.setError(null);
                mTextInputLayoutNumberOfTrainings.setErrorEnabled(false);
            }
        });

        // With no extras, no title is set, the fields are not filled, and mSubscription keeps its
        // initial state.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            long id = bundle.getLong("_id");
            // In edit mode the fetched record replaces the initial instance, and its positive id
            // later sends save() to editSubscription.
            if (id > 0) {
                setTitle(R.string.title_activity_subscription_edit);
                mSubscription = CJApplication.getInstance().getCJRepository().fetchSubscriptionById(id);
            } else {
                setTitle(R.string.title_activity_subscription_add);
                // A new subscription is bought now and runs for today only, from the start of
                // today to the end of today.
                Date now = new Date();
                mSubscription.setAthleteId(bundle.getLong("athlete"));
                mSubscription.setPurchaseDate(now);
                mSubscription.setStartDate(DateHelper.getStartOfDay(now));
                mSubscription.setEndDate(DateHelper.getEndOfDay(now));
            }

            mButtonStartDate.setText(DateHelper.stringFromDateForButtonDateComponents(mSubscription.getStartDate()));
            mButtonEndDate.setText(DateHelper.stringFromDateForButtonDateComponents(mSubscription.getEndDate()));
            mButtonPurchaseDate.setText(DateHelper.stringFromDateForButtonDateComponents(mSubscription.getPurchaseDate()));
            // cost is stored in hundredths
            mEditTextCost.setText(String.valueOf(mSubscription.getCost() / 100f));
            // The count is shown as a whole number, and save() parses it back with Long.valueOf.
            mEditTextNumberOfTrainings.setText(String.valueOf(mSubscription.getNumberOfTrainings()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_subscription_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the save item is handled here and reported as consumed; every other item goes to
        // the base class.
        if (id == R.id.menuSave) {
            save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the training count and rejects zero, or fewer than the trainings already used, by
     * showing an error on its input layout. The screen then stays open. Only a valid count leads
     * to the cost conversion, the write to the repository and finish().
     */
    private void save() {
        long newNum = 0;
        try {
            // Empty or non-numeric text leaves newNum at 0, so it gets the zero-count error below
            // instead of failing.
            newNum = Long.valueOf(mEditTextNumberOfTrainings.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The count cannot drop below the trainings already used: with 5 used, entering 3 shows
        // the error, and 5 or more is accepted.
        long usedNum = mSubscription.getUsedTrainingsCount();
        if (newNum == 0) {
            mTextInputLayoutNumberOfTrainings.setErrorEnabled(true);
            mTextInputLayoutNumberOfTrainings.setError(getString(R.string.alert_dialog_subscription_wrong_number_of_training_zero));
        }
        else if (newNum < usedNum) {
            mTextInputLayoutNumberOfTrainings.setErrorEnabled(true);
            mTextInputLayoutNumberOfTrainings.setError(getString(R.string.alert_dialog_subscription_wrong_number_of_training));
        } else {
            double subscriptionCost = 0;
            try {
                // The cost is typed in whole units and stored in hundredths, rounded to the nearest
                // hundredth in the finally block. For example, "19.99" becomes 1998.99... and is
                // stored as 1999.
                subscriptionCost = Double.valueOf(mEditTextCost.getText().toString()) * 100;
            } catch (NumberFormatException e) {
                // unparsable cost is saved as zero
            } finally {
                mSubscription.setCost(Math.round(subscriptionCost));
            }
            // The count is set only after validation, so a rejected save leaves the record's count
            // as it was.
            mSubscription.setNumberOfTrainings(newNum);
            // A positive id means the record came from the repository and is updated; anything
            // else is inserted as new.
            if (mSubscription.getId() > 0)
                CJApplication.getInstance().getCJRepository().editSubscription(mSubscription);
            else
                CJApplication.getInstance().getCJRepository().addSubscription(mSubscription);
            // Returns the launching intent, so the caller gets back the same _id and athlete
            // extras it sent.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
}
