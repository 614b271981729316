/*
 * Form for creating a new athlete or editing an existing one, chosen by the athlete id in the
 * launching intent: an id above 0 loads that athlete and fills the fields, otherwise a new athlete
 * is prepared for the given gymnasium and, optionally, group. The birthday field opens a
 * DatePickerFragment whose callback writes day, month and year straight into mAthlete. Name and
 * phone are copied from the text fields only on save. save() checks the name, keeps the phone
 * contact in step when contact syncing is on and permitted, stores the athlete through the
 * repository and finishes with RESULT_OK, first showing a notice if syncing had to be turned off.
 */
package com.quadadex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.quadadex.coachjournal.R;
import com.quadadex.contacts.ContactOperation;
import com.quadadex.fragment.DatePickerFragment;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.preferences.PreferencesManager;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.util.DateHelper;

public class AthleteEditActivity extends BaseActivity {

    /**
     * Extra keys shared by newIntent and onCreate.
     */
    private static final String ARG_ATHLETE_ID = "arg_athlete_id";
    private static final String ARG_GYMNASIUM_ID = "arg_gym_id";
    private static final String ARG_GROUP_ID = "arg_group_id";
    private TextInputLayout mTextInputLayoutFullName;
    private EditText mEditTextFullName;
    private EditText mEditTextPhoneNumber;
    private EditText mEditTextBirthday;

    /**
     * Starts as an unsaved placeholder with id -1, so save() takes the create path unless onCreate
     * loads a stored athlete.
     */
    private Athlete mAthlete = new Athlete(-1L);
    /**
     * Group the new athlete joins after being added; 0 means none.
     */
    private long mGroupId = 0;

