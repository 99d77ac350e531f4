/*
 * Handles the ok button of the switch-mode dialog by flipping the stored IS_MOBILE_WEB_RENDER
 * flag, then replacing the current activity with the one for the new value.
 */
package unnamed;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.tortetor.fchathistory.activity.ChromiumActivity;
import com.tortetor.fchathistory.activity.NavigationDrawerActivity1st;

public class SwitchModeConfirmListener implements MaterialDialog.SingleButtonCallback {
	public final SwitchModeClickListener clickListener;

	public SwitchModeConfirmListener(SwitchModeClickListener listener) {
		super();
		clickListener = listener;
	}

	@Override
	public void onClick(MaterialDialog dialog, DialogAction which) {
		// toggle the render mode and restart with the matching activity
		AppPreferences.getInstance().putBoolean("IS_MOBILE_WEB_RENDER",
				!AppPreferences.getInstance().getBoolean("IS_MOBILE_WEB_RENDER"));
		Intent intent;
		// Reads the flag back after the toggle: true opens NavigationDrawerActivity1st, false
		// opens ChromiumActivity.
		if (AppPreferences.getInstance().getBoolean("IS_MOBILE_WEB_RENDER"))
			intent = new Intent(clickListener.activity, NavigationDrawerActivity1st.class);
		else
			intent = new Intent(clickListener.activity, ChromiumActivity.class);
		clickListener.activity.startActivity(intent);
		// Finishing after the start keeps the old activity from staying on the back stack.
		clickListener.activity.finish();
	}
}
