/*
 * Opens either the drawer screen or ChromiumActivity, depending on the mobile-web flag, and
 * finishes the current activity. It also loads the signed-in user's avatar into the navigation
 * drawer header; setup must run before refresh, because refresh needs avatarView.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.utils.MyUtils;
import com.tortetor.fchathistory.R;
import com.tortetor.fchathistory.activity.ChromiumActivity;
import com.tortetor.fchathistory.activity.MainActivity;
import com.tortetor.fchathistory.activity.NavigationDrawerActivity1st;

/** Opens the screen for the chosen render mode, and keeps the drawer header's avatar. */
public class AvatarHelper {
    public final Activity activity;
    public ImageView avatarView;

    public AvatarHelper(Activity activity) {
        this.activity = activity;
    }

    public void start(boolean mobileWebRender) {
        activity.startActivity(new Intent(activity, mobileWebRender ? NavigationDrawerActivity1st.class : ChromiumActivity.class));
        // Finishing removes the current screen, so Back does not return to it.
        activity.finish();
    }

    public void setup() {
        NavigationView navView = activity.findViewById(R.id.nav_view);
        avatarView = navView.getHeaderView(0).findViewById(R.id.avatar);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public void refresh() {
        // This works only when the helper was built with a MainActivity; any other activity throws
        // ClassCastException here.
        MainActivity main = (MainActivity) activity;
        MyUtils.loadImage(activity.getString(R.string.avatar_normal_url, main.bookmarkRepository.getUserId()), avatarView, R.drawable.app_icon);
    }
}
