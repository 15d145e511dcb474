/*
 * Binds a list of trip history entries to RecyclerView rows showing destination, date and time,
 * amount and a colored status. The list is held by reference, so changes to it appear only after
 * the adapter is notified. Tapping a row stores its 1-based position as text in selectedPosition
 * and reads the matching entry.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelor.poplardrivermobile.R;

import app.model.TripHistoryItem;
import app.driver.core.session.SessionManager;

import java.util.ArrayList;

public class HistoryAdapter  extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private ArrayList<TripHistoryItem> items;
    private Context context;
    /**
     * Starts null and is set on each row tap to the tapped position plus one, as a string.
     */
    String selectedPosition;

    public HistoryAdapter(Context context, ArrayList<TripHistoryItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.destinationText.setText(items.get(position).getDestination());
        holder.dateTimeText.setText(items.get(position).getDateTime());
        holder.amountText.setText(items.get(position).getAmount());
        // The status must not be null, or equals throws. "success" is green, "failed" red, and any
        // other status grey, so a reused row never keeps its old text and color.
        String status = items.get(position).getStatus();
        if(status.equals("success")){

            holder.statusText.setText(status);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.green_color));

        }else if(status.equals("failed")){

            holder.statusText.setText(status);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.red));

        }else{
            holder.statusText.setText(status);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.grey));
        }
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated from the parent's context, while the status colors in onBindViewHolder come
        // from the context given to the constructor.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_menu_history, parent, false);
        SessionManager session = new SessionManager(context);
        return new HistoryViewHolder(v);
    }

    /**
     * A non-static inner class, so its click listener can read the adapter's items and write
     * selectedPosition.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView destinationText;
        private TextView dateTimeText;
        private TextView statusText;
        private TextView amountText;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            destinationText = (TextView) itemView.findViewById(R.id.textview_destination_text);
            dateTimeText = (TextView) itemView.findViewById(R.id.textview_date_time);
            statusText = (TextView) itemView.findViewById(R.id.textview_status);
            amountText = (TextView) itemView.findViewById(R.id.textview_amount_text);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch has only a default branch, so every click on the row takes it.
                    switch (v.getId()) {

                        default:
                            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                            // row's item is being removed, and items.get(-1) then throws
                            // IndexOutOfBoundsException.
                            int adapterPosition = getAdapterPosition();
                            // For the third row, position 2 gives "3".
                            selectedPosition = String.valueOf(adapterPosition + 1);

                            TripHistoryItem itemValue = items.get(adapterPosition);

                            itemValue = items.get(adapterPosition);

                            break;

                    }
                }



            });

        }
    }
}
