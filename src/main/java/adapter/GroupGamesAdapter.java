/*
 * Shows a list of matches with both teams, scores, venue, date, flags, the player's tip and the
 * points earned for it. The constructor decides from otherMember whether the list shows the user's
 * own bets or another member's: a non-empty name sets a title and turns ownBets off. getView fills
 * a newly inflated row from the match at each position. ownBets then hides the bet field and
 * decides whether a tap opens the betting screen for that match and closes the current activity.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvovo.wm14.BetAcitvity;
import com.lorvovo.wm14.Entity.Spiel;
import com.lorvovo.wm14.R;

import java.util.List;

public class GroupGamesAdapter extends BaseAdapter
{

    List<Spiel> result;
    Context context;
    int[] imageId;
    TextView tvTitel;
    private static LayoutInflater inflater = null;
    Button myBtn;
    boolean ownBets;

    public GroupGamesAdapter(Context mainActivity, List<Spiel> spiele,
                             String otherMember)
    {

        result = spiele;
        context = mainActivity;
        // null and an empty string both mean own bets; only a non-empty name, such as "player1",
        // switches to read-only mode and sets the title to "Bets of: player1".
        if (otherMember != null)
        {
            // The title view is only looked up for a non-null otherMember, so in that case the
            // context must be an Activity whose layout holds it.
            TextView tv = (TextView) ((Activity) context)
                    .findViewById(R.id.about_us_company_tv);
            if (otherMember.length() > 0)
            {
                tv.setText("Bets of: " + otherMember);
                ownBets = false;
            }
            else ownBets = true;

        } else ownBets = true;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder
    {
        TextView tv;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        TextView tv5;
        ImageView iV, iV1, iV2, iV3;
        Button btn;
        TextView toreTippM1;
        TextView toreTippM2;
        TextView bet_field;
        TextView pointsForTip;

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
        // This Spiel only serves getFlagge, which maps a team name to the drawable id passed to
        // setImageResource below.
        Spiel tempSpiel = new Spiel();
        View rowView = inflater.inflate(R.layout.row, null);

        holder.btn = (Button) rowView.findViewById(R.id.btn_wetten_liste);
        myBtn = holder.btn;

        holder.bet_field = (TextView) rowView
                .findViewById(R.id.progressBarGruppenSpieleTextViewLoading);
        // For another member's bets the bet field is set to GONE, so it also takes no space in the
        // row.
        if (!ownBets)
            holder.bet_field.setVisibility(View.GONE);
        holder.tv = (TextView) rowView.findViewById(R.id.spiele_m1);
        String team1 = result.get(position).getMannschaftName1();

        holder.tv.setText(result.get(position).getDisplayName(team1));

        // schreibt die zweite mannschaft aus result in tv1
        holder.tv1 = (TextView) rowView.findViewById(R.id.spiele_m2);
        String team2 = result.get(position).getMannschaftName2();
        holder.tv1.setText(result.get(position).getDisplayName(team2));

        // tore der ersten mannschaft in tv2
        holder.tv2 = (TextView) rowView.findViewById(R.id.textViewPlayerGroupCountOfBets);
        holder.tv2.setText(String.valueOf(result.get(position).getToreM1()));

        holder.tv3 = (TextView) rowView.findViewById(R.id.toreM2);
        holder.tv3.setText(String.valueOf(result.get(position).getToreM2()));

        holder.tv4 = (TextView) rowView.findViewById(R.id.spiel_ort);
        holder.tv4.setText(result.get(position).getAustragungsOrt());

        holder.tv5 = (TextView) rowView.findViewById(R.id.betView_text_t2);
        holder.tv5.setText(result.get(position).getSpielDatum());

        holder.iV = (ImageView) rowView.findViewById(R.id.imageViewM1);
        holder.iV2 = (ImageView) rowView.findViewById(R.id.imageViewTippM1);

        // The same flag goes on the match image and on the tip image for team 1, and likewise
        // below for team 2.
        int img = tempSpiel.getFlagge(result.get(position).getMannschaftName1());
        holder.iV.setImageResource(img);
        holder.iV2.setImageResource(img);


        holder.iV1 = (ImageView) rowView.findViewById(R.id.imageViewM2);
        holder.iV3 = (ImageView) rowView.findViewById(R.id.imageViewTippM2);

        int img1 = tempSpiel
                .getFlagge(result.get(position).getMannschaftName2());

        holder.iV1.setImageResource(img1);
        holder.iV3.setImageResource(img1);

        holder.toreTippM1 = (TextView) rowView.findViewById(R.id.toreTippM1);
        holder.toreTippM2 = (TextView) rowView.findViewById(R.id.toreTippM2);

        String t1 = result.get(position).getPlayerTippMannschaft1();
        String t2 = result.get(position).getPlayerTippMannschaft2();

        // Tips arrive as strings, and the literal text "null" marks a match without a tip; then
        // both goal fields show "-". Only team 1's tip is checked, so team 2's tip is taken as
        // present whenever team 1's is.
        if (!t1.equals("null"))
        {
            holder.toreTippM1.setText(result.get(position).getPlayerTippMannschaft1());
            holder.toreTippM2.setText(result.get(position).getPlayerTippMannschaft2());
        } else
        {
            holder.toreTippM1.setText("-");
            holder.toreTippM2.setText("-");
        }

        holder.pointsForTip = (TextView) rowView.findViewById(R.id.spielePunkte);
        // Points use the same "null" text marker; when it is absent a value of 3 shows as "+3",
        // otherwise the view keeps its layout default.
        if (!result.get(position).getPointsForResult().equals("null"))
            holder.pointsForTip.setText("+" + result.get(position).getPointsForResult());

        // klick auf die ganze zeile oeffnet das tippen, nur fuer eigene tipps
        rowView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // ownBets is only set in the constructor, so every row of one adapter reacts the
                // same way to taps.
                if (ownBets)
                {

                    int spielId = result.get(position).getId();
                    Intent nextScreen = new Intent(context, BetAcitvity.class);
                    // The match id is sent as a String extra under "spielId", so the bet screen
                    // must read it as a string.
                    nextScreen.putExtra("spielId", String.valueOf(spielId));
                    // The current activity is finished right after the bet screen starts, so going
                    // back from there does not return to this list.
                    context.startActivity(nextScreen);
                    ((Activity) context).finish();
                }
            }
        });

        return rowView;
    }

}
