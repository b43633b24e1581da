/*
 * Shows one row per name, pairing result[i] with the drawable id imageId[i]. The row count comes
 * from the names array alone. The image array must therefore be at least as long, or getView
 * throws ArrayIndexOutOfBoundsException for the extra rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvovo.wm14.R;

/**
 * Rows of a name and its image; names and images run parallel.
 */
public class ListViewAdapter extends BaseAdapter
{

    String[] result;
    Context context;
    int[] imageId;
    private static LayoutInflater inflater = null;

    public ListViewAdapter(Context mainActivity, String[] prgmNameList, int[] prgmImages)
    {

        result = prgmNameList;
        context = mainActivity;
        imageId = prgmImages;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder
    {
        TextView tv;
        ImageView img;
    }

    @Override
    public int getCount()
    {
        return result.length;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the name, so callers that want the text must index the
        // array they passed in.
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
        View rowView = inflater.inflate(R.layout.weltmeistertipp_row, null);

        holder.tv = (TextView) rowView.findViewById(R.id.weltmeisterListview_Entry);
        holder.tv.setText(result[position]);

        holder.img = (ImageView) rowView.findViewById(R.id.weltmeisterImageView);
        // imageId holds drawable resource ids, for example R.drawable.germany, not bitmaps.
        holder.img.setImageResource(imageId[position]);

        return rowView;
    }

}
