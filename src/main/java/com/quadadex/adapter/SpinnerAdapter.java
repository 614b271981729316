package com.quadadex.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.quadadex.model.Gymnasium;

import java.util.List;

/**
 * Lists gymnasiums by title in a spinner; getItem gives the Gymnasium itself.
 */
public class SpinnerAdapter extends ArrayAdapter<Gymnasium> {

    public SpinnerAdapter(Context context, List<Gymnasium> gymnasiums) {
        super(context, android.R.layout.simple_spinner_item, gymnasiums);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
