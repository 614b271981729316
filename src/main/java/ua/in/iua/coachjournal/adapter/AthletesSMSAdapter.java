/*
 * Shows athletes as list rows with name, phone number and a checkbox, reading both the rows and
 * the selection state from a shared SMSAthleteModel. Rows are recycled, so getView rebinds the
 * text, the checked state and both click listeners every time. Ticking the checkbox or tapping
 * anywhere on the row selects or deselects that athlete's id in the model.
 */
package ua.in.iua.coachjournal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import ua.in.iua.coachjournal.screen.smsbroadcast.SMSAthleteModel;

public class AthletesSMSAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private final SMSAthleteModel mSMSAthleteModel;

    public AthletesSMSAdapter(@NonNull Context context, @NonNull SMSAthleteModel smsAthleteModel) {
        this.mLayoutInflater = LayoutInflater.from(context);
        mSMSAthleteModel = smsAthleteModel;
    }

    @Override
    public int getCount() {
        return mSMSAthleteModel.getDataSource().size();
    }

    @Override
    public Athlete getItem(int position) {
        return mSMSAthleteModel.getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are athlete ids rather than positions.
        return mSMSAthleteModel.getDataSource().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View athleteResView = convertView;
        if (athleteResView == null) {
            athleteResView = mLayoutInflater.inflate(R.layout.list_item_athlete_sms, parent, false);
        }

        TextView fullName = (TextView) athleteResView.findViewById(R.id.labelAthleteFullName);
        TextView phoneNumber = (TextView) athleteResView.findViewById(R.id.labelAthletePhoneNumber);
        CheckBox checkAthlete = (CheckBox) athleteResView.findViewById(R.id.checkBoxAthlete);

        final Athlete athlete = getItem(position);

        fullName.setText(athlete.getFullName());
        phoneNumber.setText(athlete.getPhoneNumber());
        // The checked state comes from the model, not from the recycled view, so a reused row
        // never keeps the previous athlete's tick.
        checkAthlete.setChecked(mSMSAthleteModel.isSelected(athlete.getId()));

        checkAthlete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                // A checkbox has already toggled itself when its click listener runs, so isChecked
                // here is the new state.
                if (checkBox.isChecked()) {
                    mSMSAthleteModel.selectAthlete(athlete.getId());
                } else {
                    mSMSAthleteModel.deSelectAthlete(athlete.getId());
                }
            }
        });


        athleteResView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row tap reads the state before flipping it, so the model is updated to match
                // the coming flip. setChecked does not fire the checkbox's click listener, so the
                // model changes only once per tap.
                if (checkAthlete.isChecked()) {
                    mSMSAthleteModel.deSelectAthlete(athlete.getId());
                } else {
                    mSMSAthleteModel.selectAthlete(athlete.getId());
                }

                checkAthlete.setChecked(!checkAthlete.isChecked());
            }
        });

        return athleteResView;
    }
}
