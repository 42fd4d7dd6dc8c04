/*
 * Builds one SOAP request per call. The caller's key and value pairs become a JSON item with
 * Base64 values, the login state from LoginActivity and LoginServices is added, and the root array
 * of the JSON answer is returned. update wraps call for Move_Update.
 */
package belviRel.services;

import it.sauronsoftware.base64.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.xbdxmoa.LoginActivity;

/**
 * One call of the OA web service, as the screens make it: Info's values go out in Base64, and
 * the answer's rows come back as sent (their values still in Base64).
 */
public class MoaService {

	public static final String URL = "http://moa.university.example/WebServer/Service/DBHelperOra.asmx";

	/** method is Move_GetDate or Move_Update; keyValues are Info's keys and values in turn. */
	public static JSONArray call(String method, String code, String... keyValues) throws Exception {
		JSONObject item = new JSONObject();
		// Reads the arguments in pairs, and a trailing key with no value is dropped: five
		// arguments give two entries.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			item.put(keyValues[i], Base64.encode(keyValues[i + 1]));
		}
		SoapObject request = new SoapObject("http://tempuri.org/", method);
		request.addProperty("Code", code);
		// Info goes out as text of the form {"root":[item]}, always with exactly one item.
		request.addProperty("Info", new JSONObject().put("root", new JSONArray().put(item)).toString());
		request.addProperty("SNum", LoginActivity.SNum);
		request.addProperty("ipdz", LoginActivity.IP);
		request.addProperty("yhnm", LoginServices.GetNBBM());
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		envelope.encodingStyle = SoapEnvelope.ENC;
		new HttpTransportSE(URL).call("http://tempuri.org/" + method, envelope);
		String result = String.valueOf(envelope.getResponse());
		// An empty .NET answer arrives as null or as the text anyType{}. Both become an empty
		// array, so callers only need to test length().
		if (envelope.getResponse() == null || "anyType{}".equalsIgnoreCase(result)) {
			return new JSONArray();
		}
		return new JSONObject(result).getJSONArray("root");
	}

	/** A Move_Update call: true when the service answers Result "1". */
	public static boolean update(String code, String... keyValues) throws Exception {
		JSONArray rows = call("Move_Update", code, keyValues);
		// Only the first row's Result is checked, and an empty answer counts as failure.
		return rows.length() > 0 && "1".equals(Base64.decode(rows.getJSONObject(0).getString("Result")));
	}
}
