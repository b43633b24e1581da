/*
 * Lists the tournament's match categories, with the champion tip first. Position 0 shows the flag
 * of the team the user tipped as champion, read from preferences keyed by the current bet group,
 * and opens the champion-tip screen. Every other row opens the group view. Each click also saves a
 * fixed category label for the tapped position to preferences, where other screens can read which
 * category was chosen. The labels depend only on position, so the list passed in must follow the
 * same order as the switch.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvovo.wm14.Entity.Spiel;
import com.lorvovo.wm14.GruppenViewActivity;
import com.lorvovo.wm14.R;
import com.lorvovo.wm14.Weltmeistertipp_Activity;

import java.util.List;

public class GroupTeamListAdapter extends BaseAdapter
{
    /**
     * The Constant PREFS_NAME.
     */
    public final static String PREFS_NAME = "wettgruppe";

    /**
     * The result.
     */
    List<String> result;

    /**
     * The imageId.
     */
    int[] imageId;

    /**
     * The context.
     */
    Context context;

    /**
     * The inflater.
     */
    private static LayoutInflater inflater = null;

    /**
     * The imageViewIconWm.
     */
    ImageView imageViewIconWm;

    /**
     * Konstruktor
     *
     * @param mainActivity
     * @param gruppen
     */
    public GroupTeamListAdapter(Context mainActivity, List<String> gruppen)
    {

        result = gruppen;
        context = mainActivity;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Two chained lookups: first the current bet group name from the WETTGRUPPE file, with "leer"
     * as default, then that name as the key into WELTMEISTERTIPP. With group "Friends" holding
     * "Spain" the method returns "Spain"; with no tip stored it returns "".
     */
    public String getSharedPrefWmTip()
    {
        String wm_2014 = "";

        SharedPreferences settings_wettgruppe = context.getSharedPreferences(
                "WETTGRUPPE", Context.MODE_PRIVATE);
        String wettgruppe = settings_wettgruppe.getString("wettgruppe", "leer");
        SharedPreferences settings_weltmeistertipp = context.getSharedPreferences(
                "WELTMEISTERTIPP", Context.MODE_PRIVATE);
        wm_2014 = settings_weltmeistertipp.getString(wettgruppe, "");

        return wm_2014;
    }

    public class Holder
    {
        TextView tv, tv1;
        ImageView imgView;
    }

    @Override
    public int getCount()
    {
        return result.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.row_group_soccerteams_row,
                null);

        holder.tv = (TextView) rowView.findViewById(R.id.group_soccerGroups);
        holder.tv.setText(result.get(position));

        holder.imgView = (ImageView) rowView.findViewById(R.id.row_group_icon_flag);
        // Only the first row gets a flag; the other rows keep whatever the layout sets.
        if (position == 0)
        {
            Spiel spiel = new Spiel();
            String myTip = getSharedPrefWmTip();
            // An empty result means there is no champion tip yet, and then no flag is set.
            if (!(myTip.equals("")))
            {
                int resId = spiel.getFlagge(myTip);
                holder.imgView.setImageResource(resId);
            }
        }

        rowView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Both branches pass the row's text under "Gruppe"; only the target activity
                // differs.
                if (position == 0)
                {
                    Intent nextScreen = new Intent(context,
                            Weltmeistertipp_Activity.class);
                    nextScreen.putExtra("Gruppe", result.get(position));
                    context.startActivity(nextScreen);
                } else
                {
                    Intent nextScreen = new Intent(context, GruppenViewActivity.class);
                    nextScreen.putExtra("Gruppe", result
                            .get(position));
                    context.startActivity(nextScreen);
                }

                String mannschaftGruppen = "";
                // Positions map to fixed labels, for example position 2 stores "GRUPPE A" and
                // position 14 "Finale"; any position above 14 keeps the empty string.
                switch (position)
                {
                    case 0:
                        mannschaftGruppen = "Weltmeister Tip";
                        break;
                    case 1:
                        mannschaftGruppen = "Heutige Spiele";
                        break;
                    case 2:
                        mannschaftGruppen = "GRUPPE A";
                        break;
                    case 3:
                        mannschaftGruppen = "GRUPPE B";
                        break;
                    case 4:
                        mannschaftGruppen = "GRUPPE C";
                        break;
                    case 5:
                        mannschaftGruppen = "GRUPPE D";
                        break;
                    case 6:
                        mannschaftGruppen = "GRUPPE E";
                        break;
                    case 7:
                        mannschaftGruppen = "GRUPPE F";
                        break;
                    case 8:
                        mannschaftGruppen = "GRUPPE G";
                        break;
                    case 9:
                        mannschaftGruppen = "GRUPPE H";
                        break;
                    case 10:
                        mannschaftGruppen = "Achtelfinale";
                        break;
                    case 11:
                        mannschaftGruppen = "Viertelfinale";
                        break;
                    case 12:
                        mannschaftGruppen = "Halbfinale";
                        break;
                    case 13:
                        mannschaftGruppen = "Spiel um Platz 3";
                        break;
                    case 14:
                        mannschaftGruppen = "Finale";
                        break;
                }

                // sharedPreferences um den werten fuer mannschaftengruppe bsp.
                // GRUPPE A zu speichern
                SharedPreferences settings = context.getSharedPreferences(
                        "MANNSCHAFTGRUPPEN", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // commit writes synchronously, so the label is stored before this handler returns.
                editor.putString("mannschaftGruppen", mannschaftGruppen);
                editor.commit();
            }

        });

        return rowView;
    }

}
