/*
 * Creates a new training or edits an existing one, and lets the user pick which athletes attend
 * it. On start it either loads the training by id or builds an unsaved one from the gymnasium id
 * and date in the intent. It then fills the date, time and note fields and a group spinner, and
 * shows a checkable athlete list. The athlete list is built in a background task that also works
 * out each athlete's valid subscriptions for the training date. Every reload replaces the list
 * adapter, so callers take the current selection first and put it back in a callback. Saving
 * copies the selection and note into the training and adds or edits it in the repository;
 * `mHasChanges` decides whether pressing Up asks before leaving.
 */
package com.quadadex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quadadex.adapter.TrainingAthletesListAdapter;
import com.quadadex.coachjournal.R;
import com.quadadex.fragment.DatePickerFragment;
import com.quadadex.fragment.TimePickerFragment;
import com.quadadex.model.Athlete;
import com.quadadex.model.Group;
import com.quadadex.model.Subscription;
import com.quadadex.model.Training;
import com.quadadex.model.TrainingAthlete;
import com.quadadex.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ua.in.iua.coachjournal.CJApplication;
import ua.in.iua.coachjournal.mvp.BaseActivity;
import ua.in.iua.coachjournal.util.DateHelper;

public class TrainingEditActivity extends BaseActivity implements TrainingAthletesListAdapter.TrainingAthletesListAdapterListener {

    /**
     * Intent extra keys written by newIntent and read back in onCreate.
     */
    private static final String ARG_TRAINING_ID = "arg_training_id";
    private static final String ARG_GYMNASIUM_ID = "arg_gymnasium_id";
    private static final String ARG_DATE = "arg_date";

    /**
     * Request codes for the activities started for a result; onActivityResult branches on them,
     * and ATHLETE_ADD ends up in its catch-all branch, which only reloads.
     */
    private final static int SUBSCRIPTION_ADD = 1;
    private final static int ATHLETE_ADD = 2;
    private final static int SUBSCRIPTION_CHOOSE = 3;

    /**
     * Bundle key for the selected TrainingAthlete array kept across activity recreation.
     */
    private static final String BUNDLE_SAVE_ATHLETES = "selectedIds";
    private ListView mListView;

    private TextView mTextViewSelectedAthletesCount;
    /**
     * Starts as an unsaved placeholder with id -1 and is replaced when the intent carries an id
     * above 0; saveChanges uses `getId() > 0` to choose between edit and add.
     */
    private Training mTraining;
    private Button mButtonDate;
    private Button mButtonTime;
    /**
     * Set by date and time picks, note typing, athlete checks and subscription results; it is read
     * only when Up is pressed.
     */
    private boolean mHasChanges = false;
    private EditText mEditTextNote;

    /**
     * Replaced on every reload, so selection must always be read from the current instance, never
     * from a saved reference to an older adapter.
     */
    private TrainingAthletesListAdapter mAdapter;
    /**
     * Null until the user types a search and again after the search view closes; it is passed to
     * the athlete query as is.
     */
    private String mSearchString;
    /**
     * Starts as the synthetic "all groups" entry with id 0; reloadData reads its id, so it must be
     * set before a reload starts.
     */
    private Group mSelectedGroup;

