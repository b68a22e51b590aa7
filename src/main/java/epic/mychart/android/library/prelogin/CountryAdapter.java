package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;

/**
 * CountryAdapter is an ArrayAdapter subclass that populates a list view with countries and their flags.
 */
public class CountryAdapter extends ArrayAdapter<String> {

    /**
     * getView reads this field rather than the superclass's copy, so positions index the same list
     * that was passed to the constructor.
     */
    private final Context context;
    private final ArrayList<String> countries;
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Constructors
    ///////////////////////////////////////////////////////////////////////////

    /**
     * A public constructor for the CountryAdapter.
     * @param context A context of the parent activity.
     * @param countries An array list of countries to display.
     */
    public CountryAdapter(Context context, ArrayList<String> countries) {
        super(context, R.layout.wp_web_server_countries, countries);
        this.context = context;
        this.countries = countries;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Public Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used, so no state carries
        // over from an earlier row.
        View rowView = inflater.inflate(R.layout.wp_web_server_countries, parent, false);
        TextView countryLabel = (TextView) rowView.findViewById(R.id.wp_countryLabel);
        ImageView countryFlag = (ImageView) rowView.findViewById(R.id.wp_countryFlag);
        
        // The one entry at this position is used as the key for both the display name and the
        // flag, so the two always describe the same country.
        String iso3Country = countries.get(position);
        
        // Show the localized name of the country.
        countryLabel.setText(LocaleUtil.getCountryDisplayName(iso3Country));
        
        // Show the country's flag.
        countryFlag.setImageResource(LocaleUtil.getCountryFlagResourceId(iso3Country));
        
        return rowView;
    }
}
