/*
 * Drives Main through Robolectric's activity lifecycle up to visible and runs the main looper's
 * queued tasks so that posted UI work is done. It then dumps the activity's view tree and, when a
 * dialog is showing, the dialog's tree. Each dump prints one indented line for each visible view
 * and renders the root into a PNG under target/.
 */
package com.torralin.DeathMoto2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: Robolectric is the Android host. It starts Main as Android does (create, start,
 * resume), prints the views on the screen, the activity's and those of the dialog that is open,
 * and saves target/main.png and target/dialog.png. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).create().start().resume().visible().get();
		// Idling runs everything posted to the main looper during startup, such as a dialog shown
		// from a runnable.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Main:");
		show(main.getWindow().getDecorView(), "target/main.png");
		// The latest dialog may already be dismissed, hence the isShowing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			show(dialog.getWindow().getDecorView(), "target/dialog.png");
		}
	}

	private static void show(View root, String png) throws Exception {
		print(root, "  ");
		// A root that was never laid out has width 0, which createBitmap rejects. Measuring with
		// AT_MOST bounds it to at most 800x480.
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  saved " + png);
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		// Only positive ids are looked up, which skips NO_ID. An id with no resource entry throws,
		// so the raw number is printed instead.
		if (view.getId() > 0) {
			try {
				line += " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				line += " #" + view.getId();
			}
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		// A line looks like "    TextView #title \"Hi\" 200x40", with its indent growing two
		// spaces per level.
		System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
