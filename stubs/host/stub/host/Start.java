/*
 * The start: sets up the host (Host), launches the app's launcher activity from the manifest,
 * prints the texts of the visible views of the first screen (and of a dialog over it) and saves
 * the screen as target/start.png (target/start-dialog.png for a dialog).
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws IOException {
		Host host = Host.start();
		try {
			Activity activity = host.launch();
			System.out.println("== first screen: " + activity.getClass().getName());
			View decor = activity.getWindow().getDecorView();
			for (String text : visibleTexts(decor)) {
				System.out.println("  " + text);
			}
			save(decor, activity.getResources().getDisplayMetrics(), new File("target/start.png"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View dialogDecor = dialog.getWindow().getDecorView();
				System.out.println("== dialog:");
				for (String text : visibleTexts(dialogDecor)) {
					System.out.println("  " + text);
				}
				save(dialogDecor, activity.getResources().getDisplayMetrics(), new File("target/start-dialog.png"));
			}
		} finally {
			host.stop();
		}
	}

	/** Texts of the TextViews (buttons included) that are shown on the screen, in layout order. */
	static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && v.getGlobalVisibleRect(new Rect())) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				texts.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}

	private static void save(View view, DisplayMetrics dm, File file) throws IOException {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + file.getPath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}
}
