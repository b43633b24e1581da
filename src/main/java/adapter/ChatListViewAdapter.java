/*
 * Feeds a ListView from a list of Message objects, one chat row per message, showing the text and
 * the sender name. The adapter keeps a reference to the caller's list, so messages added to it
 * show up once the list view is notified of the change. getView inflates a new row on every call
 * and picks the bubble drawable from isMine.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvovo.wm14.R;

import java.util.ArrayList;

import model.Message;

/**
 * Adapter fuer den Gruppenchat: eigene Nachrichten in gruener, fremde in oranger Sprechblase
 */
public class ChatListViewAdapter extends BaseAdapter
{

    ArrayList<Message> result;
    Context context;
    private static LayoutInflater inflater = null;

    public ChatListViewAdapter(Context mainActivity, ArrayList<Message> messages)
    {

        result = messages;
        context = mainActivity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder
    {
        TextView tv, tvUser;
    }

    @Override
    public int getCount()
    {
        // The count is read from the shared list on each call, so appended messages are counted
        // after the next refresh.
        return result.size();
    }

    @Override
    public Object getItem(int position)
    {
        return result.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id changes when messages are inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.chat_row, null);

        Message message = result.get(position);
        holder.tv = (TextView) rowView.findViewById(R.id.message_text);
        holder.tv.setText(message.getMessage());
        holder.tv.setBackgroundResource(message.isMine() ? R.drawable.speech_bubble_green
                : R.drawable.speech_bubble_orange);

        holder.tvUser = (TextView) rowView.findViewById(R.id.chat_user_info);
        // The sender is set only through setFrom_username, and a message without one shows an
        // empty name field.
        holder.tvUser.setText(message.getFrom_username());

        return rowView;
    }

}
