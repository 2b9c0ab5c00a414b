/*
 * Shows a titleless, non-cancelable dialog whose Save, Delete and optional Cancel buttons each
 * pass their action name to the RecorderFragment and then close the dialog.
 */
package dortera.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import hr.dortera.android.free.R;

import dortera.RecorderFragment;

public class SaveOrDiscardDialog
{
	public SaveOrDiscardDialog()
	{
	}

	public void showSaveDialog(Activity anActivity, final RecorderFragment fragment, boolean show_cancel)
	{
		final Dialog saveDialog = new Dialog(anActivity);
		saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveDialog.setCancelable(false);
		saveDialog.setCanceledOnTouchOutside(false);

		Rect displayRectangle = new Rect();
		Window window = anActivity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater inflater = (LayoutInflater) anActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog_view = inflater.inflate(R.layout.dialog_view, null);
		// Sized from the visible frame of the Activity window: a 1080-pixel-wide frame gives a
		// minimum width of 864 pixels.
		dialog_view.setMinimumWidth((int) (displayRectangle.width() * 0.8f));
		saveDialog.setContentView(dialog_view);

		Button btnSave = (Button) saveDialog.findViewById(R.id.saveandstop);

		// This button id comes from a different R class than the layout and the other two buttons.
		Button btnDiscard = (Button) saveDialog
				.findViewById(com.calldorado.optin.R.id.delete);

		btnDiscard.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The fragment receives the action as a plain string: Delete, Save or Cancel.
				fragment.handleAction("Delete");
				saveDialog.dismiss();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				fragment.handleAction("Save");
				saveDialog.dismiss();
			}
		});

		if (show_cancel)
		{
			Button btnCancel = (Button) saveDialog.findViewById(R.id.cancel);
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					fragment.handleAction("Cancel");
					saveDialog.dismiss();
				}
			});
		}
		else
		{
			// Without the cancel option the button is removed from the layout, leaving only the
			// save and delete choices.
			saveDialog.findViewById(R.id.cancel).setVisibility(View.GONE);
		}

		try
		{
			// A finishing Activity skips the show, and a BadTokenException is ignored, so the
			// dialog may silently not appear.
			if (null != anActivity && !anActivity.isFinishing())
			{
				saveDialog.show();
			}
		}
		catch (WindowManager.BadTokenException e)
		{
		}

	}
}