    /**
     * A trainingId of 0 or less means "create new". The date must not be null because getTime is
     * called on it. Example: (ctx, -1, 5, today) opens an empty training for gymnasium 5 on today.
     */
    public static Intent newIntent(final Context context, final long trainingId, final long gymnasiumId, final Date date) {
        Intent intent = new Intent(context, TrainingEditActivity.class);
        intent.putExtra(ARG_TRAINING_ID, trainingId);
        intent.putExtra(ARG_GYMNASIUM_ID, gymnasiumId);
        intent.putExtra(ARG_DATE, date.getTime());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Placeholder kept only when there are no extras or the id is not positive; its id of -1
        // makes saveChanges call addTraining.
        mTraining = new Training(-1);

        setContentView(R.layout.activity_training_edit);

        initToolbar();

        mListView = (ListView) findViewById(R.id.listViewTrainingAthletes);
        mTextViewSelectedAthletesCount = (TextView) findViewById(R.id.textViewTrainingAthletesCount);
        mButtonDate = (Button) findViewById(R.id.textViewTrainingDate);
        mButtonTime = (Button) findViewById(R.id.textViewTrainingTime);
        mEditTextNote = (EditText) findViewById(R.id.editTextTrainingNote);
        Spinner spinnerGroup = (Spinner) findViewById(R.id.spinnerGroup);

        Bundle b = getIntent().getExtras();
        // With no extras the placeholder's date and note are not put into the buttons or note
        // field.
        if (b != null) {
            long trainingId = b.getLong(ARG_TRAINING_ID);
            if (trainingId > 0) {
                mTraining = CJApplication.getInstance().getCJRepository().fetchTrainingById(trainingId);
            } else {
                mTraining.setGymnasiumId(b.getLong(ARG_GYMNASIUM_ID));
                // Falls back to the current time only when ARG_DATE is missing; intents from
                // newIntent always carry it.
                mTraining.setDateTime(new Date(b.getLong(ARG_DATE, new Date().getTime())));
            }
            mButtonDate.setText(DateHelper.stringFromDateForButtonDateComponents(mTraining.getDateTime()));
            mButtonTime.setText(DateHelper.stringTimeFormat(mTraining.getDateTime()));
            mEditTextNote.setText(mTraining.getNote());
        }

        // Groups come from the training's gymnasium, which for a loaded training is the stored
        // one, not the intent extra.
        final List<Group> groups = CJApplication.getInstance().getCJRepository().getAllGroupsUnwrapped(mTraining.getGymnasiumId());
        final List<Group> spinnerGroups = new ArrayList<>();
        // Id 0 stands for "all groups" and sits at position 0, so spinner positions map straight
        // to spinnerGroups indices.
        final Group group = new Group(0);
        group.setFullName(getString(R.string.show_all_groups));
        mSelectedGroup = group;
        spinnerGroups.add(group);
        spinnerGroups.addAll(groups);

        spinnerGroup.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, spinnerGroups));

        // The adapter starts with no athletes, but its selection is preset from the training so
        // the count shows right away; rows appear only after a reload.
        mAdapter = new TrainingAthletesListAdapter(this, mTraining, new ArrayList<Athlete>());
        mAdapter.setSelectedItems(mTraining.getAthletes());
        mTextViewSelectedAthletesCount.setText(String.valueOf(mAdapter.getSelectedItems().size()));

        mListView.setAdapter(mAdapter);

        // After recreation the saved selection replaces the training's stored athletes, so checks
        // made before a rotation survive.
        if (savedInstanceState != null) {
            Parcelable[] restored = savedInstanceState.getParcelableArray(BUNDLE_SAVE_ATHLETES);
            TrainingAthlete[] athletes;
            if (restored != null) {
                // getParcelableArray returns Parcelable[], which cannot be cast to
                // TrainingAthlete[] directly; copyOf with the target class builds an array of the
                // right type.
                athletes = Arrays.copyOf(restored, restored.length, TrainingAthlete[].class);
            } else {
                // A missing key gives an empty selection rather than falling back to the
                // training's athletes.
                athletes = new TrainingAthlete[0];
            }
            mAdapter.setSelectedItems(new HashSet<>(Arrays.asList(athletes)));
        }

        mButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a quick second tap cannot open another picker; it is enabled again
                // at the top of onDateSet, before the null check.
                mButtonDate.setClickable(false);
                Bundle args = new Bundle();
                args.putSerializable("date", mTraining.getDateTime());
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setOnDateSetListener(new DatePickerFragment.DatePickerFragmentOnDateSetListener() {
                    @Override
                    public void onDateSet(Date date, String clickedButtonTag) {
                        mButtonDate.setClickable(true);
                        if (date != null) {
                            // Only the day changes: hour and minute come from the current
                            // training, everything else from the picked date. Example: training on
                            // the 3rd at 18:30, pick the 10th, result is the 10th at 18:30.
                            Calendar existingCalendar = Calendar.getInstance();
                            existingCalendar.setTime(mTraining.getDateTime());
                            int hours = existingCalendar.get(Calendar.HOUR_OF_DAY);
                            int minutes = existingCalendar.get(Calendar.MINUTE);
                            existingCalendar.setTime(date);
                            existingCalendar.set(Calendar.HOUR_OF_DAY, hours);
                            existingCalendar.set(Calendar.MINUTE, minutes);
                            mHasChanges = true;
                            mTraining.setDateTime(existingCalendar.getTime());
                            mButtonDate.setText(DateHelper.stringFromDateForButtonDateComponents(mTraining.getDateTime()));
                            // The time label is refreshed too because the whole Date object was
                            // replaced.
                            mButtonTime.setText(DateHelper.stringTimeFormat(mTraining.getDateTime()));
                            // The list is reloaded because subscriptions are looked up for the
                            // training date; the checks made so far are kept. A time change below
                            // does not reload.
                            doSearch(true, null);
                        }
                    }
                });
                datePickerFragment.setArguments(args);
                datePickerFragment.show(getSupportFragmentManager(), "dateDialog");
            }
        });
        mButtonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked until onTimeSet runs, in the same way as the date button.
                mButtonTime.setClickable(false);
                Bundle args = new Bundle();
                args.putSerializable("date", mTraining.getDateTime());
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                timePickerFragment.setOnDateSetListener(new TimePickerFragment.TimePickerFragmentOnDateSetListener() {
                    @Override
                    public void onTimeSet(Date date, String clickedButtonTag) {
                        mButtonTime.setClickable(true);
                        if (date != null) {
                            // Only the time changes: year, month and day come from the current
                            // training, the rest from the picked value. Example: the 10th at
                            // 18:30, pick 07:15, result is the 10th at 07:15.
                            Calendar existingCalendar = Calendar.getInstance();
                            existingCalendar.setTime(mTraining.getDateTime());
                            int day = existingCalendar.get(Calendar.DAY_OF_MONTH);
                            int month = existingCalendar.get(Calendar.MONTH);
                            int year = existingCalendar.get(Calendar.YEAR);
                            existingCalendar.setTime(date);
                            existingCalendar.set(Calendar.DAY_OF_MONTH, day);
                            existingCalendar.set(Calendar.MONTH, month);
                            existingCalendar.set(Calendar.YEAR, year);
                            mHasChanges = true;
                            mTraining.setDateTime(existingCalendar.getTime());
                            mButtonDate.setText(DateHelper.stringFromDateForButtonDateComponents(mTraining.getDateTime()));
                            mButtonTime.setText(DateHelper.stringTimeFormat(mTraining.getDateTime()));
                        }
                    }
                });
                timePickerFragment.setArguments(args);
                timePickerFragment.show(getSupportFragmentManager(), "timeDialog");
            }
        });

        // Added after the note was filled from the training, so loading the initial text does not
        // set `mHasChanges`.
        mEditTextNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mHasChanges = true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Picking a group reloads with a progress dialog. The selection is taken before the reload
        // because the reload swaps in a new adapter, and it is put back once the new list arrives,
        // so athletes checked in another group stay selected.
        spinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final Set<TrainingAthlete> selectedItems = mAdapter.getSelectedItems();
                // Set before reloadData because reloadData reads the group id from this field.
                mSelectedGroup = spinnerGroups.get(position);
                reloadData(new DataCallback() {
                    @Override
                    public void onResult(List<Athlete> athletes) {
                        mAdapter.setSelectedItems(selectedItems);
                        updateAthletesCount();
                    }
                }, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selection is stored as a Parcelable array, which requires TrainingAthlete to be
        // Parcelable; onCreate reads it back under the same key.
        Set<TrainingAthlete> selectedAthletes = mAdapter.getSelectedItems();
        TrainingAthlete[] array = selectedAthletes.toArray(new TrainingAthlete[selectedAthletes.size()]);
        outState.putParcelableArray(BUNDLE_SAVE_ATHLETES, array);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trainings_edit_activity, menu);
        // Guards against a menu resource that has no search item.
        if (menu.findItem(R.id.action_athlete_search) != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_athlete_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Both submit and every keystroke reload without a progress dialog, and each
                    // call starts its own background load.
                    mSearchString = query;
                    doSearch(false, null);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mSearchString = newText;
                    doSearch(false, null);
                    return true;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // No reload happens here; the cleared string only takes effect on the next
                    // reload. Returning false lets SearchView carry on with its normal closing.
                    mSearchString = null;
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Takes the selection, reloads, restores the selection into the new adapter, then runs the
     * optional callback and updates the count last, so selections the callback adds are counted.
     */
    private void doSearch(boolean showProgress, DataCallback callback) {
        final Set<TrainingAthlete> selectedItems = mAdapter.getSelectedItems();
        reloadData(new DataCallback() {
            @Override
            public void onResult(List<Athlete> athletes) {
                mAdapter.setSelectedItems(selectedItems);
                if (callback != null) {
                    callback.onResult(athletes);
                }
                updateAthletesCount();
            }
        }, showProgress);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save writes at once; add-athlete opens the athlete editor for the current gymnasium and
        // group, and its result reloads the list.
        if (item.getItemId() == R.id.action_training_edit_activity_save) {
            saveChanges();
        } else if (item.getItemId() == R.id.action_add_athlete) {
            startActivityForResult(AthleteEditActivity.newIntent(this, -1, mTraining.getGymnasiumId(), mSelectedGroup.getId()), ATHLETE_ADD);
        } else if (item.getItemId() == android.R.id.home && mHasChanges) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                    .setTitle(getString(R.string.alert_dialog_has_changes_title))
                    .setMessage(getString(R.string.alert_dialog_has_changes_message))
                    .setNegativeButton(getString(R.string.alert_dialog_has_changes_no_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "no" choice leaves without saving but still reports RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.alert_dialog_has_changes_yes_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveChanges();
                        }
                    }).create();
            alertDialog.show();
            // Consumes Up so the default navigation does not run while the dialog is open.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveChanges() {
        // The athlete set is taken from the current adapter, and the note is read from the field
        // here rather than on each keystroke.
        mTraining.setAthletes(mAdapter.getSelectedItems());
        mTraining.setNote(mEditTextNote.getText().toString());
        if (mTraining.getId() > 0)
            CJApplication.getInstance().getCJRepository().editTraining(mTraining);
        else
            CJApplication.getInstance().getCJRepository().addTraining(mTraining);
        // Both the edit and the add path finish with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void athleteChecked() {
        mHasChanges = true;
        updateAthletesCount();
    }

    private void updateAthletesCount() {
        mTextViewSelectedAthletesCount.setText(String.valueOf(mAdapter.getSelectedItems().size()));
    }


    /**
     * Fired when a subscription has to be added or chosen for the athlete.
     */
    @Override
    public void subscriptionAddingRequested(final long athleteId) {
        // Not cancelable, so only the three buttons close it: cancel does nothing, "add" opens an
        // editor for a new subscription for this athlete (id -1), and the positive button opens a
        // chooser for an existing subscription.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
        final TrainingEditActivity activity = this;
        builder.setTitle(getResources().getString(R.string.alert_dialog_warning))
                .setMessage(getResources().getString(R.string.alert_dialog_training_add_new_subscription))
                .setCancelable(false)
                .setNegativeButton(R.string.alert_dialog_cancel, null)
                .setNeutralButton(R.string.alert_dialog_add, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(SubscriptionEditActivity.newIntent(activity, -1, athleteId), SUBSCRIPTION_ADD);

                    }
                })
                .setPositiveButton(R.string.trainings_shared, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chooser gets the training's date and the group, or 0 when no group
                        // is set, so it can offer subscriptions valid for that training.
                        startActivityForResult(ChooseSubscriptionActivity.newIntent(activity, mTraining.getGymnasiumId(), mSelectedGroup != null ? mSelectedGroup.getId() : 0, athleteId, mTraining.getDateTime()), SUBSCRIPTION_CHOOSE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A new subscription changes the athlete's available trainings, so the list reloads either
        // way; on success the returned athlete is also checked.
        if (requestCode == SUBSCRIPTION_ADD) {
            if (resultCode == RESULT_OK) {
                final Set<TrainingAthlete> selectedItems = mAdapter.getSelectedItems();
                long athleteId = -1;
                // Without extras the id stays -1 and the loop below checks no one.
                if (data != null && data.getExtras() != null)
                    athleteId = data.getExtras().getLong("athlete");
                final long finalAthleteId = athleteId;
                doSearch(true, new DataCallback() {
                    @Override
                    public void onResult(List<Athlete> athletes) {
                        mAdapter.setSelectedItems(selectedItems);
                        // Only the athlete whose id matches the returned "athlete" extra is
                        // selected, on top of the restored selection.
                        for (Athlete athlete : athletes) {
                            if (finalAthleteId == athlete.getId()) {
                                mAdapter.selectAthlete(athlete);
                            }
                        }
                        mHasChanges = true;
                    }
                });
            } else {
                doSearch(true, null);
            }
        } else if (requestCode == SUBSCRIPTION_CHOOSE) {
            // A cancelled choice does not reload. On success with no data only the previous
            // selection is restored.
            if (resultCode == RESULT_OK) {
                final Set<TrainingAthlete> selectedItems = mAdapter.getSelectedItems();
                if (data == null) {
                    doSearch(true, new DataCallback() {
                        @Override
                        public void onResult(List<Athlete> athletes) {
                            mAdapter.setSelectedItems(selectedItems);
                            mHasChanges = true;
                        }
                    });
                } else {
                    // Each missing extra reads as 0; the three ids go to the adapter together so
                    // the athlete is checked against the chosen subscription.
                    final long athleteId = data.getLongExtra("arg_athlete_id", 0);
                    final long subscriptionId = data.getLongExtra("arg_subscription_id", 0);
                    final long subscriptionAthleteId = data.getLongExtra("arg_subscription_athlete_id", 0);
                    doSearch(true, new DataCallback() {
                        @Override
                        public void onResult(List<Athlete> athletes) {
                            mAdapter.setSelectedItems(selectedItems);
                            mAdapter.selectAthlete(athleteId, subscriptionId, subscriptionAthleteId);
                            mHasChanges = true;
                        }
                    });
                }
            }
        } else {
            // Covers ATHLETE_ADD and any other code: reload whatever the result so a newly added
            // athlete shows up, with the selection kept by doSearch.
            doSearch(true, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reloadData(final DataCallback callback, boolean showProgress) {
        // Reads the gymnasium, group, search text, training date and sort preference at call time,
        // so changes made before the call take effect.
        reloadData(mTraining.getGymnasiumId(), mSelectedGroup.getId(),
                mSearchString, mTraining.getDateTime(),
                PreferencesManager.getInstance(this).isSortBySubscriptions(), new DataCallback() {
                    @Override
                    public void onResult(List<Athlete> athletes) {
                        // A fresh adapter is built from the loaded athletes; any selection has to
                        // be put back by the callback.
                        mAdapter = new TrainingAthletesListAdapter(TrainingEditActivity.this, mTraining, athletes);
                        mListView.setAdapter(mAdapter);
                        updateAthletesCount();
                        if (callback != null){
                            callback.onResult(athletes);
                        }
                    }
                }, showProgress);
    }

    private void reloadData(final long gymnasiumId, final long groupId, final String query, final Date queryDate, final boolean sortBySubscriptionsAvailability, final DataCallback callback, final boolean showProgress) {
        // The dialog is always created but shown only when showProgress is true. It cannot be
        // cancelled, so the user waits for the load to finish.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_loading_athletes));
        progressDialog.setMessage(getString(R.string.progress_please_wait_a_moment));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (showProgress)
            progressDialog.show();
        AsyncTask<Void, Integer, List<Athlete>> asyncTask = new AsyncTask<Void, Integer, List<Athlete>>() {

            @Override
            protected List<Athlete> doInBackground(Void... voids) {
                // The athlete query takes the date as an SQL string, while the subscription lookup
                // below takes the Date itself.
                final String queryDateString = DateHelper.stringFromDateForSQL(queryDate);
                List<Athlete> athletes = CJApplication.getInstance().getCJRepository().fetchAllAthletesAsList(gymnasiumId, groupId, query, queryDateString, sortBySubscriptionsAvailability);
                publishProgress(0);
                int i = 0;
                for (Athlete athlete : athletes) {
                    // For each athlete the remaining trainings of every valid subscription are
                    // added up. Example: 10 with 4 used and 8 with 8 used gives 6 + 0 = 6.
                    List<Subscription> subscriptions = CJApplication.getInstance().getCJRepository().findValidSubscriptionsForAthlete(athlete, queryDate);
                    long count = 0;
                    for (Subscription subscription : subscriptions) {
                        count += subscription.getNumberOfTrainings() - subscription.getUsedTrainingsCount();
                    }
                    athlete.setAvailableSubscriptions(subscriptions);
                    athlete.setAvailableTrainingsCount(count);
                    // `i` is increased before dividing, so the last athlete reports 100. Example
                    // with 3 athletes: 33, 66, 100. An empty list skips the loop, so there is no
                    // division by zero and only 0 is published.
                    publishProgress((int) Math.floor((float)++i / (float)athletes.size() * 100f));
                }
                return athletes;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Progress values are ignored while the dialog is hidden.
                if (showProgress)
                    progressDialog.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(List<Athlete> athletes) {
                super.onPostExecute(athletes);
                // Dismissed even when it was never shown, before the callback runs on the main
                // thread.
                progressDialog.dismiss();
                if (callback != null) {
                    callback.onResult(athletes);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Receives the loaded athletes on the main thread once a reload has finished.
     */
    private interface DataCallback {
        void onResult(List<Athlete> athletes);
    }
}
