package belviRel.services;

import android.app.Activity;
import android.content.Intent;

import belviRel.xbdxmoa.LoginActivity;

/**
 * The logged-in user. Before login GetNBBM() gives the fixed "00000-000-0000-0000-000" literal
 * that every screen compares it with.
 */
public class LoginServices {

	private static String NBBM = "00000-000-0000-0000-000";

	public static String GetNBBM() {
		return NBBM;
	}

	public static void SetNBBM(String nbbm) {
		NBBM = nbbm;
	}

	/** True when a user is logged in; otherwise opens LoginActivity and closes the screen. */
	public static boolean CheckLogin(Activity screen) {
		if (NBBM == "" || NBBM == null || NBBM == "00000-000-0000-0000-000") {
			screen.startActivity(new Intent(screen, LoginActivity.class));
			screen.finish();
			return false;
		}
		return true;
	}
}
