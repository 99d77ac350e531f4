/*
 * Shows a conversation as a ListView whose adapter adds a load row before and after the messages.
 * The owning fragment routes clicks on those rows here; they set the loading flags and call the
 * ActionCallback with LoadDirection UP or DOWN, and the fragment clears the flags when the load
 * ends. Each flag setter refreshes the adapter, so the load rows' text follows the state.
 */
package com.tortetor.fchathistory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.utils.MyUtils;
import com.tortetor.fchathistory.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.Attachment;
import unnamed.LoadDirection;
import unnamed.Message;

/**
 * The message list: a header row that loads older messages, a row per message (one's own at the
 * end side) and a footer row that loads newer ones while there are any.
 */
public class MessageView extends ListView {
    /**
     * Starts empty, so getCount works before setMessages. setMessages stores the caller's list
     * itself, so later changes to it show after the next notify.
     */
    private List<Message> messages = new ArrayList<>();
    private ActionCallback loadMoreListener;
    private Message.ItemClickListener bubbleClickListener;
    /**
     * Set by setContainNewer. While it is false, the footer row is blank and canLoadNewer is
     * false.
     */
    private boolean containNewer;
    /**
     * Set while older messages load. It blocks further header loads and shows the loading text.
     */
    private boolean loading;
    private boolean loadingNewer;
    private final RowAdapter adapter = new RowAdapter();

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
        adapter.notifyDataSetChanged();
    }

    public void setLoadMoreListener(ActionCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnBubbleClickListener(Message.ItemClickListener bubbleClickListener) {
        this.bubbleClickListener = bubbleClickListener;
    }

    public void onHeaderClicked(View view) {
        // A second tap during a load, or a tap before a listener is set, does nothing.
        if (loading || loadMoreListener == null) return;
        setLoading(true);
        loadMoreListener.notifyItemAction(view, LoadDirection.UP.name());
    }

    public void onFooterClicked(View view) {
        // Unlike the header, this does not check loadingNewer itself; the fragment checks
        // canLoadNewer before calling.
        if (loadMoreListener == null) return;
        setLoadingNewer(true);
        loadMoreListener.notifyItemAction(view, LoadDirection.DOWN.name());
    }

    public boolean canLoadNewer() {
        return containNewer && !loadingNewer;
    }

    public void setContainNewer(boolean containNewer) {
        this.containNewer = containNewer;
        adapter.notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        adapter.notifyDataSetChanged();
    }

    public void setLoadingNewer(boolean loadingNewer) {
        this.loadingNewer = loadingNewer;
        adapter.notifyDataSetChanged();
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Two extra rows: position 0 is the header and the last position is the footer, even
            // when messages is empty and the count is 2.
            return messages.size() + 2;
        }

        @Override
        public Message getItem(int position) {
            // With 3 messages the count is 5: positions 0 and 4 give null, and positions 1 to 3
            // give messages 0 to 2.
            return position == 0 || position > messages.size() ? null : messages.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the load rows and type 1 the message rows, so a recycled convertView
            // always matches the row kind and the casts below hold.
            return getItem(position) == null ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = getItem(position);
            if (message == null) {
                TextView row = convertView != null ? (TextView) convertView : newLoadRow();
                if (position == 0) row.setText(loading ? R.string.loading : R.string.load_older);
                else if (containNewer) row.setText(loadingNewer ? R.string.loading : R.string.load_newer);
                else row.setText("");
                return row;
            }
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.message_row, parent, false);
            ((LinearLayout) row).setGravity(message.isSelf() ? Gravity.END : Gravity.START);
            row.findViewById(R.id.message_bubble).setBackgroundResource(message.isSelf() ? R.color.bubbleSelf : R.color.bubbleOther);
            TextView author = (TextView) row.findViewById(R.id.message_author);
            author.setText(message.getAuthorNickname());
            // The author name shows only for other people's messages that show an avatar.
            author.setVisibility(message.isSelf() || !message.isShowAvatar() ? GONE : VISIBLE);
            TextView text = (TextView) row.findViewById(R.id.message_text);
            text.setText(message.getBody());
            // A null or empty body hides the text view, so a picture-only message has no blank
            // gap.
            text.setVisibility(message.getBody() == null || message.getBody().isEmpty() ? GONE : VISIBLE);
            ((TextView) row.findViewById(R.id.message_time)).setText(message.getCalendar() == null ? ""
                    : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(message.getCalendar().getTime()));

            // Only the first attachment is shown.
            final Attachment attachment = message.getAttachments().isEmpty() ? null : message.getAttachments().get(0);
            ImageView picture = (ImageView) row.findViewById(R.id.message_picture);
            View videoIcon = row.findViewById(R.id.video_icon);
            View shareIcon = row.findViewById(R.id.share_icon);
            picture.setVisibility(attachment == null ? GONE : VISIBLE);
            shareIcon.setVisibility(attachment == null ? GONE : VISIBLE);
            // The video icon shows only when the URL's extension maps to a video MIME type.
            videoIcon.setVisibility(attachment != null && attachment.isVideo() ? VISIBLE : GONE);
            if (attachment != null) {
                // Loads on the shared two-thread pool, showing the app icon until the image
                // arrives.
                MyUtils.loadImage(attachment.getUrl(), picture, R.drawable.app_icon);
                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the row was bound
                        // still applies.
                        if (bubbleClickListener != null) bubbleClickListener.onAttachmentClick(message, v, attachment);
                    }
                };
                picture.setOnClickListener(click);
                videoIcon.setOnClickListener(click);
                shareIcon.setOnClickListener(click);
            }
            return row;
        }

        private TextView newLoadRow() {
            TextView row = new TextView(getContext());
            // 12 density-independent pixels, for example 24 px on a density 2.0 screen; the cast
            // truncates.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(getResources().getColor(R.color.colorAccent));
            return row;
        }
    }
}
