/*
 * Binds a list of stored messages to a RecyclerView, one inflated row per message showing its
 * title, formatted time and content. The list is fixed at construction, and a null list yields no
 * rows.
 */
package app.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.db.Message;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The stored messages, one row each: title, time and content.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final Context mContext;
    /**
     * The list is held by reference, so changes to it reach the screen only through notify calls,
     * which this class never makes itself.
     */
    private final List<Message> messages;

    public MessageAdapter(Context context, List<Message> messages) {
        mContext = context;
        this.messages = messages;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(mContext).inflate(R.layout.message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        Message message = messages.get(position);
        holder.title.setText(message.title);
        // message.time is read as epoch milliseconds and formatted in the device's default locale
        // and styles; for example, 0 shows the start of 1970 UTC in local time.
        holder.time.setText(DateFormat.getDateTimeInstance().format(new Date(message.time)));
        holder.content.setText(message.content);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView title, time, content;

        MessageHolder(View view) {
            super(view);
            title = view.findViewById(R.id.message_title);
            time = view.findViewById(R.id.message_time);
            content = view.findViewById(R.id.message_content);
        }
    }
}
