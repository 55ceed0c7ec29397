/*
 * Builds a dialog from a layout whose listed buttons report choices to an OptionListener. The
 * constructor sizes the window from the screen orientation and physical diagonal and records the
 * activity's requested orientation. display calls the subclass's initViews, wires each id in
 * buttonIds to the listener, pins the activity to its current orientation and shows the dialog.
 * Dismissal restores the recorded orientation and reports -2; cancelling reports -1 first.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public abstract class OptionDialog extends Dialog {
	public String title;
	public OptionListener listener;
	public Activity activity;
	/**
	 * Requested orientation captured at construction and restored by setOrientationLocked(false)
	 * on dismiss.
	 */
	public int originalOrientation;
	public int[] buttonIds;
	
	public OptionDialog(Activity activity, int layoutId, String title, Drawable icon, int[] buttonIds) {
		super(activity);
		this.activity = activity;
		
		// The left-icon feature must be requested before setContentView, while its drawable can
		// only be set once the layout is in place.
		if (icon != null) {
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
		}
		
		setContentView(layoutId);
		
		if (icon != null) {
			setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);
		}
		
		this.buttonIds = buttonIds;
		this.title = title;
		
		originalOrientation = activity.getRequestedOrientation();
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		
		Window window = getWindow();
		DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int totalWidth = metrics.widthPixels;
        
        int screenOrientation = this.activity.getResources().getConfiguration().orientation;
        
        // Adjust dialog width to screen orientation and size
        switch (screenOrientation) {
        	// On a portrait screen over 7 inches that is 1080 px wide, the width is 756. At 5
        	// inches or less, the dialog matches the screen width.
        	case Configuration.ORIENTATION_PORTRAIT:
        		if (getScreenDiagonal() > 7) {
        			totalWidth = (metrics.widthPixels * 7) / 10;
        		} else {
        			// From just over 5 up to 7 inches the dialog takes 90%: 972 px on a 1080 px
        			// screen.
        			if (getScreenDiagonal() > 5) {
        				totalWidth = (metrics.widthPixels * 9) / 10;
        			} else {
        				totalWidth = WindowManager.LayoutParams.MATCH_PARENT;
        			}
        		}
        		break;
        	case Configuration.ORIENTATION_LANDSCAPE:
        		double screenDiagonal = getScreenDiagonal();
        		
        		if (screenDiagonal > 7) {
        			totalWidth = (metrics.widthPixels * 7) / 10;
        		} else {
        			totalWidth = (metrics.widthPixels * 9) / 10;
        		}
        		break;
        	default:
        		// Any other orientation value uses the full pixel width less 40 px.
        		totalWidth -= 40;
        		break;
        }
        
		window.setLayout(totalWidth, WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public abstract void initViews();
	
	public void display(OptionListener listener) {
		this.listener = listener;
		
		setTitle(title);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		
		initViews();
		
		// Android follows a cancel with a dismiss, so a cancelled dialog reports -1 and then -2.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (OptionDialog.this.listener != null) {
					OptionDialog.this.listener.onOptionSelected(-1);
				}
			}
		});
		
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (OptionDialog.this.listener != null) {
					OptionDialog.this.listener.onOptionSelected(-2);
				}
				setOrientationLocked(false);
			}
		});
		
		if (listener != null && buttonIds != null) {
			for (final int buttonId : buttonIds) {
				View view = findViewById(buttonId);
				
				if (view instanceof CompoundButton) {
					CompoundButton compoundButton = (CompoundButton)view;
					compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							boolean dismiss = false;
							
							// A RadioButton only reacts when it becomes checked
							if (buttonView instanceof RadioButton) {
								if (isChecked) {
									dismiss = OptionDialog.this.listener.onOptionSelected(buttonId);
								}
							} else {
								// A non-radio toggle reports on both checking and unchecking.
								dismiss = OptionDialog.this.listener.onOptionSelected(buttonId);
							}
							
							// The listener's return value decides whether the dialog closes; false
							// keeps it open for more choices.
							if (dismiss) {
								dismiss();
							}
						}
					});
				} else {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean dismiss = OptionDialog.this.listener.onOptionSelected(buttonId);
							
							if (dismiss) {
								dismiss();
							}
						}
					});
				}
			}
		}
		
		// Pins the activity to its current orientation while the dialog is up; the dismiss
		// listener undoes it.
		setOrientationLocked(true);
		
		show();
	}
	
	/**
	 * Inches from pixels: each side divided by densityDpi, then Pythagoras. A 1080 x 1920 display
	 * at 480 dpi gives 2.25 and 4 inches, so sqrt(5.06 + 16) ≈ 4.59.
	 */
	public final double getScreenDiagonal() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		double widthPixels = metrics.widthPixels;
		double heightPixels = metrics.heightPixels;
		double densityDpi = metrics.densityDpi;
		
		return Math.sqrt(Math.pow(widthPixels / densityDpi, 2) + Math.pow(heightPixels / densityDpi, 2));
	}
	
	/**
	 * true maps the current configuration orientation to a fixed requested one and leaves an
	 * undefined orientation alone; false restores originalOrientation.
	 */
	public final void setOrientationLocked(boolean locked) {
		if (locked) {
			switch(this.activity.getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return;
				case Configuration.ORIENTATION_LANDSCAPE:
					this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					return;
				default:
					return;
			}
		}
		
		this.activity.setRequestedOrientation(originalOrientation);
	}
	
	/**
	 * Receives the button's id, -1 on cancel or -2 on dismiss; true from a button handler closes
	 * the dialog.
	 */
	public interface OptionListener {
		public boolean onOptionSelected(int buttonId);
	}
}
