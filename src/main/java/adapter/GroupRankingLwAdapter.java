/*
 * Shows a group's ranking, where each row gives rank, username, points, number of bets and an
 * ADMIN mark. The list order is the ranking, so the rank shown is just position plus one. Tapping
 * a row opens the group view with that member's username as an extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvovo.wm14.Entity.Player;
import com.lorvovo.wm14.GruppenViewActivity;
import com.lorvovo.wm14.R;

import java.util.List;

public class GroupRankingLwAdapter extends BaseAdapter
{

    List<Player> result;
    Context context;
    int[] imageId;
    private static LayoutInflater inflater = null;

    public GroupRankingLwAdapter(Context mainActivity, List<Player> players)
    {

        result = players;
        context = mainActivity;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder
    {
        TextView tv, tv1, tvPunkte, tvAdmin, tvUserBets;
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

        // This local context shadows the field and comes from the parent list view; the click
        // handler below captures this one, not the field.
        Context context = parent.getContext();

        View rowView = inflater.inflate(R.layout.player_ranking_row, null);

        holder.tv1 = (TextView) rowView.findViewById(R.id.group_platz);
        // The caller must pass players already sorted by rank; position 0 shows "1", position 4
        // shows "5".
        holder.tv1.setText(String.valueOf(position + 1));


        holder.tv = (TextView) rowView.findViewById(R.id.group_username);
        holder.tv.setText(result.get(position).getUsername());

        holder.tvPunkte = (TextView) rowView.findViewById(R.id.TextView_playerGroupPoints);
        String punkte = String.valueOf(result.get(position).getPunkte());
        holder.tvPunkte.setText(punkte);

        holder.tvUserBets = (TextView) rowView.findViewById(R.id.textViewPlayerGroupCountOfBets);
        String betsOfUser = String.valueOf(result.get(position).getUserBets());
        holder.tvUserBets.setText(betsOfUser);

        holder.tvAdmin = (TextView) rowView.findViewById(R.id.playerRankingAdminTv);
        String admin = result.get(position).getAdmin();
        String tempUsername = result.get(position).getUsername();
        // A row is marked ADMIN when the admin name carried by the same Player equals its
        // username; for other rows the view keeps its layout text.
        if (admin.equals(tempUsername))
        {
            holder.tvAdmin.setText("ADMIN");
        }

        rowView.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                // Opens the bets of this member, read-only
                Intent nextScreen = new Intent(context, GruppenViewActivity.class);
                // Only the username is passed, under "otherMemberBetsUsername"; the opened
                // activity gets no group name from here.
                nextScreen.putExtra("otherMemberBetsUsername", result.get(position).getUsername());
                context.startActivity(nextScreen);
            }
        });

        return rowView;
    }

}