    public static Intent newIntent(Context context, long id, long gymnasiumId, long groupId) {
        Intent intent = new Intent(context, AthleteEditActivity.class);
        intent.putExtra(ARG_ATHLETE_ID, id);
        intent.putExtra(ARG_GYMNASIUM_ID, gymnasiumId);
        intent.putExtra(ARG_GROUP_ID, groupId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athlete_edit);

        initToolbar();

        mEditTextFullName = (EditText) findViewById(R.id.textEditAthleteEditFullName);
        mEditTextPhoneNumber = (EditText) findViewById(R.id.textEditAthleteEditPhoneNumber);
        mEditTextBirthday = (EditText) findViewById(R.id.buttonBirthday);

        mTextInputLayoutFullName = (TextInputLayout) findViewById(R.id.textInputLayoutFullName);

        mEditTextFullName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the name clears the empty-name error set by save().
                mTextInputLayoutFullName.setError(null);
                mTextInputLayoutFullName.setErrorEnabled(false);
            }
        });

        mEditTextBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //disabling the onClickListener untill the user picks a date
                mEditTextBirthday.setClickable(false);

                //putting a date in the arguments bundle
                Bundle args = new Bundle();

                // Only year, month and day are replaced, so the time of day stays the current one;
                // with no stored birthday (day 0) the picker opens on today.
                GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
                if (mAthlete.getBirthday_day() > 0) {
                    // Months are kept as Calendar's zero-based values, the same form onDateSet
                    // stores below, so March is kept as 2.
                    calendar.set(mAthlete.getBirthday_year(), mAthlete.getBirthday_month(), mAthlete.getBirthday_day());
                }

                calendar.setTimeZone(TimeZone.getDefault());

                // The picker reads its initial date from this date argument.
                args.putSerializable("date", calendar.getTime());
                DatePickerFragment datePickerFragment = new DatePickerFragment();

                datePickerFragment.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {

                    @Override
                    public void onDateSet(Date pickedDate, String tag) {
                        mEditTextBirthday.setClickable(true);
                        // A null date leaves the birthday unchanged; clickability is restored
                        // either way so the field can be tapped again.
                        if (pickedDate != null) {
                            Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
                            calendar.setTime(pickedDate);
                            // Only the birthday fields change here; the athlete is not stored
                            // until save().
                            mAthlete.setBirthdayDay(calendar.get(Calendar.DAY_OF_MONTH));
                            mAthlete.setBirthdayMonth(calendar.get(Calendar.MONTH));
                            mAthlete.setBirthdayYear(calendar.get(Calendar.YEAR));
                            mEditTextBirthday.setText(DateHelper.stringFromDateForButtonDateComponents(pickedDate));
                        }
                    }
                });

                datePickerFragment.setArguments(args);

                datePickerFragment.show(AthleteEditActivity.this.getSupportFragmentManager(), "dateDialog");
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long id = extras.getLong(ARG_ATHLETE_ID);

            // An id above 0 means edit; a missing id extra reads as 0 and, like a negative id,
            // means create.
            if (id > 0) {
                mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(id);
                // A day of 0 marks a missing birthday, which is shown as the no-birthday text.
                if (mAthlete.getBirthday_day() > 0) {
                    Calendar calendar = new GregorianCalendar();
                    calendar.set(mAthlete.getBirthday_year(), mAthlete.getBirthday_month(), mAthlete.getBirthday_day());
                    calendar.setTimeZone(TimeZone.getDefault());
                    mEditTextBirthday.setText(DateHelper.stringFromDateForButtonDateComponents(calendar.getTime()));
                } else {
                    mEditTextBirthday.setText(getString(R.string.button_no_birthday));
                }
                mEditTextFullName.setText(mAthlete.getFullName());
                mEditTextPhoneNumber.setText(mAthlete.getPhoneNumber());

                setTitle(R.string.title_activity_athlete_edit);
            } else {
                mEditTextBirthday.setText(getString(R.string.button_no_birthday));
                // Gymnasium and group ids are read only for a new athlete.
                mAthlete.setGymnasiumId(extras.getLong(ARG_GYMNASIUM_ID));
                mGroupId = extras.getLong(ARG_GROUP_ID);

                setTitle(R.string.title_activity_athlete_new);
            }
        }

        // Added after the fields are filled, so it formats only what the user types from now on
        // and not the loaded number.
        mEditTextPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_athlete_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.menuSave) {
            save();
            result = true;
        } else if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void save() {
        String name = mEditTextFullName.getText().toString();
        // An empty name keeps the activity open with an error under the field, and nothing is
        // stored.
        if (name.isEmpty()) {
            mTextInputLayoutFullName.setErrorEnabled(true);
            mTextInputLayoutFullName.setError(getString(R.string.dialog_empty_name));
        } else {
            mAthlete.setFullName(name);
            mAthlete.setPhoneNumber(mEditTextPhoneNumber.getText().toString());

            long androidContactId = 0;
            ContactOperation op = new ContactOperation(this);

            // read once, before syncing may get switched off below
            boolean contactSyncing = PreferencesManager.getInstance(this).isContactSyncing();
            boolean needToNotify = false;

            if (contactSyncing) {
                // Without contact permission, syncing is switched off in the preferences and the
                // user is told once saving has finished.
                if (!op.checkPermissions(this)) {
                    needToNotify = true;
                    PreferencesManager.getInstance(this).enableContactSyncing(false);
                } else {
                    // The linked contact id is picked up only when syncing is on and permitted;
                    // otherwise androidContactId stays 0 and the edit path leaves contacts alone.
                    androidContactId = mAthlete.getContactId();
                }
            }

            if (mAthlete.getId() > 0) {
                // The old phone contact is replaced by a new one with the edited name and number;
                // the new id is kept only if creation returned one above 0, otherwise the athlete
                // keeps its old contact id.
                if (androidContactId > 0) {
                    op.removeContact(androidContactId);
                    androidContactId = op.createContact(mAthlete.getFullName(), mAthlete.getPhoneNumber());
                    if (androidContactId > 0) {
                        mAthlete.setContactId(androidContactId);
                    }
                }
                CJApplication.getInstance().getCJRepository().editAthlete(mAthlete);
            } else {
                // Permissions are checked again here. When syncing is off, this branch also marks
                // a notice, but the dialog below appears only if syncing was on at the start.
                if (contactSyncing && op.checkPermissions(this)) {
                    androidContactId = op.createContact(mAthlete.getFullName(), mAthlete.getPhoneNumber());
                    if (androidContactId > 0) {
                        mAthlete.setContactId(androidContactId);
                    }
                } else {
                    needToNotify = true;
                    PreferencesManager.getInstance(this).enableContactSyncing(false);
                }

                CJApplication.getInstance().getCJRepository().addAthlete(mAthlete);

                // addAthleteToGroup receives mAthlete.getId() as read after addAthlete; a group id
                // that matches no group is skipped.
                if (mGroupId > 0) {
                    Group group = CJApplication.getInstance().getCJRepository().fetchGroupById(mGroupId);
                    if (group != null) {
                        CJApplication.getInstance().getCJRepository().addAthleteToGroup(mAthlete.getId(), group);
                    }
                }
            }

            // Finishing waits for the dialog's button so the notice is seen; RESULT_OK is returned
            // on both paths, and AthleteDetailsActivity fetches the athlete again when it gets the
            // result.
            if (contactSyncing && needToNotify) {
                AlertDialog alertDialog = new AlertDialog.Builder(AthleteEditActivity.this).
                        setTitle(getString(R.string.alert_dialog_contact_sync_title)).
                        setMessage(getString(R.string.alert_dialog_contact_sync_message)).
                        setPositiveButton(getString(R.string.alert_dialog_contact_sync_ok_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                }).create();
                alertDialog.show();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
