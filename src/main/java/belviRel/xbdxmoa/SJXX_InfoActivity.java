/*
 * Shows the details of one record named by the launching intent, fetches them from a SOAP web
 * service, marks the record as read and then picks which action button to show. onCreate checks
 * the login and calls IniDoc, which reads the intent extras and starts GetBDetailAction on a
 * worker thread. On success, the worker fills sa and posts mUpdateResults to the main thread,
 * which runs updateUI and then setReadMark. setReadMark always sends message 2, which runs
 * getStatus; getStatus always sends message 0, which runs initButton. Results from child
 * activities call IniDoc again, so the whole chain repeats, with the worker threads writing sa and
 * ANYC for the main thread to read.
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
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

/**
 * 数据详情
 *
 */
public class SJXX_InfoActivity extends Activity {
	/**
	 * Keeps "all" unless the intent carries a dbfl extra.
	 */
	String dbfl = "all"; // 数据分类

	ArrayAdapter<String> adapter;
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" }; // 表态分级
	Spinner s1;

	Button BtnOperation; // “办理”按钮
	Button BtnOperation_submit; // “提交”按钮

	ProgressDialog pd = null;
	Context context;
	Intent intent;

	View convertView;
	ArrayList<String> data;
	TextView txtWJBT, txtXJBH, txtYHXM, txtLYSJ, txtLXDH, txtEMAIL, txtLXDZ,
			txtWJNR, txtNBYJ, txtLDYJ, txtHFFS, txtHFSJ, txtHFDX, txtHFR,
			txtHFNR, txtBMYJ, txtBZXX;

	String uno = null;
	String NBBM = ""; // “内部编码”
	String DXNM = ""; // “对象内码”
	String WJBT = "";

	/**
	 * The 18 detail values in the fixed order built in GetBDetailAction; updateUI reads them by
	 * index, for example 3 is LYSJ, 12 is HFSJ and 17 is BZXX.
	 */
	String[] sa;
	/**
	 * Stays "0000", which hides the button bar, until getStatus reads a value from the server.
	 */
	String ANYC = "0000"; // ANYC决定显示哪个按钮
	String BMMC = "";
	/**
	 * Set true after DocDealActivity reports success, so that a later "1100" status opens
	 * Submit_One_Activity without a click; reset to false once Submit_Two_Activity returns.
	 */
	private boolean isDealOver = false;

	// 显示详细信息
	final Handler cwjHandler = new Handler();
	/**
	 * Posted only after the details load, so the read mark and the status query never run for a
	 * record that failed to load.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 * Created on the main thread, so its messages run there. Message 2 (after the read mark)
	 * queries the status, and message 0 (after the status) updates the buttons, which keeps the
	 * calls in that order.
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
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted when loading the details throws; it also closes the progress dialog.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		};
	};

	/*
	 * 调用webservice标识已阅
	 */
	private void setReadMark() {
		// Sends operation code "0105" with table name BMMC and record NBBM to mark the record read
		// on the server.
		Thread t = new Thread() {
			public void run() {
				try {
					SoapObject soapcode_update = new SoapObject(
							"http://tempuri.org/",
							"Move_Update");
					soapcode_update.addProperty("Code", "0105");
					soapcode_update.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\"" + NBBM + "\"}]}");
					soapcode_update.addProperty("SNum", "YOUR_SNUM_HERE");
					soapcode_update.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope_update = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope_update.setOutputSoapObject(soapcode_update);
					envelope_update.bodyOut = soapcode_update;
					envelope_update.dotNet = true;
					envelope_update.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ace_codeMark_update = new HttpTransportSE(
							"http://moa.campus.example/WebServer/Service/DBHelperOra.asmx");
					ace_codeMark_update.call(
							"http://tempuri.org/Move_Update", envelope_update);

					String result = String.valueOf(envelope_update.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程" + result);
					// Treats a null response, or the empty "anyType{}" text that ksoap2 produces
					// for an empty reply, as having no content.
					if (envelope_update.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(result)) {
						JSONObject json1 = new JSONObject(result);
						JSONArray jsonArray = json1.getJSONArray("root");

						if (jsonArray.length() > 0) {
							JSONObject myjsonobject_update = jsonArray
									.getJSONObject(0);
							myjsonobject_update.has("Result");
						}
					}
					// Message 2 is sent whether or not the mark succeeded, and the catch sends it
					// too, so the status query always follows.
					myHandler.sendEmptyMessage(2);

				} catch (Exception localException) {
					myHandler.sendEmptyMessage(2);
					return;
				}
			}
		};
		t.start();
	}

