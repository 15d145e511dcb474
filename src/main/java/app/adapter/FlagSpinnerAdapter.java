/*
 * Supplies the rows of a country spinner, each showing a name, a telephone code and a flag drawn
 * from two Unicode code points stored as text. getView and getDropDownView both hand off to
 * getCustomView, so the closed spinner and its open list share one row layout. Each row's three
 * TextViews are cached in a SpinnerViewHolder kept as the row's tag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinelor.poplardrivermobile.R;

import app.model.CountryItem;

import java.util.ArrayList;

public  class FlagSpinnerAdapter extends ArrayAdapter<CountryItem> {

    LayoutInflater inflater;
    ArrayList<CountryItem> items;
    /**
     * Shared field, overwritten by every getCustomView call, so it only ever holds the holder of
     * the row being bound.
     */
    SpinnerViewHolder holder = null;
    public FlagSpinnerAdapter(Context context, int textViewResourceId, ArrayList<CountryItem> items) {
        super(context, textViewResourceId, items);
        // The context must be an Activity, or this cast throws ClassCastException.
        inflater = ((Activity) context).getLayoutInflater();
        this.items = items;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View row;
        CountryItem item = items.get(position);
        if (convertView == null) {

            holder = new SpinnerViewHolder();
            row = inflater.inflate(R.layout.row, parent, false);
            holder.nameText = (TextView) row.findViewById(R.id.spinner_name);
            holder.flagText = (TextView) row.findViewById(R.id.spinner_img);
            holder.countryCodeText = (TextView) row.findViewById(R.id.spinner_country_code);
            row.setTag(holder);

        } else {

            row = convertView;
            holder = (SpinnerViewHolder) row.getTag();

        }

        holder.countryCodeText.setText(item.getTelephoneCode());
        holder.nameText.setText(item.getName());
        // The flag code needs at least two comma-separated parts, and the second must begin with "
        // U+"; for "U+1F1E6, U+1F1E7" the parts become "0x1F1E6" and "0x1F1E7", which
        // Integer.decode reads as hex. Fewer parts throw ArrayIndexOutOfBoundsException.
        String[] output = item.getFlagCode().split(",");
        String flag1 = output[0];
        String flag2 = output[1];

        String flag1Code = flag1.replace("U+", "0x");
        String flag2Code = flag2.replace(" U+", "0x");

        int flag1Decode = Integer.decode(flag1Code);
        int flag2Decode = Integer.decode(flag2Code);


        holder.flagText.setText(String.format("%s%s", codePointToString(flag1Decode), codePointToString(flag2Decode)));




        return row;
    }

    public String codePointToString(int codePoint) {
        // Character.toChars returns a surrogate pair for code points above 0xFFFF, so the result
        // can be two chars long.
        return new String(Character.toChars(codePoint));
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }


    @Override
    public View getView(int position,

                        View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }


    static class SpinnerViewHolder {

        TextView nameText;
        TextView countryCodeText;
        TextView flagText;

    }
}
