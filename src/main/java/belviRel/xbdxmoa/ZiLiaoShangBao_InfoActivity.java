/*
 * Shows one person's contact details, fetched from a SOAP web service. Depending on a separate
 * status query, it offers buttons that open a processing screen or a two-step submission screen.
 * Network calls run on plain threads and hand results back to the UI thread through two
 * main-thread handlers. setReadMark posts message 2, which runs getStatus; getStatus sets ANYC and
 * posts message 0, which runs initButton. The child screens report back through onActivityResult,
 * which reloads the details.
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class ZiLiaoShangBao_InfoActivity extends Activity {
	Button BtnOperation;
	Button BtnOperation_submit;
	TextView txtBT;
	TextView txtBSDW;
	TextView txtLXDH;
	TextView txtLDSH;
	TextView txtNR;
	TextView txtBZXX;

	Context context;
	View convertView;
	ArrayList<String> data;
	ProgressDialog pd;
	Intent intent;
	String dbfl = "all";
	/**
	 * Holds the seven decoded fields in response order: NBBM, YHXM, BMMC, LXDH, YDHM, BGDD, EMAIL.
	 * updateUI reads indexes 1 to 6, so this must be filled before mUpdateResults runs.
	 */
	String[] sa;// 在线查询方法得到的字符数组

	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	Spinner s1;
	ArrayAdapter<String> adapter;

	/**
	 * Set true when the processing screen returns 20 and cleared after the second submit screen
	 * returns; while true, initButton in the "1100" state opens the first submit screen by itself.
	 */
	private boolean isDealOver = false;

	/**
	 * Sends Move_Update code 0105 naming the Base64-encoded BMMC table and NBBM record in a
	 * one-element root array, then posts message 2 whether the call succeeded, returned nothing or
	 * threw, so getStatus always follows.
	 */
	private void setReadMark() {

		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject soapReq = new SoapObject("http://tempuri.org/",
							"Move_Update");
					soapReq.addProperty("Code", "0105");
					soapReq.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
									+ Base64.encode(NBBM) + "\"}]}");
					soapReq.addProperty("SNum", LoginActivity.SNum);
					soapReq.addProperty("ipdz", LoginActivity.IP);

					soapReq.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(soapReq);
					envelope.bodyOut = soapReq;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);
					String getStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程" + getStr);
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(getStr)) {
						JSONObject dataobj = new JSONObject(getStr);
						JSONArray data = dataobj.getJSONArray("root");
						if (data.length() > 0) {
							JSONObject currentTt = data.getJSONObject(0);
							// The Result entry is not acted on; reaching message 2 is what drives
							// the flow.
							if (currentTt.has("Result")) {

							}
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
	 * Built while the activity is constructed on the main thread, so it uses the main looper and
	 * its cases may touch views: message 2 chains into getStatus, and message 0 applies ANYC to
	 * the buttons.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// 判断标志位
			case 0:
				// The length check guards substring(2, 3), which would throw for a code shorter
				// than three characters, such as the initial empty ANYC.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2, 3));

				initButton();

				break;
			case 2:

				getStatus();
				break;

			}
			super.handleMessage(msg);
		}
	};

	// 查询状态
	private void getStatus() {
		// Queries code 0111 with wdms "2" for the same table and record, and turns the first root
		// entry into the four-character ANYC code that initButton reads. Message 0 is sent even
		// after an exception, leaving ANYC unchanged.
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info",
							"{\"root\":[{\"TableName\":\""
									+ Base64.encode(BMMC) + "\","
									+ "\"jlnm\":\"" + Base64.encode(NBBM)
									+ "\",\"wdms\":\"" + Base64.encode("2")
									+ "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);

					String getStr = String.valueOf(envelope.getResponse());
					if (envelope.getResponse() != null
							& !"anyType{}".equalsIgnoreCase(getStr)) {
						System.out.println("!!@@!!@@" + getStr);
						JSONObject dataobj = new JSONObject(getStr);
						JSONArray data = dataobj.getJSONArray("root");
						if (data.length() > 0) {
							JSONObject currentTt = data.getJSONObject(0);
							// Example: CLA "1", CLB "1", TJ "0" gives "1100" (submit button), and
							// TJ "1" gives "0000" (view only). If either CLA or CLB decodes to
							// "0", the result is "0011" (processing button).
							if (!Base64
									.decode(currentTt.getString("CLA")
											.toString()).equals("0")
									&& !Base64
											.decode(currentTt.getString("CLB")
													.toString()).equals("0")) {
								if (Base64.decode(
										currentTt.getString("TJ").toString())
										.equals("0")) {
									ANYC = "1100";
								} else {
									ANYC = "0000";
								}
							} else {
								ANYC = "0011";
							}

						} else {
							ANYC = "0000";
						}
					}
					myHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	String uno = null;
	String NBBM = "";
	String WJBT = "";
	/**
	 * Empty until getStatus sets it to "0011", "1100" or "0000"; any other value makes initButton
	 * hide the top menu.
	 */
	String ANYC = "";
	String BMMC = "";

	String DXNM = "";

	/**
	 * Request codes are layout ids that tell the three child screens apart; result code 20 means
	 * success and 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			switch (resultCode) {
			case 20:
				isDealOver = true;
				showToast("处理成功！");
				// Reloads the details; isDealOver stays true, so a later "1100" status opens
				// submission directly.
				IniDoc();
				break;
			case 21:
				showToast("处理失败，请稍候再试或联系管理员！");

				break;
			}
			break;
		case R.layout.submit_one:
			switch (resultCode) {
			case 20:

				// A successful first submit step chains straight into the second, forwarding the
				// id the first step left in publicClassAsService.strChoicedStateNbbm.
				Log.i("moa", "-----------submitone:"
						+ publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);

				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(ZiLiaoShangBao_InfoActivity.this,
						Submit_Two_Activity.class);

				startActivityForResult(intent, R.layout.submit_two);
				break;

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
			// Any result from the second step, including ones not matched above, clears the
			// auto-submit flag and reloads.
			isDealOver = false;
			IniDoc();
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Without a usable logged-in user id (empty, null or the fixed default id), the activity
		// hands over to LoginActivity and finishes before any view or network work.
		if ("".equals(LoginServices.GetNBBM()) || LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent myintent = new Intent(this, LoginActivity.class);
			startActivity(myintent);
			finish();
		} else {

			setContentView(R.layout.ziliaoshangbao);

			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);

			// The dialog is cancelable, and IniDoc dismisses it right after starting the detail
			// request, not when the request finishes.
			pd = ProgressDialog.show(ZiLiaoShangBao_InfoActivity.this, "请稍候",
					"正在连接服务器...", true, true);
			IniDoc();
		}

	}

	private void IniDoc() {

		// NBBM is re-read from the launching intent on every call, so reloads after child screens
		// query the same record.
		intent = this.getIntent();
		NBBM = intent.getStringExtra("NBBM");
		Log.i("moa", "ZYDH:---------------" + DXNM + "," + uno);
		if (intent.hasExtra("dbfl"))
			dbfl = intent.getStringExtra("dbfl");

		setTitle(BMMC);

		GetBDetailAction();

		pd.dismiss();
	}

	// 初始化页面标题
	private void setTitle(String TableName) {
		// The TableName argument is not used; the title is always the fixed text.
		TextView Title = this.findViewById(R.id.TxtTitle);
		Title.setText("单位电话");
	}

	/**
	 * Created on the main thread, so posting to it moves work from the request thread onto the UI
	 * thread before views are touched.
	 */
	final Handler cwjHandler = new Handler();
	// 更新result
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};
	/**
	 * Requests code 0008 with the Base64-encoded NBBM as YHNM, decodes the first root entry into
	 * sa and posts mUpdateResults. A missing field or a network error goes to the catch and posts
	 * the failure toast instead; an empty root array posts nothing.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0008");
					request.addProperty("Info", "{\"root\":[" + "{\"YHNM\":\""
							+ Base64.encode(NBBM) + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);

					String getStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "mark!-!_!_!_!_!_!_" + getStr);
					if (getStr != null
							& !"anyType{}".equalsIgnoreCase(getStr)) {
						JSONObject dataobj = new JSONObject(getStr);
						JSONArray data = dataobj.getJSONArray("root");
						if (data.length() > 0) {
							JSONObject currentTt = data.getJSONObject(0);

							sa = new String[] {
									Base64.decode(currentTt.getString("NBBM")
											.toString()),
									Base64.decode(currentTt.getString("YHXM")
											.toString()),
									Base64.decode(currentTt.getString("BMMC")
											.toString()),
									Base64.decode(currentTt.getString("LXDH")
											.toString()),
									Base64.decode(currentTt.getString("YDHM")
											.toString()),
									Base64.decode(currentTt.getString("BGDD")
											.toString()),
									Base64.decode(currentTt.getString("EMAIL")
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

	/**
	 * Must run only after sa is filled; sa[0] is not shown. The YDHM row is hidden, while sa[4],
	 * the YDHM value, still goes into txtLDSH.
	 */
	private void updateUI() {
		txtBT = findViewById(R.id.txtFRZ);
		txtBSDW = findViewById(R.id.txtKSMC);
		txtLXDH = findViewById(R.id.txtBGDH);
		txtLDSH = findViewById(R.id.txtSJHM);
		txtNR = findViewById(R.id.txtBGDD);
		txtBZXX = findViewById(R.id.txtYX);
		TableRow tr = findViewById(R.id.txtYDHM);
		tr.setVisibility(View.GONE);

		txtBT.setText(sa[1]);
		txtBSDW.setText(sa[2]);
		txtLXDH.setText(sa[3]);
		txtLDSH.setText(sa[4]);
		txtNR.setText(sa[5]);
		txtBZXX.setText(sa[6]);

	}

	/**
	 * Posted from the request thread on failure; it dismisses pd again, which IniDoc may already
	 * have done.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * ANYC "0011" shows only the processing button, "1100" shows only the submit button, and
	 * anything else hides the top menu. Each call registers a new listener, replacing the previous
	 * one.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {// 正常情况,可进行公文操作
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);

			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", ZiLiaoShangBao_InfoActivity.this.NBBM);

					intent.putExtra("BMMC", BMMC);
					intent.setClass(ZiLiaoShangBao_InfoActivity.this,
							DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});

		} else if (ANYC.equalsIgnoreCase("1100")) {// 正常情况,可进行公文操作
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);

			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", ZiLiaoShangBao_InfoActivity.this.NBBM);

					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", ZiLiaoShangBao_InfoActivity.this.DXNM);
					intent.setClass(ZiLiaoShangBao_InfoActivity.this,
							Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// 处理成功以后，直接启动提交页面
			if (isDealOver) {
				// isDealOver is not cleared here; it is cleared only when the second submit screen
				// returns, so a reload in between would open this screen again.
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);

				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(ZiLiaoShangBao_InfoActivity.this,
						Submit_One_Activity.class);

				startActivityForResult(intent, R.layout.submit_one);

			}
		} else {// 只能查看 不能进行签章等操作
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		// Dismisses pd in case it is still showing when the status arrives.
		if (pd != null)
			pd.dismiss();
	}
}