	/*
	 * 调用WebService从服务器上获取按钮显示参数（ANYC）
	 */
	private void getStatus() {
		Thread t = new Thread() {
			public void run() {
				try {
					SoapObject soapcode = new SoapObject(
							"http://tempuri.org/",
							"Move_GetDate");
					// Operation code "0111" asks the server for the status string of record NBBM.
					soapcode.addProperty("Code", "0111");
					soapcode.addProperty("Info", "{\"root\":[{\"jlnm\":\""
							+ NBBM + "\"}]}");
					soapcode.addProperty("SNum", "YOUR_SNUM_HERE");
					soapcode.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapcode);
					envelope.bodyOut = soapcode;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("moa", "-----------submitone:" + envelope);
					HttpTransportSE ace_code = new HttpTransportSE(
							"http://moa.campus.example/WebServer/Service/DBHelperOra.asmx");
					ace_code.call("http://tempuri.org/Move_GetDate", envelope);

					String result = String.valueOf(envelope.getResponse());
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(result)) {
						JSONObject json1 = new JSONObject(result);
						JSONArray jsonArray = json1.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject myjsonobject = jsonArray
									.getJSONObject(0);
							// A missing ANYC key or an empty root array resets the status to
							// "0000", which hides the buttons; an empty reply leaves ANYC at its
							// previous value.
							if (myjsonobject.has("ANYC"))
								ANYC = myjsonobject.getString("ANYC");
							else {
								ANYC = "0000";
							}
						} else {
							ANYC = "0000";
						}
						Log.i("moa", "-----------submitone:" + ANYC);
					}
					// Sent on success and in the catch, so initButton always runs and closes the
					// progress dialog.
					myHandler.sendEmptyMessage(0);
				} catch (Exception localException) {
					myHandler.sendEmptyMessage(0);
					return;
				}
			}
		};
		t.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are the layout ids passed to startActivityForResult. The child activities
		// return 20 for success and 21 for failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {// 返回 - 操作成功 - RESULT_CODE
				showToast("处理成功！");
				// Hides the action bar until the reload finishes; with isDealOver set, a "1100"
				// status then opens the submit flow without a click.
				isDealOver = true;
				((RelativeLayout) findViewById(R.id.layout_topmen))
						.setVisibility(View.GONE);
				IniDoc();
			} else if (resultCode == 21) {// 返回 - 操作失败 - RESULT_CODE
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		// A successful first submit step chains into Submit_Two_Activity, passing the stage code
		// held in publicClassAsService.strChoicedStateNbbm along with the table and record ids.
		case R.layout.submit_one:
			if (resultCode == 20) {// 返回 - 操作成功 - RESULT_CODE
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM",
						publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(SJXX_InfoActivity.this,
						Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
			}
			break;
		// Any result, cancellation included, clears isDealOver and reloads, so the buttons reflect
		// the new server status.
		case R.layout.submit_two:
			switch (resultCode) {
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;
			}
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未登录跳转去登陆Activity
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			context = this;
			setContentView(R.layout.shujixixiang);

			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);

			// The dialog can be cancelled by the user; IniDoc dismisses it as soon as the load
			// thread starts, and initButton dismisses it again later.
			pd = ProgressDialog.show(SJXX_InfoActivity.this, "请稍候",
					"正在连接服务器...", true, true);
			IniDoc();
		}
	}

	private void IniDoc() {
		// Rereads the same launching intent on every call, so each reload fetches the same record.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");

		// 文件标题
		txtWJBT = findViewById(R.id.txtWJBT);
		WJBT = intent.getStringExtra("WJBT");

		setTitle(BMMC);
		// 获取数据办件的详细信息
		GetBDetailAction();
		pd.dismiss();
	}

	/*
	 * 根据返回的ANYC值判断显示哪个按钮：0011为办理，1100为提交，其余不显示
	 */
	protected void initButton() {
		// "0011" shows the 办理 button, "1100" shows the 提交 button, and any other value hides the
		// bar. The comparison ignores case.
		if (ANYC.equalsIgnoreCase("0011")) {
			// 办理按钮
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);// 显示按钮
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			// setOnClickListener replaces the earlier listener, so repeated reloads do not stack
			// handlers.
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM); // 内部编码
					intent.putExtra("BMMC", BMMC);
					intent.setClass(SJXX_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			// 提交按钮
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);// 显示按钮
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM); // 内部编码
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(SJXX_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// After a successful deal, the submit step opens as soon as the status allows it.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM); // 内部编码
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(SJXX_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null)
			pd.dismiss();
	}

	/*
	 * 设置标题栏
	 */
	private void setTitle(String TableName) {
		// The title is fixed text whatever table name is passed.
		TextView txtTitle = findViewById(R.id.TxtTitle);
		txtTitle.setText("示例信箱处理笺");
	}

	// 通过webservice加载指定的待办信息的详细信息
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				// Gives this worker thread a Looper; UI work still goes through cwjHandler to the
				// main thread.
				Looper.prepare();
				try {
					SoapObject soapcode = new SoapObject(
							"http://tempuri.org/",
							"Move_GetDate");
					// Operation code "0201" requests the detail row of record NBBM in table BMMC.
					soapcode.addProperty("Code", "0201");
					soapcode.addProperty("Info",
							"{\"root\":[{\"TableName\":\"" + BMMC
									+ "\",\"jlnm\":\"" + NBBM + "\"}]}");
					soapcode.addProperty("SNum", "YOUR_SNUM_HERE");
					soapcode.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapcode);
					envelope.bodyOut = soapcode;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					// call
					HttpTransportSE ace_code = new HttpTransportSE(
							"http://moa.campus.example/WebServer/Service/DBHelperOra.asmx");
					ace_code.call("http://tempuri.org/Move_GetDate", envelope);

					String result = String.valueOf(envelope.getResponse());
					// String.valueOf turns a null response into the text "null", which fails JSON
					// parsing and reaches the catch, so the failure toast appears.
					if ((result != null) & !("anyType{}".equalsIgnoreCase(result))) {
						JSONObject json1 = new JSONObject(result);
						JSONArray jsonArray = json1.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject myjsonobject = jsonArray
									.getJSONObject(0);
							// getString throws if any key is missing, which also ends in the catch
							// and the failure toast; an empty root array posts nothing and shows
							// no toast.
							sa = new String[] {
									myjsonobject.getString("NBBM").toString(),
									myjsonobject.getString("XJBH").toString(),
									myjsonobject.getString("YHXM").toString(),
									myjsonobject.getString("LYSJ").toString(),
									myjsonobject.getString("LXDH").toString(),
									myjsonobject.getString("EMAIL").toString(),
									myjsonobject.getString("LXDZ").toString(),
									myjsonobject.getString("WJBT").toString(),
									myjsonobject.getString("WJNR").toString(),
									myjsonobject.getString("NBYJ").toString(),
									myjsonobject.getString("LDYJ").toString(),
									myjsonobject.getString("HFFS").toString(),
									myjsonobject.getString("HFSJ").toString(),
									myjsonobject.getString("HFDX").toString(),
									myjsonobject.getString("HFR").toString(),
									myjsonobject.getString("HFNR").toString(),
									myjsonobject.getString("BMYJ").toString(),
									myjsonobject.getString("BZXX").toString() };
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					System.out.println(e);
					e.printStackTrace();
					cwjHandler.post(showToast);
				}
			}
		}.start();
	}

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

		// Slashes become dashes so the pattern can parse the value. A lenient parse accepts
		// one-digit fields, and formatting pads them, so month 3 day 7 comes out as -03-07 and the
		// first 10 characters are exactly the date.
		String lysDate = sa[3].replaceAll("/", "-");
		String hfsjDate = sa[12].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Both strings are reformatted only if both parse; if either parse fails, both keep the
		// dash-replaced text.
		try {
			Date date = sdf.parse(lysDate);
			Date date1 = sdf1.parse(hfsjDate);
			lysDate = sdf.format(date);
			hfsjDate = sdf1.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		txtLYSJ.setText(lysDate.substring(0, 10));
		txtLXDH.setText(sa[4]);
		txtEMAIL.setText(sa[5]);
		txtLXDZ.setText(sa[6]);
		txtWJBT.setText(sa[7]);
		txtWJNR.setText(sa[8]);
		// Adds a line break before each "时间", so every opinion's time stamp starts on a new line.
		txtNBYJ.setText(sa[9].replace("时间", "\r\n时间"));
		txtLDYJ.setText(sa[10].replace("时间", "\r\n时间"));
		txtHFFS.setText(sa[11]);
		// The reply time may be shorter than 10 characters, for example empty, so the cut is
		// capped at its length.
		txtHFSJ.setText(hfsjDate.substring(0, Math.min(10, hfsjDate.length())));
		txtHFDX.setText(sa[13]);
		txtHFR.setText(sa[14]);
		txtHFNR.setText(sa[15]);
		txtBMYJ.setText(sa[16].replace("时间", "\r\n时间"));
		txtBZXX.setText(sa[17]);
	}

	/**
	 * Called only from main-thread code: the handlers, the result callback and the posted
	 * runnables.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
