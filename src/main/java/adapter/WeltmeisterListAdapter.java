/*
 * Lets the user pick the team they tip as world champion. The constructor finds two views in the
 * hosting activity, a label and a flag image, which show the current selection. Each row shows a
 * team's name and flag. Tapping a row copies that name and flag into the two views. The flag is
 * looked up with getDeutscheTeamNamen while the text comes from getTeamName, so the two values can
 * differ.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvovo.wm14.Entity.Spiel;
import com.lorvovo.wm14.R;

import java.util.List;

import model.WeltmeisterObjekt;

public class WeltmeisterListAdapter extends BaseAdapter
{

    List<WeltmeisterObjekt> result;
    Context context;
    int[] imageId;
    private static LayoutInflater inflater = null;
    TextView tv1;
    Button myBtn;
    Holder holder = new Holder();
    String wettgruppe;
    String username;
    ImageView imageView;

    public WeltmeisterListAdapter(Context mainActivity, List<WeltmeisterObjekt> teams)
    {

        result = teams;
        context = mainActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both lookups run once here, so the context must be an Activity whose layout already
        // holds these ids.
        tv1 = (TextView) ((Activity) context).findViewById(R.id.weltmeister_selected_team);
        imageView = (ImageView) ((Activity) context).findViewById(R.id.weltmeister_FlaggeSubImageView);

    }

    public class Holder
    {
        TextView tv;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        ImageView iV;
        ImageView iV1;
        ImageView iV2;
        ImageView iV3;
        Button btn;
        TextView toreTippM1;
        TextView toreTippM2;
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
        Spiel tempSpiel = new Spiel();

        View rowView = inflater.inflate(R.layout.weltmeistertipp_row, null);

        holder.btn = (Button) rowView.findViewById(R.id.btn_wetten_liste);
        myBtn = holder.btn;

        holder.tv = (TextView) rowView.findViewById(R.id.weltmeisterListview_Entry);

        holder.iV = (ImageView) rowView.findViewById(R.id.weltmeisterImageView);

        String teamName = result.get(position).getTeamName();
        String teamFlagge = result.get(position).getDeutscheTeamNamen();
        // getFlagge maps the name to a drawable id that setImageResource uses directly.
        int img1 = tempSpiel.getFlagge(teamFlagge);
        holder.iV.setImageResource(img1);

        holder.tv.setText(teamName);

        rowView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Spiel tempSpiel = new Spiel();
                // The click repeats the row's lookup for the tapped position and writes into the
                // activity's views, replacing the previous choice.
                tv1.setText((result.get(position).getTeamName()));
                int img1 = tempSpiel.getFlagge(result.get(position).getDeutscheTeamNamen());
                imageView.setImageResource(img1);
            }
        });

        return rowView;
    }

}
