/*
 * Shows one record fetched from a SOAP service and, depending on a status code, offers a deal
 * action or a submit action. onCreate checks the login id, then IniDoc copies the intent extras
 * into fields and GetBDetailAction loads the record on a worker thread. Results return to the main
 * thread through cwjHandler and myHandler in a fixed chain: updateUI fills the views, setReadMark
 * posts an update, getStatus reads ANYC, and initButton shows the buttons. The fields sa, ANYC,
 * NBBM and BMMC are shared between these threads and callbacks. Child activities report back
 * through onActivityResult, which restarts the chain.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class XZXX_InfoActivity extends Activity {

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	Spinner s1;
	Button BtnOperation;
	Button BtnOperation_submit;
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	TextView txtXJBH;
	TextView txtYHXM;
	TextView txtLYSJ;
	TextView txtLXDH;
	TextView txtEMAIL;
	TextView txtLXDZ;
	TextView txtWJBT;
	TextView txtWJNR;
	TextView txtNBYJ;
	TextView txtLDYJ;
	TextView txtHFFS;
	TextView txtHFSJ;
	TextView txtHFDX;
	TextView txtHFR;
	TextView txtHFNR;
	TextView txtBMYJ;
	TextView txtBZXX;
	ProgressDialog pd;
	View convertView;
	String[] sa;
	String dbfl = "all";
	String uno = null;
	String NBBM = "";
	String DXNM = "";
	String WJBT = "";
	/**
	 * Status code from getStatus that selects the buttons in initButton; it starts at "0000",
	 * which matches neither button branch, so the top menu stays hidden until a status arrives.
	 */
	String ANYC = "0000";

	String BMMC = "";
	/**
	 * Set after a successful deal so that the next initButton in the "1100" state opens
	 * Submit_One_Activity by itself; the submit_two result clears it.
	 */
	private boolean isDealOver = false;
	Context context;

	/**
	 * Created with the activity on the main thread, so runnables that the worker threads post here
	 * run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Posted only after a record has been parsed into sa, so the read mark is sent only once a
	 * record has been shown.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	Intent intent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes are layout ids, so each case matches the child activity started with that
		// id.
		switch (requestCode) {
		case R.layout.doc_deal:
			// Result 20 hides the top menu and reloads; the reload ends in initButton, which with
			// isDealOver set may go straight into the submit flow.
			if (resultCode == 20) {
				showToast("处理成功！");
				isDealOver = true;
				RelativeLayout rlayout = findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
				IniDoc();
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				
				// HJNM is read from the shared static publicClassAsService.strChoicedStateNbbm
				// rather than from the returned intent, so it holds whatever value was last stored
				// there.
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(XZXX_InfoActivity.this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
			}
			break;
		case R.layout.submit_two:
			switch (resultCode) {
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;

			default:
				break;
			}
			// Every result from the second step, including unknown codes, clears isDealOver and
			// reloads, so the automatic submit in initButton does not fire again.
			isDealOver = false;
			IniDoc();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A blank, null or sentinel login id sends the user to LoginActivity and closes this
		// screen without loading anything; GetNBBM is called separately for each check.
		if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
		else{
			context=this;
			setContentView(R.layout.xiaozhangxixiang);
			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}		

	}

	/**
	 * Re-reads the launch intent each time it runs, so reloads after a child activity use the same
	 * NBBM, BMMC and DXNM as the first load.
	 */
	private void IniDoc() {
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");

		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");

		BMMC = intent.getStringExtra("BMMC");

		// dbfl keeps its "all" default unless the extra is present.
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		txtWJBT = findViewById(R.id.txtWJBT);

		WJBT = intent.getStringExtra("WJBT");

		setTitle(BMMC);

		// GetBDetailAction returns as soon as its thread starts, so the dialog closes before the
		// record arrives.
		GetBDetailAction();
		pd.dismiss();
	}

	/**
	 * Runs on the main thread from myHandler after getStatus; each call sets fresh click
	 * listeners, which replace the earlier ones.
	 */
	protected void initButton() {
		// ANYC "0011" shows only the deal button, "1100" shows only the submit button, and any
		// other value hides the whole top menu.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(XZXX_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(XZXX_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a successful deal the submit step opens without a click; isDealOver stays true
			// until the submit_two result clears it.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void setTitle(String TableName) {
		((TextView) findViewById(R.id.TxtTitle)).setText("星海单位信箱处理笺");
	}

	/**
	 * 获取表单信息
	 */
	private void GetBDetailAction() {
		// Runs the network call off the main thread; the parsed record reaches the views only
		// through cwjHandler.
		new Thread() {

			public void run() {
				Looper.prepare();
				try {
					// 拼写SoapAction
					SoapObject myQuestNode = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// 设置参数

					myQuestNode.addProperty("Code", "0201");
					// Info is a JSON string from buildInfo, shaped as
					// {"root":[{"TableName":BMMC,"jlnm":NBBM}]}.
					myQuestNode.addProperty("Info",
							buildInfo("TableName", BMMC, "jlnm", NBBM));
					myQuestNode.addProperty("SNum",
							"YOUR_SNUM");
					myQuestNode.addProperty("yhnm", LoginServices.GetNBBM());
					// 构建发送的消息
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(myQuestNode);
					envelope.bodyOut = myQuestNode;
					// dotNet makes ksoap2 serialize the body in the form an ASP.NET .asmx service
					// expects.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					// 构建连接
					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.example/WebServer/Service/DBHelperOra.asmx");

					String soapAction = "http://tempuri.org/Move_GetDate";

					ht.call(soapAction, envelope);

					// 得到返回的数据

					String retStr = String.valueOf(envelope.getResponse());
					// An empty SOAP result prints as anyType{}; in that case sa keeps its old
					// value and no UI update is posted.
					if (retStr != null
							&& !"anyType{}".equalsIgnoreCase(retStr)) {
						// 将返回的json数据串进行解析
						JSONObject dataJSONO = new JSONObject(retStr);

						JSONArray dataArray = dataJSONO.getJSONArray("root");
						// Only the first row of root is used; an empty array also posts nothing,
						// with no toast.
						if (dataArray.length() > 0) {
							JSONObject jsonObj = dataArray.getJSONObject(0);
							// The positions in sa are what updateUI reads: index 0 is NBBM, 3 is
							// LYSJ, 12 is HFSJ, and so on in this order; getString throws if any
							// key is missing, which lands in the catch.
							sa = new String[] { jsonObj.getString("NBBM")
									.toString(),
									jsonObj.getString("XJBH").toString(),
									jsonObj.getString("YHXM").toString(),
									jsonObj.getString("LYSJ").toString(),
									jsonObj.getString("LXDH").toString(),
									jsonObj.getString("EMAIL").toString(),
									jsonObj.getString("LXDZ").toString(),
									jsonObj.getString("WJBT").toString(),
									jsonObj.getString("WJNR").toString(),
									jsonObj.getString("NBYJ").toString(),
									jsonObj.getString("LDYJ").toString(),
									jsonObj.getString("HFFS").toString(),
									jsonObj.getString("HFSJ").toString(),
									jsonObj.getString("HFDX").toString(),
									jsonObj.getString("HFR").toString(),
									jsonObj.getString("HFNR").toString(),
									jsonObj.getString("BMYJ").toString(),
									jsonObj.getString("BZXX").toString() };

							cwjHandler.post(mUpdateResults);
						}
					}

				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					// Any failure, such as a network error, bad JSON or a missing key, shows the
					// failure toast on the main thread and dismisses the dialog.
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

	/**
	 * 更新表单信息界面
	 */

	private void updateUI() {
		txtXJBH = findViewById(R.id.txtXJBH);
		txtYHXM = findViewById(R.id.txtYHXM);
		txtLYSJ = findViewById(R.id.txtLYSJ);
		txtLXDH = findViewById(R.id.txtLXDH);
		txtEMAIL = findViewById(R.id.txtEMAIL);
		txtLXDZ = findViewById(R.id.txtLXDZ);
		txtWJBT = findViewById(R.id.txtWJBT);
		txtWJNR = findViewById(R.id.txtWJNR);
		txtNBYJ = findViewById(R.id.txtNBYJ);
		txtLDYJ = findViewById(R.id.txtLDYJ);
		txtHFFS = findViewById(R.id.txtHFFS);
		txtHFSJ = findViewById(R.id.txtHFSJ);
		txtHFDX = findViewById(R.id.txtHFDX);
		txtHFR = findViewById(R.id.txtHFR);
		txtHFNR = findViewById(R.id.txtHFNR);
		txtBMYJ = findViewById(R.id.txtBMYJ);
		txtBZXX = findViewById(R.id.txtBZXX);

		txtXJBH.setText(sa[1]);
		txtYHXM.setText(sa[2]);
		String str;
		String str1;
		// Slashes become dashes so the text can match the pattern; if parsing fails the dashed
		// text is kept, otherwise it is reformatted with two-digit fields, so the first ten
		// characters are the yyyy-MM-dd part.
		str = sa[3].replaceAll("/", "-");
		str1 = sa[12].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(str);
			Date date1 = sdf1.parse(str1);
			str = sdf.format(date);
			str1 = sdf1.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		txtLYSJ.setText(str.substring(0, 10));
		txtLXDH.setText(sa[4]);
		txtEMAIL.setText(sa[5]);
		txtLXDZ.setText(sa[6]);
		txtWJBT.setText(sa[7]);
		txtWJNR.setText(sa[8]);
		// Inserts a line break before each 时间 marker, so that text starts on its own line.
		txtNBYJ.setText(sa[9].replace("时间", "\r\n时间"));
		txtLDYJ.setText(sa[10].replace("时间", "\r\n时间"));

		txtHFFS.setText(sa[11]);
		// Math.min caps the cut at the string length, so a reply time shorter than ten characters,
		// such as an empty one, is shown whole.
		txtHFSJ.setText(str1.substring(0, Math.min(10, str1.length())));
		txtHFDX.setText(sa[13]);
		txtHFR.setText(sa[14]);
		txtHFNR.setText(sa[15]);
		txtBMYJ.setText(sa[16].replace("时间", "\r\n时间"));
		txtBZXX.setText(sa[17]);
	}

	/**
	 * Reads the record's status into ANYC and then sends message 0 whether the call succeeds or
	 * throws, so initButton runs with the new ANYC or, after an error or an anyType{} reply, with
	 * the previous one.
	 */
	private void getStatus() {
		new Thread() {

			public void run() {
				try {

					// 拼写SoapAction
					SoapObject myQuestNode = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					// 设置参数

					myQuestNode.addProperty("Code", "0111");
					myQuestNode.addProperty("Info", buildInfo("jlnm", NBBM));
					myQuestNode.addProperty("SNum",
							"YOUR_SNUM");
					myQuestNode.addProperty("yhnm", LoginServices.GetNBBM());
					// 构建发送的消息
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(myQuestNode);
					envelope.bodyOut = myQuestNode;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("moa", "-----------submitone:"+envelope);
					// 构建连接
					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.example/WebServer/Service/DBHelperOra.asmx");

					String soapAction = "http://tempuri.org/Move_GetDate";

					ht.call(soapAction, envelope);

					// 得到返回的数据

					String retStr = String.valueOf(envelope.getResponse());

					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(retStr)) {
						// 将返回的json数据串进行解析
						JSONObject dataJSONO = new JSONObject(retStr);

						JSONArray dataArray = dataJSONO.getJSONArray("root");
						if (dataArray.length() > 0) {
							JSONObject jsonObj = dataArray.getJSONObject(0);
							// A row without ANYC, or an empty root array, resets the status to
							// "0000", which hides the top menu.
							if (jsonObj.has("ANYC")) {
								ANYC = jsonObj.getString("ANYC");
							} else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
						Log.i("moa", "-----------submitone:"+ANYC);
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Sends the Move_Update request with code 0105 for this record; message 2 is sent whether the
	 * call succeeds or throws, so getStatus always runs next.
	 */
	private void setReadMark() {
		new Thread() {

			public void run() {
				try {

					// 拼写SoapAction
					SoapObject myQuestNode = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					// 设置参数

					myQuestNode.addProperty("Code", "0105");
					myQuestNode.addProperty("Info", buildInfo("TableName", BMMC, "jlnm", NBBM));
					myQuestNode.addProperty("SNum",
							"YOUR_SNUM");
					myQuestNode.addProperty("yhnm", LoginServices.GetNBBM());
					// 构建发送的消息
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(myQuestNode);
					envelope.bodyOut = myQuestNode;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					// 构建连接
					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.example/WebServer/Service/DBHelperOra.asmx");

					String soapAction = "http://tempuri.org/Move_Update";

					ht.call(soapAction, envelope);

					// 得到返回的数据

					String retStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程"+retStr);

					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(retStr)) {
						// 将返回的json数据串进行解析
						JSONObject dataJSONO = new JSONObject(retStr);

						JSONArray dataArray = dataJSONO.getJSONArray("root");
						if (dataArray.length() > 0) {
							JSONObject jsonObj = dataArray.getJSONObject(0);
							jsonObj.has("Result");
						}
					}
					myHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * Posted by GetBDetailAction on failure; it also closes the progress dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Created on the main thread, so its cases run there; message 0 leads to initButton and
	 * message 2 to getStatus, the last two steps of the load chain.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initButton();
				break;
			case 2:
				getStatus();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pairs the arguments as key, value, key, value into one object wrapped in a root array, for
	 * example buildInfo("jlnm","A1") gives {"root":[{"jlnm":"A1"}]}. A trailing key without a
	 * value is dropped, a null value becomes the text "null", and a repeated key keeps its last
	 * value.
	 */
	private static String buildInfo(String... keyValues) throws JSONException {
		JSONObject item = new JSONObject();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			item.put(keyValues[i], String.valueOf(keyValues[i + 1]));
		}
		JSONObject root = new JSONObject();
		root.put("root", new JSONArray().put(item));
		return root.toString();
	}
}
