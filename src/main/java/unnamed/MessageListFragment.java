/*
 * Message list screen built on the base fragment; it is given its messages when created and
 * accepts only message items for loading.
 */
package unnamed;

import android.os.Bundle;

import com.tortetor.fchathistory.R;
import com.tortetor.fchathistory.views.MessageView;

import java.util.List;

public class MessageListFragment extends BaseMessageListFragment {
    public static MessageListFragment newInstance(List<Message> messages) {
        MessageListFragment fragment = new MessageListFragment();
        fragment.setMessages(messages);
        return fragment;
    }

    @Override
    public void refreshView() {
        MessageView messageView = this.messageView;
        // When there is no view yet, the user is asked to retry and no refresh runs.
        if (messageView == null) {
            ToastUtil.show(R.string.try_again_with_refresh);
            return;
        }
        // This flag is set before delegating, so the base refresh runs with it on.
        messageView.setContainNewer(true);
        super.refreshView();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            layoutId = R.layout.message_list;
            messageViewId = R.id.message_view;
    }
    @Override
    public boolean requestLoad(Item item) {
        // Every other item type is declined.
        return item instanceof MessageItem;

    }
}
