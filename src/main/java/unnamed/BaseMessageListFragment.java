/*
 * Holds a list of messages and shows it in a MessageView, merging each load by its direction: UP
 * prepends, DOWN appends and CENTER replaces. Inserts skip any message whose fingerprint is
 * already in the list. The host Context or Activity must implement MessageActionListener, and link
 * and refresh actions are forwarded to it. Header and footer row clicks go back to the view, and
 * attachment clicks start view or share intents. layoutId and messageViewId must be set before
 * onCreateView runs.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tortetor.fchathistory.R;
import com.tortetor.fchathistory.views.MessageView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMessageListFragment extends Fragment implements
		ActionCallback {
	/**
	 * Set in onAttach and cleared in onDetach, so every callback null-checks it.
	 */
	public MessageActionListener listener;
	public MessageView messageView;
	/**
	 * Id looked up inside the layout inflated from layoutId; a wrong id makes onCreateView fail on
	 * the null view.
	 */
	public int messageViewId;
	public int layoutId;

	public interface MessageActionListener {

		public void onAttachmentAction(String url, String key,
				boolean loadFirstTime, BaseMessageListFragment fragment);

		public void onLinkAction(String url, BaseMessageListFragment fragment);

		public void onRefresh(BaseMessageListFragment fragment,
				String currentMessageId);
	}

	public List<Message> messages;
	public AdapterView.OnItemClickListener itemClickListener;

	@Override
	public void notifyAction(String url, View v) {
		if (listener != null)
			listener.onLinkAction(url, this);
	}

	/**
	 * Keeps the same list instance, so a list passed to setMessages is cleared too; unlike
	 * insertMessages it copies every item with no fingerprint check.
	 */
	public void replaceMessages(List<Message> items) {
		if (messages == null) {
			messages = new ArrayList<Message>();
		}
		messages.clear();
		messages.addAll(0, items);
	}

	public void prependMessages(List<Message> items) {
		insertMessages(items, 0, true);
	}

	/**
	 * Stores the caller's list itself, so later inserts and replaces change that list.
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MessageActionListener) {
			listener = (MessageActionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 acts as the header and the last row as the footer; a footer click loads
				// newer messages only when the view allows it.
				if (position == 0) {
					messageView.onHeaderClicked(view);
				} else if (position == parent.getCount() - 1) {
					if (messageView.canLoadNewer())
						messageView.onFooterClicked(view);
				}

			}
		};
		bubbleClickListener = new Message.ItemClickListener() {
			@Override
			public void onAttachmentClick(Message thisMsg, View v,
					Attachment attach) {

				// The picture and video icon both open the attachment with ACTION_VIEW and its
				// mime type; an attachment that is not video, image or audio is ignored.
				switch (v.getId()) {
				case R.id.video_icon:
				case R.id.message_picture:
					if (attach.isVideo()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(attach.getUrl()),
								attach.getMimeType());
						startActivity(intent);
					} else if (attach.isImage() || attach.isAudio()) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(attach.getUrl()),
								attach.getMimeType());
						startActivity(intent);
					}
					break;
				case R.id.share_icon:
					// Shares the attachment URL as EXTRA_STREAM through a system chooser.
					Intent sharingIntent = new Intent();
					sharingIntent.setAction(Intent.ACTION_SEND);
					sharingIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse(attach.getUrl()));
					sharingIntent.setType(attach.getShareMimeType());
					startActivity(Intent.createChooser(sharingIntent,
							getResources().getText(
									com.google.android.utils.R.string.abc_share)));

					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(layoutId, container, false);

		messageView = layout.findViewById(messageViewId);
		messageView.setOnItemClickListener(itemClickListener);
		messageView.setVisibility(View.VISIBLE);

		// If no messages have been loaded yet, this only shows the retry toast.
		refreshView();

		return layout;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public Message.ItemClickListener bubbleClickListener;

	@Override
	public void notifyItemAction(View view, String currentMessageId) {
		if (listener != null)
			listener.onRefresh(this, currentMessageId);
	}

	public abstract boolean requestLoad(Item item);

	/**
	 * Left empty without calling super, so the fragment saves no state of its own.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	public void appendMessages(List<Message> items) {
		insertMessages(items, -1, false);
	}

	/**
	 * Takes the listener from an {@link Activity} that implements
	 * {@link MessageActionListener}.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MessageActionListener) {
			listener = (MessageActionListener) activity;
		} else {
			throw new RuntimeException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	public void insertMessages(List<Message> items, int index,
			boolean reverse) {
		if (items == null || items.size() <= 0)
			return;
		if (messages == null) {
			messages = new ArrayList<Message>();
		}
		// Example with 3 items and reverse set: from=2, to=0, step=-1. Inserting c, b, a at index
		// 0 leaves a, b, c at the front. With a single item, from equals to and the loop runs
		// once.
		int from = reverse ? items.size() - 1 : 0;
		int to = reverse ? 0 : items.size() - 1;
		int step = from >= to ? -1 : 1;

		// Walks backwards when reversing so inserts at a fixed index keep the items' order
		for (int i = from; from >= to ? i >= to : i <= to; i = i + step) {
			Message message = items.get(i);
			boolean isDuplicate = false;
			String fingerprint = message.getFingerprint();
			// Messages with an empty fingerprint are never inserted. Each check also covers items
			// added earlier in this loop, so duplicates inside items collapse to one.
			if (!TextUtils.isEmpty(fingerprint)) {
				for (int j = 0; j < messages.size(); j++) {
					String f = messages.get(j).getFingerprint();
					if (fingerprint.equals(f)) {
						isDuplicate = true;
						break;
					}
				}
				if (!isDuplicate) {
					// A negative index means append at the end.
					if (index >= 0) {
						messages.add(index, message);
					} else {
						messages.add(message);
					}
				}
			}

		}
	}

	/**
	 * UP clears the older-messages spinner and DOWN the newer one; CENTER changes nothing.
	 */
	public void stopLoading(LoadDirection loadDirection) {
		if (messageView != null)
			switch (loadDirection) {
			case UP:
				messageView.setLoading(false);
				break;
			case DOWN:
				messageView.setLoadingNewer(false);
				break;
			default:
				break;
			}

	}

	/**
	 * Returns false, changing nothing, only when requester is null; an empty page still refreshes
	 * the view and returns true.
	 */
	public boolean loadMessages(List<Message> messages, Item requester) {
		if (requester == null)
			return false;
		switch (requester.getDirection()) {
		case UP:
			prependMessages(messages);
			break;
		case DOWN:
			appendMessages(messages);
			break;
		case CENTER:
			replaceMessages(messages);
			break;
		default:
			break;
		}
		refreshView();
		return true;
	}

	public void refreshView() {
		if (messages != null && messageView != null) {
			messageView.setMessages(this.messages);
			// Registers this fragment as the view's load-more callback on every refresh.
			messageView.setLoadMoreListener(this);
			if (bubbleClickListener != null)
				messageView.setOnBubbleClickListener(bubbleClickListener);
		} else {
			// Reached when messages or the view are still null.
			ToastUtil.show(R.string.try_again_with_refresh);
		}

	}
}
