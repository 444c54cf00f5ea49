package com.sina.aiditu.network;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lanbelia.view.StyleProgressDialog;

/**
 * An AsyncTask that shows a StyleProgressDialog over its activity from onPreExecute until it ends.
 * Subclasses that override onPreExecute, onPostExecute or onCancelled must call super.
 */
public abstract class ItotemAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private Activity activity;
	private String message;
	private boolean showDialog;
	private boolean cancelable;
	private boolean showProgressbar;
	private StyleProgressDialog progressDialog;

	/**
	 * @param message the dialog's text, may be null
	 * @param showDialog whether a dialog is shown while the task runs
	 * @param cancelable whether Back cancels the dialog and with it the task
	 * @param showProgressbar whether the dialog shows a spinning bar
	 */
	public ItotemAsyncTask(Activity activity, String message, boolean showDialog,
			boolean cancelable, boolean showProgressbar) {
		this.activity = activity;
		this.message = message;
		this.showDialog = showDialog;
		this.cancelable = cancelable;
		this.showProgressbar = showProgressbar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog && !activity.isFinishing()) {
			progressDialog = new StyleProgressDialog(activity);
			progressDialog.setMessage(message);
			progressDialog.showProgressbar(showProgressbar);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		dismissDialog();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
