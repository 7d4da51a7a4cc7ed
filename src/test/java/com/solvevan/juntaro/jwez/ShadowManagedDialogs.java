package com.solvevan.juntaro.jwez;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for managed dialogs (Activity.showDialog), as Android runs them: the dialog is
 * created and built once, and onPrepareDialog runs before every show. Robolectric's own
 * ShadowActivity prepares it only the first time, before it is built. Set in robolectric.properties.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject Activity mActivity;
	final java.util.Map<Integer, Dialog> mDialogs = new java.util.HashMap<>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		Dialog dialog = mDialogs.get(id);
		if (dialog == null) {
			dialog = ReflectionHelpers.callInstanceMethod(Activity.class, mActivity, "onCreateDialog", ClassParameter.from(int.class, id));
			if (dialog == null) {
				return false;
			}
			dialog.create();
			mDialogs.put(id, dialog);
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, mActivity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
		dialog.show();
		return true;
	}
}
