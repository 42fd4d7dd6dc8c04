/*
 * Stand-in for ksoap2's HttpTransportSE (no registry serves ksoap2): POSTs the envelope's request
 * as a SOAP 1.1 message with its SOAPAction header through HttpURLConnection, and hands the text
 * of the answer's result element to the envelope.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class HttpTransportSE {

	private static final Pattern RESULT = Pattern.compile("<(?:\\w+:)?(\\w+Result)\\s*>(.*?)</(?:\\w+:)?\\1\\s*>",
			Pattern.DOTALL);

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject request = (SoapObject) envelope.bodyOut;
		// Always writes a SOAP 1.1 message whatever the envelope's version, unlike ksoap2, which
		// follows that version.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>")
				.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (String[] property : request.getProperties()) {
			xml.append('<').append(property[0]).append('>').append(escape(property[1]))
					.append("</").append(property[0]).append('>');
		}
		xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			int status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : read(in);
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			// Takes the first element whose name ends in Result and has no attributes, by pattern
			// rather than the XML parsing ksoap2 does.
			Matcher result = RESULT.matcher(answer);
			envelope.bodyIn = result.find() ? unescape(result.group(2)) : null;
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = stream.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(StandardCharsets.UTF_8.name());
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}
}
