/*
 * Stand-in for the outside library it.sauronsoftware.base64 (no registry serves it): only the two
 * members the app calls, Base64 of a String's UTF-8 bytes, handed on to java.util.Base64.
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {

	public static String encode(String string) {
		return java.util.Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String string) {
		return new String(java.util.Base64.getDecoder().decode(string), StandardCharsets.UTF_8);
	}
}
