/*
 * Turns a thread response, a JSON text with an optional "for (;;);" prefix, into Message objects.
 * DOWN requests go to parseNewerThread. Other directions read payload.actions and build one
 * message per action. Authors are resolved against the shared participants list, and new ones are
 * added to it, so each id maps to one Author instance across calls.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByDatetimeParser extends MessageThreadParser {

	/**
	 * Field read from every action both as raw text and as epoch milliseconds.
	 */
	public String timestampKey = "timestamp";

	public ByDatetimeParser(String threadId, String selfUserName, boolean isGroup) {
		super(threadId, selfUserName, isGroup);
	}

	@Override
	public List<Message> parseThread(String threadJson) throws JSONException {
		if (!TextUtils.isEmpty(threadJson)) {

			// With no request item the load counts as CENTER.
			LoadDirection ld = requestItem != null ? requestItem.getDirection() : LoadDirection.CENTER;
			if (ld == LoadDirection.DOWN) {
				return parseNewerThread(threadJson);
			} else {
				List<Message> result = new ArrayList<>();
				JSONObject jsonObject = new JSONObject(
						threadJson.replace("for (;;);", ""));
				// Returns null for a null payload or a payload with neither key, and an empty list
				// for end_of_history. A missing payload key makes get throw.
				if (jsonObject.get("payload") == JSONObject.NULL)
					return null;
				JSONObject payload = jsonObject.getJSONObject("payload");
				if (payload.has("end_of_history")) {
					return result;
				} else if (payload.has("actions")) {
					JSONArray actions = payload
							.getJSONArray("actions");
					for (int k = 0; k < actions.length(); k++) {

						JSONObject tempMessage = actions
								.getJSONObject(k);

						Message m = parseMessage(tempMessage);

						// parseMessage throws rather than returning null when the author is
						// unknown, and that aborts the whole page.
						if (m != null) {
							result.add(m);
						}

					}

					return result;
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * body wins over log_message_body; an action with neither gets an empty string.
	 */
	public String parseContent(JSONObject tempMessage) throws JSONException {
		if (tempMessage.has("body"))
			return tempMessage.getString("body");
		else if (tempMessage.has("log_message_body"))
			return tempMessage.getString("log_message_body");
		return "";
	}

	public Author parseAuthor(JSONObject tempMessage) {
		Author realAuthor = null;

		try {
			String authorInfor = tempMessage.getString("author");
			if (!TextUtils.isEmpty(authorInfor)) {
				// For example "fbid:123" becomes "123", then it is matched against participant
				// ids.
				authorInfor = authorInfor.replace("fbid:", "");

				for (Author participant : participants) {
					if (authorInfor.equals(participant.getId())) {
						return participant;
					}

				}

				// Self is detected by the id being selfName.
				boolean isMe = !TextUtils.isEmpty(this.selfName)
						&& authorInfor.equals(selfName);
				realAuthor = new Author(authorInfor, isMe);
				participants.add(realAuthor);

			}
		} catch (JSONException e) {
			// A missing author key is logged and yields null, which parseMessage turns into a
			// JSONException.
			Logger.error("ByDatetimeParser", e);
		}

		return realAuthor;
	}

	@Override
	public Message parseMessage(JSONObject tempMessage) throws JSONException {

		Author realAuthor = parseAuthor(tempMessage);
		if (realAuthor == null)
			throw new JSONException("can not identify message user");
		String content = parseContent(tempMessage);
		Message.MessageBuilder mb = new Message.MessageBuilder();
		mb.setAuthor(realAuthor);
		mb.setContent(content);
		String id = tempMessage.getString("message_id");
		mb.setId(id);
		mb.setOutgoing(realAuthor.isSelf());
		mb.setSelf(realAuthor.isSelf());
		Message m = mb.build();

		Calendar c = Calendar.getInstance();

		// A value such as 1500000000000 is kept as text and also becomes the Calendar time.
		String df = tempMessage.getString(timestampKey);
		c.setTime(new Date(tempMessage.getLong(timestampKey)));
		m.setCalendar(c);
		m.setTimestamp(df);

		if (tempMessage.has("attachments")) {
			JSONArray thumailimg = tempMessage.getJSONArray("attachments");
			if (thumailimg != null) {
				attachments: for (int j = 0; j < thumailimg.length(); j++) {
					JSONObject attaObj = thumailimg.getJSONObject(j);
					if (attaObj == null || !attaObj.has("attach_type")) {
						continue attachments;
					}
					String type = attaObj.getString("attach_type");
					String urlAtt = "";
					// Only photo attachments (preview_url) and sticker attachments (url) are kept;
					// a listed type without that key makes getString throw.
					if ("photo".equals(type)) {
						urlAtt = "preview_url";
					} else if ("sticker".equals(type)) {
						urlAtt = "url";
					} else {
						continue;
					}
					String previewUrl = attaObj.getString(urlAtt);
					Attachment attach = new Attachment(previewUrl);
					m.addAttachment(attach);
				}
			}
		}

		return m;
	}

}
