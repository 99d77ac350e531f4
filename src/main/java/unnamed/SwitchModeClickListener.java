package unnamed;

import android.app.Activity;
import android.view.View;

import com.tortetor.fchathistory.R;

public class SwitchModeClickListener implements View.OnClickListener {
	public final Activity activity;

	/**
	 * The animator argument is not stored; only the activity is kept, for the dialog and its
	 * confirm listener.
	 */
	public SwitchModeClickListener(FabAnimator animator, Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// confirmation dialog with cancel and ok buttons
		rm.e builder = new rm.e(activity);
		builder.a(R.string.implementing);
		builder.d(android.R.string.cancel);
		builder.f(android.R.string.ok);
		builder.c(new SwitchModeConfirmListener(this));
		builder.e();
	}
}
