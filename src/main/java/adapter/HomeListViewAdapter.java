/*
 * Lists on the home screen the bet groups the user belongs to. A tap while online opens the tabbed
 * group screen for that group and stores it as the current group in preferences; offline it only
 * shows a toast. A long press asks the user to confirm leaving the group. On yes it restarts
 * HomeActivity with the group name as an extra. A ConnectionDetector created in the constructor
 * provides the network state.
 */
package adapter;

import ConnectionDetector.ConnectionDetector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvovo.wm14.HomeActivity;
import com.lorvovo.wm14.R;
import com.lorvovo.wm14.SwipeTab;

import java.util.List;

/**
 * Adapter fuer die Tabs in HomeActivity
 */
public class HomeListViewAdapter extends BaseAdapter
{

    public final static String PREFS_NAME = "wettgruppe";
    /**
     * The result.
     */
    List<String> result;
    /**
     * The context.
     */
    Context context;
    /**
     * The imageId.
     */
    int[] imageId;
    /**
     * The inflater.
     */
    private static LayoutInflater inflater = null;
    /**
     * isInternetPresent holds the state at construction time, while cd is kept so that the click
     * handlers can ask again.
     */
    Boolean isInternetPresent = false;
    private String delete_group;
    ConnectionDetector cd;

    /**
     * Konstruktor
     *
     * @param mainActivity
     * @param wettGruppen
     * @param prgmImages
     */
    public HomeListViewAdapter(Context mainActivity, List<String> wettGruppen,
                               int[] prgmImages)
    {

        result = wettGruppen;
        context = mainActivity;
        imageId = prgmImages;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        delete_group = null;
        // creating connection detector class instance
        cd = new ConnectionDetector(
                context);
        // check for internet connection
        isInternetPresent = cd.isConnectingToInternet();

    }

    public class Holder
    {
        /**
         * The TextView
         */

        TextView tv;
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
        View rowView = inflater.inflate(R.layout.row_home_listview, null);

        holder.tv = (TextView) rowView.findViewById(R.id.spiele_punkte);
        holder.tv.setText(result.get(position));
        rowView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Connectivity is checked at tap time through cd, so a connection lost after the
                // list was built still blocks navigation.
                if (cd.isConnectingToInternet())
                {
                    // The group name goes to SwipeTab as "spiel_gruppe" and is also stored under
                    // "wettgruppe" in the WETTGRUPPE file. GroupTeamListAdapter reads that same
                    // entry to find the champion tip.
                    Intent nextScreen = new Intent(context, SwipeTab.class);
                    nextScreen.putExtra("spiel_gruppe", result.get(position));
                    context.startActivity(nextScreen);

                    SharedPreferences settings = context
                            .getSharedPreferences("WETTGRUPPE", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putString("wettgruppe", result
                            .get(position));

                    // Commit the edits!
                    editor.commit();
                }
                else Toast.makeText(context, context.getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }

        });
        rowView.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        context);

                // Setting Dialog Title
                String lG = context.getResources().getString(R.string.leaveGroup);
                alertDialog
                        .setTitle(lG);

                // Setting Dialog Message
                String areyousure = context.getResources().getString(R.string.sureToLeave);
                alertDialog.setMessage(areyousure);

                // Setting Positive "Yes" Button
                String yes = context.getResources().getString(R.string.YES);
                alertDialog.setPositiveButton(yes,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {

                                delete_group = result.get(position);
                                Intent nextScreen = new Intent(context, HomeActivity.class);
                                // The leave request goes to HomeActivity through the
                                // "delete_group" extra; the adapter itself removes nothing from
                                // result.
                                nextScreen.putExtra("delete_group", result.get(position));
                                // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing
                                // HomeActivity in the task are closed, so the home screen returns
                                // to the top instead of being stacked again.
                                nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(nextScreen);


                            }
                        });
                // Setting Negative "NO" Button
                String cancel = context.getResources().getString(R.string.Cancel_BTN);
                alertDialog.setNegativeButton(cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                // Cancel only closes the dialog, and the group stays in the list.
                                dialog.cancel();
                            }
                        });

                // Showing Alert Message
                alertDialog.show();

                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });

        return rowView;
    }

}
