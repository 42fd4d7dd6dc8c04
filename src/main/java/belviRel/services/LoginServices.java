/*
 * Holds the logged-in user's NBBM in one static field that every screen shares. LoginActivity sets
 * it, and each screen calls CheckLogin first in onCreate and returns when it gives false.
 */
package belviRel.services;

import android.app.Activity;
import android.content.Intent;

import belviRel.xbdxmoa.LoginActivity;

/**
 * The logged-in user. Before login GetNBBM() gives "00000-000-0000-0000-000", the value that
 * every screen checks for.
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
		if ("".equals(NBBM) || NBBM == null || "00000-000-0000-0000-000".equals(NBBM)) {
			// The screen is already finishing at this point, so callers must stop their own setup
			// on false, as every onCreate here does.
			screen.startActivity(new Intent(screen, LoginActivity.class));
			screen.finish();
			return false;
		}
		return true;
	}
}
