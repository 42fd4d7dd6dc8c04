/*
 * The login screen is built and its visible texts are dumped. If a user name is given, the test
 * logs in and dumps the screen that login started. print(Activity) begins at the window's decor
 * view and print(View) recurses through it, so the output follows the view tree depth first. start
 * only goes past the login screen once the login activity is finishing.
 */
package belviRel.xbdxmoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belviRel.xbdxmoa.testsupport.OaTestCase;

/**
 * The start (README): LoginActivity under Robolectric against the stand-in with its sample data.
 * It prints the texts on the screen; given -Dmoa.user and -Dmoa.password it logs in and prints
 * the home grid. Not part of the test run (its name matches no test pattern).
 */
public class StartApp extends OaTestCase {

	@Test
	public void start() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		print(login);
		String user = System.getProperty("moa.user");
		if (user == null) {
			return;
		}
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(System.getProperty("moa.password", ""));
		click(login.findViewById(R.id.btnLogin));
		// Either outcome ends the wait: a finishing login means success, and a toast means the app
		// refused. A wrong password therefore prints the toast instead of timing out.
		waitFor("an answer", () -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		if (!login.isFinishing()) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
			return;
		}
		// The home screen is built from the very intent the login screen started, so it sees the
		// same extras the app would pass it.
		Activity home = Robolectric.buildActivity(Func_HyglActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		print(home);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Hidden and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested before TextView because it is a subclass of it; its hint and content
		// print even when the content is empty.
		if (view instanceof EditText) {
			System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof AdapterView) {
			// Rows are taken from the adapter rather than from the child views, so every row
			// prints, not only those laid out on screen.
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
