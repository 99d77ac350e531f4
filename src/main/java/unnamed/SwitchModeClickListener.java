/*
 * Opens a confirmation dialog with cancel and ok buttons when its view is clicked; ok is handed to
 * SwitchModeConfirmListener, which reaches the activity through this listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import com.tortetor.fchathistory.R;

public class SwitchModeClickListener implements View.OnClickListener {
	/**
	 * Read by SwitchModeConfirmListener to start and finish the activity.
	 */
	public final Activity activity;

	public SwitchModeClickListener(FabAnimator animator, Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// confirmation dialog with cancel and ok buttons
		MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
		builder.content(R.string.implementing);
		builder.negativeText(android.R.string.cancel);
		builder.positiveText(android.R.string.ok);
		builder.onPositive(new SwitchModeConfirmListener(this));
		builder.show();
	}
}
