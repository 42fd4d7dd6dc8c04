package belviRel.services;

/**
 * The logged-in user. Before login, and after a failed one, GetNBBM() gives the fixed
 * "00000-000-0000-0000-000" literal that every screen compares it with.
 */
public class LoginServices {

	private static String NBBM = "00000-000-0000-0000-000";

	public static String GetNBBM() {
		return NBBM;
	}

	public static void SetNBBM(String nbbm) {
		NBBM = nbbm;
	}
}
