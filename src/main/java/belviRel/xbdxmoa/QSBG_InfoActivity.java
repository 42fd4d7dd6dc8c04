/*
 * Shows one record fetched from a SOAP web service and, depending on the record's processing
 * state, offers a deal button or a submit button. onCreate checks the login and calls IniDoc,
 * which reads the record keys from the launching intent and runs GetBDetailAction on a worker
 * thread. The decoded fields reach the UI thread through cwjHandler; setReadMark and getStatus
 * then run in turn, chained through myHandler messages 2 and 0. getStatus sets the ANYC code,
 * which initButton turns into button visibility. Results from the deal and submit screens return
 * through onActivityResult, which reloads the record by calling IniDoc again.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import belviRel.services.LoginServices;
import belviRel.util.publicClassAsService;

public class QSBG_InfoActivity extends Activity {

	String dbfl="all";
	String uno=null;
	String NBBM="";
	/**
	 * NBBM and BMMC are the record key and table name, sent Base64-encoded with every request.
	 * ANYC is the four-character state written by getStatus and read by initButton. It starts
	 * empty, so initButton hides the menu if no state ever arrives.
	 */
	String WJBT="",ANYC="",BMMC="",DXNM="";
	Context context;
	Intent intent;
	ProgressDialog pd;
	String[] sa;
	View convertView;
	ArrayList<String> data;
	
	Button BtnOperation;// 操作
	Button BtnOperation_submit;// 操作

	TextView txtRQ;
	TextView txtBH;
	TextView txtJDLD;
	TextView txtSQR;
	TextView txtLXFS;
	TextView txtSZDW;
	TextView txtSQSY;
	TextView txtBGYJ;
	TextView txtLDPS;
	TextView txtJDDD;
	TextView txtJDSJ;
	TextView txtBZXX;

	/**
	 * Set after a successful deal result, so that the next reload, if it reaches the "1100" state,
	 * opens the submit screen without a tap. Cleared when the second submit step returns.
	 */
	private boolean isDealOver=false;
	ArrayAdapter<String> adapter; 
    Spinner s1; 
	    
	private static final String[] mStrings = { "同意通过", "返回修改","否决废弃"};
	
	/**
	 * Sends Move_Update with code "0105" for the current record, then always posts message 2. It
	 * does so whether the call succeeded, returned an empty response or threw, so the status
	 * lookup always follows.
	 */
	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					String methodName = "Move_Update";
					SoapObject request = new SoapObject("http://tempuri.org/", methodName);
					request.addProperty("Code", "0105");
					
					String strJlnm = "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}";
					request.addProperty("Info", strJlnm);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm",LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("http://moa.school.example/WebServer/Service/DBHelperOra.asmx");
					String soapAction = "http://tempuri.org/" + methodName;
					transport.call(soapAction, envelope);
					String str=String.valueOf(envelope.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程" + str);
					// The response is parsed only when present and not the empty "anyType{}" body;
					// its content does not change what happens next.
					if (envelope.getResponse() != null && !("anyType{}".equalsIgnoreCase(str))) {
						JSONObject root=(new JSONObject(str));
						JSONArray myJsonArray =root.getJSONArray("root");
						
						if (myJsonArray.length() > 0) {
							JSONObject myJsonObject;
							myJsonObject=myJsonArray.getJSONObject(0);
							myJsonObject.has("Result");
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
	 * Asks the service for the record's processing state with code "0111" and an extra wdms field,
	 * maps the answer into ANYC, and posts message 0 so initButton runs on the UI thread. Message
	 * 0 is posted even after an exception, leaving ANYC at its previous value.
	 */
	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					String methodName = "Move_GetDate";
					SoapObject request = new SoapObject("http://tempuri.org/", methodName);
					request.addProperty("Code", "0111");
					
					String strJlnm = "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\",\"wdms\":\""+Base64.encode("2")+"\"}]}";
					request.addProperty("Info", strJlnm);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm",LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("http://moa.school.example/WebServer/Service/DBHelperOra.asmx");
					String soapAction = "http://tempuri.org/" + methodName;
					transport.call(soapAction, envelope);
					String str=String.valueOf(envelope.getResponse());
					if (envelope.getResponse() != null && !("anyType{}".equalsIgnoreCase(str))) {
						System.out.println("!!@@!!@@"+str);
						JSONObject root=(new JSONObject(str));
						JSONArray myJsonArray =root.getJSONArray("root");
						
						// The CLA/CLB test takes precedence over TJ: for example, CLA "1", CLB "0"
						// and TJ "1" give "0011". Only when both CLA and CLB differ from "0" does
						// TJ decide: "0" gives "1100" and anything else "0000". An empty root
						// array gives "0000"; a null or "anyType{}" response leaves ANYC
						// untouched.
						if (myJsonArray.length() > 0) {
							JSONObject myJsonObject=myJsonArray.getJSONObject(0);
							//未处理：显示处理按钮
							if(Base64.decode(myJsonObject.getString("CLA").toString()).equals("0")||Base64.decode(myJsonObject.getString("CLB").toString()).equals("0")){
								ANYC="0011";
							}
							//不显示按钮
							else if(!Base64.decode(myJsonObject.getString("TJ").toString()).equals("0")){
								ANYC="0000";
							}
							//显示提交按钮
							else{
								ANYC="1100";
							}
						}else{
							ANYC="0000";
						}
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();

	}
	
	/**
	 * Created on the UI thread when the activity is built, so messages sent from the worker
	 * threads are handled there. Message 2 (read mark done) starts getStatus; message 0 (state
	 * known) applies it through initButton.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//已获取ANYC，初始化按钮
			case 0:
				// The length check keeps substring from throwing while ANYC is still empty or
				// short.
				if (ANYC.length() > 2)
					Log.i("-----", ANYC.substring(2, 3));
				initButton();
				break;
			//已标记为已读，获取ANYC
			case 2:
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 处理结果返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are layout ids, matching the codes passed to startActivityForResult in
		// initButton and below.
		switch (requestCode) {
		//处理文件
		case R.layout.doc_deal:
			// Result code 20 means success and 21 failure. A successful deal reloads the record,
			// and with isDealOver set, the reload can open the submit screen directly.
			if(resultCode==20){
				isDealOver=true;
				showToast("处理成功！");
				IniDoc();
			}else if(resultCode==21){
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		// The first submit step leaves its chosen state in
		// publicClassAsService.strChoicedStateNbbm, which is forwarded as HJNM to the second step.
		case R.layout.submit_one:
			if(resultCode==20){
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				Intent intent=new Intent();
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				intent.putExtra("BMMC",BMMC);
				intent.putExtra("NBBM", NBBM);
				intent.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent,R.layout.submit_two);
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
			// Any return from the second step, including one with neither code, clears isDealOver
			// and reloads the record so the buttons follow the new state.
			isDealOver=false;
			IniDoc();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Posted from GetBDetailAction's catch block so that it runs on the UI thread, where both the
	 * toast and dismissing the dialog belong.
	 */
	final Runnable showToast = new Runnable() {
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * 根据ANYC状态，处理按纽显隐
	 */
	protected void initButton() {
		// "0011" shows only the deal button and "1100" only the submit button. Any other value,
		// including empty, hides the whole top menu.
		if (ANYC.equalsIgnoreCase("0011")) {
			RelativeLayout rlayout = this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);

			
			BtnOperation_submit.setVisibility(View.GONE);
			
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC",BMMC);
					intent.setClass(QSBG_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} 
		else if(ANYC.equalsIgnoreCase("1100")){
			RelativeLayout rlayout = this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			
			BtnOperation.setVisibility(View.GONE);
			
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC",BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(QSBG_InfoActivity.this, Submit_One_Activity.class);
					startActivityForResult(intent,R.layout.submit_one);
				}
			});
			
			// After a successful deal this skips the manual tap and goes straight to the first
			// submit step.
			if(isDealOver){
				Intent intent=new Intent();
				intent.putExtra("NBBM", NBBM);
				intent.putExtra("BMMC",BMMC);
				intent.putExtra("DXNM", DXNM);
				intent.setClass(this, Submit_One_Activity.class);
				startActivityForResult(intent,R.layout.submit_one);
			}
		}
		else {
			
			RelativeLayout rlayout = this
					.findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);

		}
		// Closes the progress dialog once the buttons reflect the state.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 检测用户是否已经登录
		if (LoginServices.GetNBBM() == null
				|| "".equals(LoginServices.GetNBBM())
				|| "00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			// Without a logged-in user id (null, empty or the fixed value checked above), the
			// screen hands over to LoginActivity and finishes, so no layout is set and no request
			// is made.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.qingshibaogao);

			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);
			// The dialog is cancelable; it is dismissed in IniDoc, in initButton and by the
			// showToast runnable.
			pd = ProgressDialog.show(QSBG_InfoActivity.this, "请稍候", "正在连接服务器...", true, true);

			IniDoc();
		}
	}

	/**
	 * Re-reads the keys from the launching intent each time, so reloads after a result always show
	 * the same record. dbfl keeps "all" unless the intent supplies one. The dialog is dismissed
	 * right after the worker thread starts, not when it finishes.
	 */
	private void IniDoc() {
		intent = getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {
			dbfl = intent.getStringExtra("dbfl");
		}
		setTitle(BMMC);
		GetBDetailAction();
		pd.dismiss();
	}

	/**
	 * The TableName argument is not used; the title text is fixed.
	 */
	private void setTitle(String TableName) {
		
		TextView tv = findViewById(R.id.TxtTitle);
		tv.setText("示例大学校领导预约表");
	}

	/**
	 * Fetches the record with code "0201" and decodes thirteen Base64 fields of the first root
	 * element into sa, in the order updateUI indexes them. Only a non-empty result posts
	 * mUpdateResults; an empty response or empty array posts nothing, so the read mark and status
	 * chain never start. Any exception, including a missing field, posts showToast instead.
	 */
	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				Looper.prepare();
				try {
					
					String methodName = "Move_GetDate";
					SoapObject request = new SoapObject("http://tempuri.org/",methodName);
					
					request.addProperty("Code", "0201");
					String strJlnm = "{\"root\":[{\"TableName\":\"" + Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}";
					request.addProperty("Info", strJlnm);
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE transport = new HttpTransportSE("http://moa.school.example/WebServer/Service/DBHelperOra.asmx");
					String soapAction = "http://tempuri.org/" + methodName;
					transport.call(soapAction, envelope);
					String retStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "mark!-!_!_!_!_!_!_" + retStr);
					if (retStr != null && !("anyType{}".equalsIgnoreCase(retStr))) {
						JSONObject root=(new JSONObject(retStr));
						JSONArray myJsonArray =root.getJSONArray("root");
						JSONObject myJsonObject;
						if (myJsonArray.length() > 0) {
							myJsonObject=myJsonArray.getJSONObject(0);
							sa = new String[] { 
									Base64.decode(myJsonObject.getString("S_NBBM").toString()).toString(),// 0
									Base64.decode(myJsonObject.getString("SQRQ").toString()).toString(),
									Base64.decode(myJsonObject.getString("WJBM").toString()).toString(),
									Base64.decode(myJsonObject.getString("JDLD").toString()).toString(),
									Base64.decode(myJsonObject.getString("NGRM").toString()).toString(),
									Base64.decode(myJsonObject.getString("LXDH").toString()).toString(),
									Base64.decode(myJsonObject.getString("NGBM").toString()).toString(),
									Base64.decode(myJsonObject.getString("WJBT").toString()).toString(),
									Base64.decode(myJsonObject.getString("SHYJ").toString()).toString(),
									Base64.decode(myJsonObject.getString("LDYJ").toString()).toString(),
									Base64.decode(myJsonObject.getString("JDDD").toString()).toString(),
									Base64.decode(myJsonObject.getString("JDSJ").toString()).toString(),
									Base64.decode(myJsonObject.getString("BZXX").toString()).toString()
									};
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
	 * Created on the UI thread, so runnables posted to it from the worker thread run where views
	 * may be changed.
	 */
	final Handler cwjHandler = new Handler();

	/**
	 * Shows the record first and then marks it read, which in turn starts the status lookup.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}

	};

	// 将详情数据显示到界面
	private void updateUI() {
		// sa[0], the record key, is not displayed; indices 1 to 12 map onto the twelve text views
		// in order.
		txtRQ = findViewById(R.id.txtRQ);
		txtBH = findViewById(R.id.txtBH);
		txtJDLD = findViewById(R.id.txtJDLD);
		txtSQR = findViewById(R.id.txtSQR);
		txtLXFS = findViewById(R.id.txtLXFS);
		txtSZDW = findViewById(R.id.txtSZDW);
		txtSQSY = findViewById(R.id.txtSQSY);
		txtBGYJ = findViewById(R.id.txtBGYJ);
		txtLDPS = findViewById(R.id.txtLDPS);
		txtJDDD = findViewById(R.id.txtJDDD);
		txtJDSJ = findViewById(R.id.txtJDSJ);
		txtBZXX = findViewById(R.id.txtBZXX);

		txtRQ.setText(sa[1]);
		txtBH.setText(sa[2]);
		txtJDLD.setText(sa[3]);
		txtSQR.setText(sa[4]);
		txtLXFS.setText(sa[5]);
		txtSZDW.setText(sa[6]);
		txtSQSY.setText(sa[7]);
		// In the two opinion fields, a line break is inserted before every occurrence of "时间", so
		// each such part starts on its own line.
		txtBGYJ.setText(sa[8].replace("时间", "\r\n时间"));
		txtLDPS.setText(sa[9].replace("时间", "\r\n时间"));
		txtJDDD.setText(sa[10]);
		txtJDSJ.setText(sa[11]);
		txtBZXX.setText(sa[12]);
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
