/*
 * Shows the detail of one equipment-purchase application and lets the user act on it, all through
 * calls to one SOAP web service. onCreate sends users who are not logged in to the login screen;
 * otherwise IniDoc reads the record keys from the launching Intent and starts a chain of
 * background calls. That chain loads the detail fields into sa, fills the views on the UI thread,
 * marks the record as read, then asks for its status. The status, held in ANYC, decides which
 * action button initButton shows. onActivityResult reruns the chain after the deal or submit
 * screens return, so the screen always shows the server's latest state.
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class SBCG_InfoActivity extends Activity {
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	@SuppressWarnings("unused")
    ArrayAdapter<String> adapter;
	View convertView;
	ProgressDialog pd;
	String dbfl = "all";
	String uno = null;
	TextView tvsyjfxmbh, tvxmmc, tvjsdw, tvsbrq, tvxmzxfzr, tvkssj, tvsqlxje;
	TextView tvjssj, tvsbdwyj, tvbgsyj, tvxmjfzgdwyj, tvcwcyj, tvxldpsyj, tvcwzg;
	TextView tvbzxx;
	TextView tvlxnr;
	Intent intent;
	Button BtnOperation;	//操作按钮（处理/修改）
	Button BtnOperation_submit;	//提交按钮
	/**
	 *单据的状态码："0011"显示操作按钮，"1100"显示提交按钮，其他则隐藏按钮栏
	 */
	String ANYC = "";
	Spinner s1;

	ArrayList<String> data;
	private boolean isDealOver = false;	//标识审批是否操作过
	String NBBM = "";	//单据的id
	String WJBT = "";
	String BMMC = "";
	String[] sa;
	Context context;
	String DXNM = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// A missing user id, an empty one, or the all-zero placeholder id all mean no valid login,
		// so the activity hands over to LoginActivity and returns before any layout or network
		// work is done.
		if ("".equals(LoginServices.GetNBBM())|| LoginServices.GetNBBM() == null
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = new Intent(SBCG_InfoActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		setContentView(R.layout.shebeicaigou);

		BtnOperation = findViewById(R.id.BtnOperation);
		BtnOperation_submit = findViewById(R.id.BtnOperation_submit);
		// The dialog is cancelable and is closed by initButton or by the showToast runnable,
		// whichever ends the chain.
		pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true,true);
		IniDoc();
	}

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * worker threads run on the UI thread where views may be touched.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Runs after GetBDetailAction has filled sa: it draws the fields first, then starts the
	 * read-mark call, which leads on to the status query.
	 */
	final Runnable mUpdateResults = new Runnable() {
		@Override
        public void run() {
			updateUI();
			setReadMark();
		}
	};

	/**
	 * Bound to the main thread; messages from the worker threads move the chain forward: 2 starts
	 * the status query and 0 applies the resulting ANYC to the buttons.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				getStatus();
				break;
			case 0:
				// The guard keeps substring from throwing when ANYC is still empty or shorter than
				// three characters.
				if (ANYC.length() >= 3) {
					Log.i("-----",ANYC.substring(2, 3));
				}
				initButton();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted when loading the detail fails, so the user gets a message and the progress dialog
	 * does not stay open.
	 */
	final Runnable showToast = new Runnable() {
		@Override
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends code 0105 with the Base64-encoded table name and record id to Move_Update. The reply
	 * is parsed but does not change any state. Message 2 is sent on success and in the catch
	 * block, so the status query runs even when marking fails.
	 */
	private void setReadMark() {
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_Update");
					request.addProperty("Code", "0105");
                    request.addProperty("Info", "{\"root\":[{\"TableName\":\""
                            + Base64.encode(BMMC)
                            + "\",\"jlnm\":\""
                            + Base64.encode(NBBM)
                            + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_Update", envelope);

					String str = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程" + str);
					if ((envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(str))) {
						JSONObject json = new JSONObject(str);
                        JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
                            jsonArray.getJSONObject(0).has("Result");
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
	 * Queries status with code 0111 for the same record. ANYC becomes "0011" when CLA or CLB
	 * decodes to "0", otherwise "1100" when TJ decodes to "0", otherwise "0000". For example CLA
	 * "1", CLB "1", TJ "0" gives "1100". An empty root array gives "0000", and an empty reply
	 * leaves ANYC unchanged.
	 */
	private void getStatus() {
		new Thread() {
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\",\"wdms\":\""
							+ Base64.encode("2") + "\"" + "}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					String str1 = String.valueOf(envelope.getResponse());
					if ((envelope.getResponse() != null)
							& (!"anyType{}".equalsIgnoreCase(str1))) {
						System.out.println("!!@@!!@@" +str1);
						JSONObject json = new JSONObject(str1);
                        JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject child = jsonArray.getJSONObject(0);
							String CLA = Base64.decode(child.getString("CLA").toString());
							
							// The CLA/CLB check comes first, so a record that is both dealable and
							// submittable shows only the operation button.
							if(CLA.equals("0")||Base64.decode(child.getString("CLB").toString()).equals("0")){
								ANYC = "0011";
							} else if(Base64.decode(child.getString("TJ").toString()).equals("0")){
								ANYC = "1100";
							} else {
								ANYC = "0000";
							}
							
						} else {
							ANYC = "0000";
						}
					}
					// Message 0 is sent on every path, including exceptions, so initButton always
					// runs and closes the progress dialog.
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	/**
	 * Request codes are layout ids, which tie each result to the screen that returned it. Result
	 * 20 means success and 21 means failure.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			// A successful deal sets isDealOver before reloading. If the new status is "1100",
			// initButton then opens the submit screen on its own.
			if (resultCode == 20) {
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();
			} else if (resultCode == 21)
				showToast("处理失败，请稍候再试或联系管理员！");
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				// HJNM is taken from the shared static publicClassAsService.strChoicedStateNbbm,
				// so it holds whatever the first submit screen left there.
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(SBCG_InfoActivity.this,Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
			}
			break;
		case R.layout.submit_two:
			switch(resultCode){
			case 20:
				showToast("操作成功！");
				break;
			case 21:
				showToast("提交失败！");
				break;
				
			}
			
			// The flag is reset after the second submit step, whatever its result, so the reload
			// does not open the submit screen again.
			isDealOver = false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Must run on the main thread because it changes views; myHandler is what calls it after
	 * getStatus. Each call replaces the listener on the visible button, so repeated reloads do not
	 * stack handlers.
	 */
	protected void initButton() {
		if (ANYC.equalsIgnoreCase("0011")) {
			final RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(SBCG_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			final RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(SBCG_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent, R.layout.submit_one);
				}
			});
			// Chains straight into submitting after a successful deal, without waiting for a
			// button press.
			if (isDealOver) {
				Intent intent = new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC", BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(SBCG_InfoActivity.this, Submit_One_Activity.class);
				startActivityForResult(intent, R.layout.submit_one);
			}
		} else {
			// Any status other than the two known codes, including the initial empty string, hides
			// the whole button bar.
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null)
			pd.dismiss();
	}

	/**
	 * Reads NBBM, BMMC and DXNM again from the same launching Intent on every reload, so reloads
	 * always target the original record. dbfl keeps its default "all" unless the extra is present.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+ DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
		pd.dismiss();
	}
	private void setTitle(String TableName) {
		TextView ntv = findViewById(R.id.TxtTitle);
		ntv.setText("西北大学设备采购项目实施申请表");
		
	}

	/**
	 * 获取详细信息
	 * `WJBM`,`WJBT`,`NGDW`,`NGRQ`,`NGRM`,`LXKSSJ`,`LXJE`,`LXJSSJ`,`SHYJ`,`HGYJ`,`BMYJ`,`CWYJ`,`LDYJ`,`LDYJ2`,`BZXX`,`WJNR`
	 */
	private void GetBDetailAction() {
		// Looper.prepare gives this worker thread a Looper. All UI work is still posted to
		// cwjHandler.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0201");
					// Every value inside the Info JSON is Base64-encoded, and every value in the
					// reply is decoded the same way.
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""
							+ Base64.encode(BMMC) + "\"," + "\"jlnm\":\""
							+ Base64.encode(NBBM) + "\"" + "}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
                    envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE ht = new HttpTransportSE(
							"http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					ht.call("http://tempuri.org/Move_GetDate", envelope);
					String strTmp = String.valueOf(envelope.getResponse());
					Log.i("moa", "mark!-!_!_!_!_!_!_" + strTmp);
					if ((strTmp != null)
							& (!"anyType{}".equalsIgnoreCase(strTmp))) {
						JSONObject json = new JSONObject(strTmp);
                        JSONArray jsonArray = json.getJSONArray("root");
						if (jsonArray.length() > 0) {
							JSONObject child = jsonArray.getJSONObject(0);
							// The order of this array fixes the indexes that updateUI reads: dates
							// sit at 3, 5 and 7. A missing key throws JSONException, which leads
							// to the failure toast instead of a partial update.
							sa = new String[] {
									Base64.decode(child.getString("WJBM").toString()),
									Base64.decode(child.getString("WJBT").toString()),
									Base64.decode(child.getString("NGDW").toString()),
									Base64.decode(child.getString("NGRQ").toString()),
									Base64.decode(child.getString("NGRM").toString()),
									Base64.decode(child.getString("LXKSSJ").toString()),
									Base64.decode(child.getString("LXJE").toString()),
									Base64.decode(child.getString("LXJSSJ").toString()),
									Base64.decode(child.getString("SHYJ").toString()),
									Base64.decode(child.getString("HGYJ").toString()),
									Base64.decode(child.getString("BMYJ").toString()),
									Base64.decode(child.getString("CWYJ").toString()),
									Base64.decode(child.getString("LDYJ").toString()),
									Base64.decode(child.getString("LDYJ2").toString()),
									Base64.decode(child.getString("BZXX").toString()),
									Base64.decode(child.getString("WJNR").toString()), };
							// Nothing is posted when root is empty or the reply is empty. In that
							// case the read mark and status query never start.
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
	 * 更新界面数据
	 */
	private void updateUI() {
		tvsyjfxmbh = this.findViewById(R.id.txtsyjfxmbh);
		tvxmmc = this.findViewById(R.id.txtxmmc);
		tvjsdw = this.findViewById(R.id.txtjsdw);
		tvsbrq = this.findViewById(R.id.txtsbrq);
		tvxmzxfzr = this.findViewById(R.id.txtxmzxfzr);
		tvkssj = this.findViewById(R.id.txtkssj);
		tvsqlxje = this.findViewById(R.id.txtsqlxje);
		tvjssj = this.findViewById(R.id.txtjssj);
		tvsbdwyj = this.findViewById(R.id.txtsbdwyj);
		tvbgsyj = this.findViewById(R.id.txtbgsyj);
		tvxmjfzgdwyj = this.findViewById(R.id.txtxmjfzgdwyj);
		tvcwcyj = this.findViewById(R.id.txtcwcyj);
		tvxldpsyj = this.findViewById(R.id.txtxldpsyj);
		tvcwzg = this.findViewById(R.id.txtcwzg);
		tvbzxx = this.findViewById(R.id.txtbzxx);
		tvlxnr = this.findViewById(R.id.txtlxnr);
		
		// The service's dates are normalized by turning slashes into dashes, parsing, and
		// formatting again. This gives zero-padded yyyy-MM-dd text, so a one-digit month gains a
		// leading zero.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date date1, date2, date3;
		String str_sbrq = null;
		String str_kssj = null;
		String str_jssj = null;
		
		try {
			date1 = formatter.parse(sa[3].replaceAll("/", "-"));
			date2 = formatter.parse(sa[5].replaceAll("/", "-"));
			date3 = formatter.parse(sa[7].replaceAll("/", "-"));
			// Formatting happens only after all three parses succeed. If any date fails to parse,
			// all three strings stay null and all three date views are set to null.
			str_sbrq = formatter.format(date1);
			str_kssj = formatter.format(date2);
			str_jssj = formatter.format(date3);
			// The year-one value is treated as "no date" and shown blank.
			if (str_sbrq.equals("0001-01-01")) {
				str_sbrq = "";
			}
			if (str_kssj.equals("0001-01-01")) {
				str_kssj = "";
			}
			if (str_jssj.equals("0001-01-01")) {
				str_jssj = "";
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		tvsyjfxmbh.setText(sa[0]);
		tvxmmc.setText(sa[1]);
		tvjsdw.setText(sa[2]);
		tvsbrq.setText(str_sbrq);
		tvxmzxfzr.setText(sa[4]);
		tvkssj.setText(str_kssj);
		tvsqlxje.setText(sa[6]);
		tvjssj.setText(str_jssj);
		tvsbdwyj.setText(sa[8]);
		tvbgsyj.setText(sa[9]);
		tvxmjfzgdwyj.setText(sa[10]);
		tvcwcyj.setText(sa[11]);
		tvxldpsyj.setText(sa[12]);
		tvcwzg.setText(sa[13]);
		tvbzxx.setText(sa[14]);
		tvlxnr.setText(sa[15]);
        
	}

	/**
	 * Uses the activity as context, so it must be called on the UI thread, as the posted runnables
	 * and onActivityResult do.
	 */
	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
