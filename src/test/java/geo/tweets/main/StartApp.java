/*
 * Starts the app with AppRun.start and draws its decor view into a bitmap of the view's own size,
 * then saves it as a PNG. It then walks the view tree depth first and prints what is on screen.
 * Last, it prints two keys read from the sample_twitter_pref preferences file.
 */
package geo.tweets.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's launcher (not part of the test run): starts the app under Robolectric, its
 * host here, writes a picture of the screen to target/screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The activity must already be laid out here, because createBitmap below uses the decor
		// view's current width and height and throws when either is zero.
		NavActivty activity = AppRun.start(null);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The class-level NATIVE graphics mode is what makes this draw produce real pixels, so the
		// saved PNG shows the screen.
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/screen.png; its texts:");
		print(screen);
		// Each key falls back to "(none)" when it has never been stored.
		System.out.println("Push registration id stored: "
				+ activity.getSharedPreferences("sample_twitter_pref", 0).getString("regid", "(none)")
				+ ", backend token: " + activity.getSharedPreferences("sample_twitter_pref", 0).getString("auth_token", "(none)"));
	}

	private static void print(View view) {
		// Returning here skips the view's whole subtree, so nothing inside a hidden or gone group
		// is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text shows its hint in brackets instead, so a hint of Search prints as
			// [Search]. With no hint either, the string becomes "[null]", which the next check
			// drops.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			if (!"[null]".equals(shown)) {
				System.out.println("  " + shown);
			}
		}
		// Content descriptions are printed only for views that are not TextViews, whose text was
		// already printed above.
		if (view.getContentDescription() != null && !(view instanceof TextView)) {
			System.out.println("  (" + view.getContentDescription() + ")");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
