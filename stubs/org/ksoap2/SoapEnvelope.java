/*
 * Stand-in for the ksoap2 library (no registry serves it): only the members the app calls.
 * SOAP 1.1 is the only version the app sends.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The object written into the SOAP body. */
	public Object bodyOut;

	/** The text of the answer's result element, as the transport read it. */
	public Object bodyIn;

	public String encodingStyle;

	/**
	 * The version is ignored in this stub; ksoap2 keeps it and chooses its envelope namespaces
	 * from it.
	 */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
