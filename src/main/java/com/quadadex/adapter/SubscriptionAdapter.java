/*
 * Lists subscriptions from a cursor; each row shows cost, purchase date, start and end dates, a
 * used/total/available training line and a colored status. The adapter starts with no cursor, and
 * getItem moves the shared cursor before building a Subscription. The status has three cases. With
 * trainings left and the current time strictly between start and end, it is green "has available
 * trainings". With trainings left outside that period, it is red "period isn't valid". With none
 * left, it uses the default text color and reads "closed".
 */
package com.quadadex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadadex.coachjournal.R;
import com.quadadex.model.Subscription;

import ua.in.iua.coachjournal.util.DateHelper;

public class SubscriptionAdapter extends CursorAdapter {
    private final LayoutInflater mLayoutInflater;

    public SubscriptionAdapter(Context context) {
        super(context, null, 0);
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflater.inflate(R.layout.list_item_subscription, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        TextView textViewCost = (TextView) view.findViewById(R.id.textViewSubscriptionItemCost);
        TextView textViewPurchaseDate = (TextView) view.findViewById(R.id.textViewSubscriptionItemPurchaseDate);
        TextView textViewStartDate = (TextView) view.findViewById(R.id.textViewSubscriptionItemFromDate);
        TextView textViewEndDate = (TextView) view.findViewById(R.id.textViewSubscriptionItemToDate);
        TextView textViewNumberOfTrainings = (TextView) view.findViewById(R.id.textViewSubscriptionItemNumberOfTrainings);
        TextView textViewStatus = (TextView) view.findViewById(R.id.textViewSubscriptionItemStatus);

        Subscription subscription = Subscription.fromCursor(cursor);

        // The cost is divided by 100 as a float, so a stored 12550 displays as "125.5".
        textViewCost.setText(String.valueOf(subscription.getCost() / 100f));
        textViewPurchaseDate.setText(context.getString(R.string.subscription_adapter_purchase_date) + " " + DateHelper.stringFromDateForCell(subscription.getPurchaseDate()));
        // For example, 10 trainings with 3 used gives 7. If used exceeds the total, the result is
        // negative and the row falls into the closed branch below.
        long availableTrainings = subscription.getNumberOfTrainings() - subscription.getUsedTrainingsCount();
        String trainings = context.getString(R.string.subscription_adapter_used) + " " + subscription.getUsedTrainingsCount() + " " + context.getString(R.string.subscription_adapter_of) +" " + subscription.getNumberOfTrainings();
        trainings += context.getString(R.string.subscription_adapter_available) + " " + availableTrainings;
        textViewNumberOfTrainings.setText(trainings);
        textViewStartDate.setText(DateHelper.stringFromDateForCell(subscription.getStartDate()));
        textViewEndDate.setText(DateHelper.stringFromDateForCell(subscription.getEndDate()));

        // Remaining trainings are checked first, so a used-up subscription shows as closed
        // whatever its dates are.
        if (availableTrainings > 0) {
            long now = System.currentTimeMillis();
            // Both comparisons are strict. A subscription that starts yesterday and ends tomorrow
            // is green, while one whose start equals the current millisecond is red.
            if (subscription.getStartDate().getTime() < now && subscription.getEndDate().getTime() > now) {
                textViewStatus.setTextColor(ActivityCompat.getColor(context, R.color.green_color));
                textViewStatus.setText(context.getString(R.string.subscription_adapter_has_avail_trainings));
            } else {
                textViewStatus.setTextColor(ActivityCompat.getColor(context, R.color.red_color));
                textViewStatus.setText(context.getString(R.string.subscription_adapter_period_isnt_valid));
            }
        } else {
            // Setting the default color explicitly matters because a reused row could otherwise
            // keep green or red from an earlier subscription.
            textViewStatus.setTextColor(ActivityCompat.getColor(context, android.R.color.primary_text_light));
            textViewStatus.setText(context.getString(R.string.subscription_adapter_closed));
        }

    }

    @Override
    public Object getItem(int position) {

        Cursor cursor = getCursor();

        if (cursor.moveToPosition(position)) {
            return Subscription.fromCursor(cursor);
        }

        return null;
    }
}
