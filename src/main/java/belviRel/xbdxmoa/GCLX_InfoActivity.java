/*
 * Shows one engineering-project application record fetched from a SOAP web service, and offers
 * whichever approval or submit action the server allows for the current user. onCreate checks the
 * login, then IniDoc runs a chain of background calls. GetBDetailAction loads the record into sa,
 * mUpdateResults draws it and calls setReadMark, and setReadMark sends message 2 so getStatus
 * runs. getStatus sets ANYC and sends message 0, which runs initButton. Each worker thread reports
 * back through a Handler, so all view work stays on the main thread. Results from the deal and
 * submit screens re-run IniDoc, which repeats the whole chain.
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

import it.sauronsoftware.base64.Base64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class GCLX_InfoActivity extends Activity {
	// ---------------控件定义---------------
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	ArrayAdapter<String> adapter;
	Spinner s1;
	TextView tvsyjfxmbh, tvxmmc, tvjsdw, tvsbrq, tvxmzxfzr, tvkssj, tvsqlxje,
			tvjssj, tvsbdwyj, tvbgsyj, tvhqjtyj, tvxmjfzgdwyj, tvcwcyj,
			tvxldpsyj, tvcwzg, tvbzxx, tvlxnr;
	Button BtnOperation;
	Button BtnOperation_submit;
	Context context;
	View convertView;
	// ---------------标准变量定义---------------
	ProgressDialog pd;
	Intent intent;
	String dbfl = "all";
	String uno = null;
	// ---------------私有变量---------------
	ArrayList<String> data;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Permission code chosen by getStatus and read by initButton: "0011" shows the deal button,
	 * "1100" shows the submit button, and any other value hides the button bar. It stays "" until
	 * the first status reply and keeps its last value when a reply is empty.
	 */
	String ANYC = "";
	/**
	 * Holds 17 decoded record fields in the order of the JSON keys read in GetBDetailAction;
	 * updateUI indexes it directly, so both places must change together.
	 */
	String[] sa;
	String BMMC = "", DXNM = "";
	/**
	 * Set after the deal screen succeeds so that the next initButton opens the submit screen by
	 * itself when ANYC is "1100". It is cleared once the submit flow returns.
	 */
	private boolean isDealOver = false;

	// 显示结果
	final Handler cwjHandler = new Handler();
	/**
	 * Posted from the detail thread so the views are updated on the main thread; marking the
	 * record read comes second because it starts the status check.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI(); // 更新界面
			// 此处处理更新状态
			setReadMark(); // 设置已读标志
		}
	};
	/**
	 * Created during construction on the main thread, so worker threads use it to hand control
	 * back to the UI: message 2 starts the status query and message 0 applies the result to the
	 * buttons.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Guards the substring call; with ANYC = "1100", substring(2, 3) gives "0".
				if (ANYC.length() >= 3) {
					String anyc_2a = ANYC.substring(2, 3);
					Log.i("-----", anyc_2a);
				}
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
	 * Reports the record as read (service code "0105"). The reply is parsed but never acted on,
	 * and message 2 is sent on success and on any exception, so the status check always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {

					SoapObject request1 = new SoapObject(
							"http://tempuri.org/", "Move_Update");
					request1.addProperty("Code", "0105");
					// Table name and record id are Base64-encoded inside a one-element JSON "root"
					// array, which is the request shape used by every call in this class.
					request1.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"" + "}]}");
					request1.addProperty("SNum", LoginActivity.SNum);
					request1.addProperty("ipdz", LoginActivity.IP);
					request1.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope1.setOutputSoapObject(request1);
					envelope1.bodyOut = request1;
					envelope1.dotNet = true;
					envelope1.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE androidHttpTransport1 = new HttpTransportSE(
							"http://office.example/WebServer/Service/DBHelperOra.asmx");
					androidHttpTransport1.call("http://tempuri.org/Move_Update",
							envelope1);

					String result = String.valueOf(envelope1.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程" + result);
					// String.valueOf turns a null response into the text "null". The first operand
					// rules that case out, and the second skips the empty-element reply.
					if (envelope1.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(result)) {
						JSONObject jsonRoot = new JSONObject(result);
						JSONArray jsonObjs = jsonRoot.getJSONArray("root");
						if (jsonObjs.length() > 0) {
							JSONObject jsonObj = jsonObjs.getJSONObject(0);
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
	 * Asks the service (code "0111", with wdms "2") what the user may do with this record and maps
	 * the first row to ANYC. If CLA and CLB both decode to something other than "0", a TJ of "0"
	 * gives "1100" and any other TJ gives "0000". Otherwise the result is "0011". An empty root
	 * array gives "0000".
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {

					SoapObject request1 = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request1.addProperty("Code", "0111");
					request1.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\","
									+ "\"jlnm\":\"" + Base64.encode(NBBM) + "\""
									+ ",\"wdms\":\"" + Base64.encode("2")
									+ "\"}]}");
					request1.addProperty("SNum", LoginActivity.SNum);
					request1.addProperty("ipdz", LoginActivity.IP);
					request1.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope1.setOutputSoapObject(request1);
					envelope1.bodyOut = request1;
					envelope1.dotNet = true;
					envelope1.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE androidHttpTransport1 = new HttpTransportSE(
							"http://office.example/WebServer/Service/DBHelperOra.asmx");
					androidHttpTransport1.call("http://tempuri.org/Move_GetDate",
							envelope1);

					String result = String.valueOf(envelope1.getResponse());
					if (envelope1.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(result)) {

						System.out.println("!!@@!!@@" + result);
						JSONObject jsonRoot = new JSONObject(result);
						JSONArray jsonObjs = jsonRoot.getJSONArray("root");
						JSONObject jsonObj;
						if (jsonObjs.length() > 0) {
							jsonObj = jsonObjs.getJSONObject(0);
							if ((!Base64.decode(jsonObj.getString("CLA")
									.toString()).equals("0"))
									&& (!Base64.decode(
											jsonObj.getString("CLB").toString())
											.equals("0"))) {
								if (Base64.decode(
										jsonObj.getString("TJ").toString()).equals(
										"0")) {
									ANYC = "1100";
								} else
									ANYC = "0000";
							} else
								ANYC = "0011";
						} else
							ANYC = "0000";
					}
					// Sent on both paths so initButton always runs and the progress dialog is
					// always dismissed, even when ANYC was left unchanged.
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);

				}
			}
		}.start();
	}

	// 重绘页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request codes are layout resource ids, so each case matches the screen that was
		// launched. A result code of 20 means success and 21 means failure.
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				// Reloads the record and re-runs the status chain; with isDealOver now true, a
				// "1100" status opens Submit_One_Activity without a tap.
				IniDoc();
			} else if (resultCode == 21)
				showToast("处理失败，请稍候再试或联系管理员！");
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(GCLX_InfoActivity.this, Submit_Two_Activity.class);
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
			}
			// Cleared before reloading so the refreshed status does not reopen the submit screen.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 依据用户权限显示审批按钮
	protected void initButton() {
		// The three branches are exclusive; each sets the bar's visibility, so a status change
		// after a reload also hides a button that was shown before.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(GCLX_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(GCLX_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// Runs only after a successful deal followed by a "1100" status, carrying the same
			// extras the submit button would pass.
			if(isDealOver){
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(GCLX_InfoActivity.this,
						Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// The dialog may already have been dismissed by IniDoc; the check only guards against pd
		// never being created.
		if (pd != null)
			pd.dismiss();
	}

	// 重载函数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// ------------------用户登录本页面,检测是否已经登录-----------------------
		if ("".equals(LoginServices.GetNBBM())
				|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else { // ------------------已登录-----------------------
			setContentView(R.layout.gongchenglixiang);
			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);
			// The dialog must exist before IniDoc, which dismisses it; the status chain dismisses
			// it again later.
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	// 初始化各种链表及内部变量
	private void IniDoc() {
		// Rereads the launch intent each time, so a reload after the deal or submit screens uses
		// the original extras. dbfl keeps its default "all" unless an extra is given.
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
		// Runs right after the worker thread starts, so the dialog closes before the record has
		// arrived.
		pd.dismiss();
	}

	// 标题栏设置
	private void setTitle(String TableName) {
		// The table-name argument is ignored; the title is always the same fixed text.
		TextView TT = findViewById(R.id.TxtTitle);
		TT.setText("示例学院（维修）工程类项目立项及实施申请表");
	}

	// ------------函数定义------------
	private void GetBDetailAction() {
		// Fetches the record (service code "0201"). Only a non-empty root array fills sa and posts
		// the UI update; an empty array ends the chain quietly. Any exception posts the failure
		// toast instead.
		new Thread() {
			public void run() {
				Looper.prepare();
				try {

					SoapObject request1 = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request1.addProperty("Code", "0201");
					request1.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\","
									+ "\"jlnm\":\"" + Base64.encode(NBBM) + "\""
									+ "}]}");
					request1.addProperty("SNum", LoginActivity.SNum);
					request1.addProperty("ipdz", LoginActivity.IP);
					request1.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
							SoapSerializationEnvelope.VER11);
					envelope1.setOutputSoapObject(request1);
					envelope1.bodyOut = request1;
					envelope1.dotNet = true;
					envelope1.encodingStyle = SoapSerializationEnvelope.ENC;

					HttpTransportSE androidHttpTransport1 = new HttpTransportSE(
							"http://office.example/WebServer/Service/DBHelperOra.asmx");
					androidHttpTransport1.call("http://tempuri.org/Move_GetDate",
							envelope1);

					String result = String.valueOf(envelope1.getResponse());
					Log.i("moa", "mark!-!_!_!_!_!_!_" + result);
					// result cannot be null here, because valueOf of a null response yields
					// "null". That text then fails JSON parsing and lands in the catch, which
					// shows the failure toast.
					if (result != null & !"anyType{}".equalsIgnoreCase(result)) {
						JSONObject jsonRoot = new JSONObject(result);
						JSONArray jsonObjs = jsonRoot.getJSONArray("root");
						JSONObject jsonObj;
						if (jsonObjs.length() > 0) {
							jsonObj = jsonObjs.getJSONObject(0);
							// A missing key makes getString throw, so one absent field drops the
							// whole record and shows the failure toast.
							sa = new String[] {
									Base64.decode(jsonObj.getString("WJBM")
											.toString()),
									Base64.decode(jsonObj.getString("WJBT")
											.toString()),
									Base64.decode(jsonObj.getString("NGDW")
											.toString()),
									Base64.decode(jsonObj.getString("NGRQ")
											.toString()),
									Base64.decode(jsonObj.getString("NGRM")
											.toString()),
									Base64.decode(jsonObj.getString("LXKSSJ")
											.toString()),
									Base64.decode(jsonObj.getString("LXJE")
											.toString()),
									Base64.decode(jsonObj.getString("LXJSSJ")
											.toString()),
									Base64.decode(jsonObj.getString("SHYJ")
											.toString()),
									Base64.decode(jsonObj.getString("HGYJ")
											.toString()),
									Base64.decode(jsonObj.getString("HQYJ")
											.toString()),
									Base64.decode(jsonObj.getString("BMYJ")
											.toString()),
									Base64.decode(jsonObj.getString("CWYJ")
											.toString()),
									Base64.decode(jsonObj.getString("LDYJ")
											.toString()),
									Base64.decode(jsonObj.getString("LDYJ2")
											.toString()),
									Base64.decode(jsonObj.getString("BZXX")
											.toString()),
									Base64.decode(jsonObj.getString("WJNR")
											.toString()) };
							cwjHandler.post(mUpdateResults);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					cwjHandler.post(showToast);

				}
			}
		}.start();
	}

	// 正文显示
	private void updateUI() {
		
		tvsyjfxmbh = findViewById(R.id.txtsyjfxmbh);
		tvxmmc = findViewById(R.id.txtxmmc);
		tvjsdw = findViewById(R.id.txtjsdw);
		tvsbrq = findViewById(R.id.txtsbrq);
		tvxmzxfzr = findViewById(R.id.txtxmzxfzr);
		tvkssj = findViewById(R.id.txtkssj);
		tvsqlxje = findViewById(R.id.txtsqlxje);
		tvjssj = findViewById(R.id.txtjssj);
		tvsbdwyj = findViewById(R.id.txtsbdwyj);
		tvbgsyj = findViewById(R.id.txtbgsyj);
		tvhqjtyj = findViewById(R.id.txthqjtyj);
		tvxmjfzgdwyj = findViewById(R.id.txtxmjfzgdwyj);
		tvcwcyj = findViewById(R.id.txtcwcyj);
		tvxldpsyj = findViewById(R.id.txtxldpsyj);
		tvcwzg = findViewById(R.id.txtcwzgldpsyj);
		tvbzxx = findViewById(R.id.txtbzxx);
		tvlxnr = findViewById(R.id.txtlxnr);
		
		// Dates arrive with slashes and are parsed leniently and then re-formatted, so
		// single-digit months and days come out zero-padded.
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null,date2 = null,date3 = null;
		String date1_string = null;
		String date2_string = null;
		String date3_string = null;
		try
		{
			// Formatting starts only after all three parses succeed, so a bad value in any of
			// sa[3], sa[5] or sa[7] leaves all three strings null and those fields blank.
			date1 = date.parse(sa[3].replaceAll("/", "-"));
			date2 = date.parse(sa[5].replaceAll("/", "-"));
			date3 = date.parse(sa[7].replaceAll("/", "-"));
			date1_string = date.format(date1);
			date2_string = date.format(date2);
			date3_string = date.format(date3);
			// This value is shown as an empty field.
			if(date1_string.equals("0001-01-01")){
				date1_string = "";
			}
			if(date2_string.equals("0001-01-01")){
				date2_string = "";
			}
			if(date3_string.equals("0001-01-01")){
				date3_string = "";
			}
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		
		// 设置显示内容
		tvsyjfxmbh.setText(sa[0]);
		tvxmmc.setText(sa[1]);
		tvjsdw.setText(sa[2]);
		tvsbrq.setText(date1_string);
		tvxmzxfzr.setText(sa[4]);
		tvkssj.setText(date2_string);
		tvsqlxje.setText(sa[6]);
		tvjssj.setText(date3_string);
		tvsbdwyj.setText(sa[8]);
		tvbgsyj.setText(sa[9]);
		tvhqjtyj.setText(sa[10]);
		tvxmjfzgdwyj.setText(sa[11]);
		tvcwcyj.setText(sa[12]);
		tvxldpsyj.setText(sa[13]);
		tvcwzg.setText(sa[14]);
		tvbzxx.setText(sa[15]);
		tvlxnr.setText(sa[16]);
	}

	/**
	 * Must be called on the main thread; background code reaches it through the showToast
	 * Runnable.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posted by GetBDetailAction on failure; it also dismisses the progress dialog, because the
	 * status chain that normally dismisses it will not run.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

}
