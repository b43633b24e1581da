/*
 * Lists usernames, one per row, so the user can choose which member to remove from a group. The
 * constructor keeps the array and looks up a text field in the hosting activity. getView inflates
 * a new row for each position and shows the name there. A row click copies that name into the
 * activity's field, which is how the choice reaches the rest of the screen.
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

import com.lorvovo.wm14.R;

public class DeleteUserViewAdapter extends BaseAdapter
{

    String[] result;
    Context context;
    int[] imageId;
    private static LayoutInflater inflater = null;
    ImageView imageView;
    TextView tv1;
    Button myBtn;
    Holder holder = new Holder();
    String wettgruppe;
    String username;

    public DeleteUserViewAdapter(Context mainActivity, String[] usernames)
    {

        result = usernames;
        context = mainActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The lookup runs here, before any row exists, so the context must be an Activity whose
        // layout already holds this field; any other Context fails the cast.
        tv1 = (TextView) ((Activity) context).findViewById(R.id.deleteuserfromgroup_et);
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
        // The row count is the array length, so an empty array gives an empty list.
        return result.length;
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

        View rowView = inflater.inflate(R.layout.deleteuserfromgroup_row, null);

        holder.btn = (Button) rowView.findViewById(R.id.btn_wetten_liste);
        myBtn = holder.btn;

        holder.tv = (TextView) rowView.findViewById(R.id.deleteuser_Entry);
        holder.tv.setText(result[position]);

        rowView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // position is captured as final per row, so each row writes its own name; tapping
                // the third row writes result[2].
                tv1.setText((result[position]));
            }

        });

        return rowView;
    }

}
