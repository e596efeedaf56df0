// Stand-in for the Pgyer SDK's feedback dialog (not served by any registry): a plain dialog that logs the text.
package com.pgyersdk.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class PgyFeedback {

	private static PgyFeedback instance;

	public static synchronized PgyFeedback getInstance() {
		if (instance == null) {
			instance = new PgyFeedback();
		}
		return instance;
	}

	public void showDialog(Context context) {
		final EditText input = new EditText(context);
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("PgyFeedback", input.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}
}
