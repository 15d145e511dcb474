/*
 * Binds notification entries to RecyclerView rows of title, body and date and time, and handles a
 * tap according to the entry's trip id. An entry without a trip id only shows its body in a long
 * toast. An entry with one opens ConnectActivity, passing the body, title and trip id as extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinelor.poplardrivermobile.Activity.ConnectActivity;
import com.brinelor.poplardrivermobile.R;

import app.model.NotificationItem;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private ArrayList<NotificationItem> items;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(NotificationAdapter.NotificationViewHolder holder, int position) {
        // All three fields are set on every bind, so a recycled row never shows text left over
        // from an earlier entry.
        holder.titleText.setText(items.get(position).getTitle());
        holder.bodyText.setText(items.get(position).getBody());
        holder.dateTimeText.setText(items.get(position).getDateTime());
    }

    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_notifications, parent, false);
        return new NotificationViewHolder(v);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView bodyText;
        private TextView dateTimeText;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.textviewMessageTitle);
            bodyText = (TextView) itemView.findViewById(R.id.textviewMessageBody);
            dateTimeText = (TextView) itemView.findViewById(R.id.textview_date_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();

                    NotificationItem itemValue = items.get(adapterPosition);

                    // The log runs before the check, so a null trip id is logged as "null".
                    Log.i("TAG", "onClick: Item clicked "+itemValue.getTripId());

                    // A trip id made only of spaces counts as missing, just like null.
                    if (itemValue.getTripId() == null || itemValue.getTripId().trim().isEmpty()){

                        Toast.makeText(context, itemValue.getBody(), Toast.LENGTH_LONG).show();

                    }else {

                        Intent intent = new Intent(context, ConnectActivity.class);
                        intent.putExtra("body", itemValue.getBody());
                        // The body is put in twice, under "body" and "Message", and "notify" is
                        // set to "yes" alongside.
                        intent.putExtra("Message", itemValue.getBody());
                        intent.putExtra("title", itemValue.getTitle());
                        intent.putExtra("tripId", itemValue.getTripId());
                        intent.putExtra("notify", "yes");
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context
                        // is not an Activity, such as an application context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                }
            });
        }
    }

}
