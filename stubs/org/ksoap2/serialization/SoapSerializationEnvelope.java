/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2): holds the request
 * and, after the transport's call, the text of the answer's result element.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * Returns a String, where ksoap2 returns a SoapPrimitive or SoapObject.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Parameters go out unqualified, in the method's namespace, as .NET services expect. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The result element's text, or null when the answer held none. */
	public Object getResponse() {
		return bodyIn;
	}
}
