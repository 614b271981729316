/*
 * Displays one athlete's name, phone number and birthday, with buttons to dial or text that
 * number. newInstance stores only the athlete id in the arguments, and onCreateView fetches the
 * full athlete from the application repository and fills the views. Without arguments, the
 * placeholder athlete with id -1 is shown. When the phone number is null or empty, a no-phone
 * string replaces it and both buttons are hidden.
 */
package com.quadadex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Athlete;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ua.in.iua.coachjournal.CJApplication;

public class AthleteDetailsFragment extends Fragment {

    private static final String ARG_ATHLETE_ID = "athlete_id";
    /**
     * Placeholder until onCreateView loads the athlete. The click listeners read this field at
     * click time, so they see the loaded athlete.
     */
    private Athlete mAthlete = new Athlete(-1);

    public AthleteDetailsFragment() {
    }

    public static AthleteDetailsFragment newInstance(@NonNull Athlete athlete) {
        AthleteDetailsFragment fragment = new AthleteDetailsFragment();
        Bundle bundle = new Bundle();
        // Only the id travels in the bundle, so the details are read again from the repository
        // each time the view is created, including after recreation.
        bundle.putLong(ARG_ATHLETE_ID, athlete.getId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_athlete_details, container, false);

        if (getArguments() != null) {
            long athleteId = getArguments().getLong(ARG_ATHLETE_ID);
            // The repository's result replaces the placeholder; the code below calls methods on it
            // directly, so it must not be null.
            mAthlete = CJApplication.getInstance().getCJRepository().fetchAthleteById(athleteId);
        }

        TextView textViewFullName = (TextView) view.findViewById(R.id.tvName);
        TextView textViewPhoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
        TextView textViewBirthday = (TextView) view.findViewById(R.id.tvBirthday);
        Button btnCall = (Button) view.findViewById(R.id.btnCall);
        Button btnSendSMS = (Button) view.findViewById(R.id.btnSendSMS);

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = mAthlete.getPhoneNumber();
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                }
            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = mAthlete.getPhoneNumber();
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
                    startActivity(intent);
                }
            }
        });

        textViewFullName.setText(mAthlete.getFullName());
        if (mAthlete.getPhoneNumber() != null && !mAthlete.getPhoneNumber().isEmpty()) {
            textViewPhoneNumber.setText(mAthlete.getPhoneNumber());
        } else {
            textViewPhoneNumber.setText(R.string.athlete_details_no_phone);
            btnCall.setVisibility(View.GONE);
            btnSendSMS.setVisibility(View.GONE);
        }

        // The birthday is shown only when the day and year are non-zero and the month is not
        // negative. The month goes to Calendar as is, so it is zero-based: 0 means January.
        if (mAthlete.getBirthday_day() != 0 && mAthlete.getBirthday_month() >= 0 && mAthlete.getBirthday_year() != 0)  {
            Calendar cal = new GregorianCalendar(TimeZone.getDefault());
            // The time is set to midnight but milliseconds are not reset; only the date part is
            // formatted, so this does not show.
            cal.set(mAthlete.getBirthday_year(), mAthlete.getBirthday_month(), mAthlete.getBirthday_day(), 0, 0, 0);
            Date time = cal.getTime();
            // Uses the device's date format for the current locale and user settings.
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
            textViewBirthday.setText(dateFormat.format(time));
        } else {
            textViewBirthday.setText(R.string.athlete_details_no_birthday);
        }

        return view;
    }
}
