package unnamed;

import android.view.View;

/** What a message list asks of its fragment: a tapped link, or more messages. */
public interface ActionCallback {
    void notifyAction(String url, View v);

    /** currentMessageId: the name of the LoadDirection to load. */
    void notifyItemAction(View view, String currentMessageId);
}
