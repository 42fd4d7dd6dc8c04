/*
 * Shows one pending record's details and lets the user act on it, using three background SOAP
 * calls chained through two Handlers. onCreate checks that a user ID is present and starts IniDoc,
 * which reads the record keys from the Intent and starts GetBDetailAction (Code 0201). On success,
 * the main thread fills the text views and then starts setReadMark (Code 0105). setReadMark always
 * triggers getStatus (Code 0111), which sets ANYC and always triggers initButton. initButton shows
 * either the handle button or the submit button, and onActivityResult reruns the whole chain after
 * the child screens return.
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

public class YTHZ_InfoActivity extends Activity {
	/**
	 * Created in onCreate and dismissed by IniDoc, initButton and the failure runnable, so it may
	 * be dismissed more than once in a single load.
	 */
	ProgressDialog pd;
	View convertView;
	Intent intent;
	TextView txtYTLB,txtCS,txtSJ,txtBGSHG,txtXLDCY,txtBZXX;
    ArrayList<String> data;
    Button BtnOperation;// 显示添加按钮
    Button BtnOperation_submit;// 显示提交按钮
    Spinner spinner;
    ArrayAdapter<String> adapter;
    Context context;
    String dbfl="all";
    /**
     * ANYC is written on getStatus's worker thread and read on the main thread by initButton; its
     * initial empty value falls to initButton's last branch, which hides the button bar.
     */
    String uno=null,NBBM="",WJBT="",ANYC="",BMMC="",DXNM="";
	String [] details ;
	/**
	 * Set only after DocDealActivity reports success and cleared after Submit_Two returns; while
	 * true, a "1100" status makes initButton open Submit_One without a tap.
	 */
	private boolean isDealOver=false;
	/**
	 * Created during field initialisation on the main thread, so runnables posted here from worker
	 * threads run on the UI thread.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			// The text views must be filled before the read-mark call starts, because that call
			// leads on to the status query and the button setup.
			updateUI();// 更新界面
			setReadMark();// 更改当前的显示记录为已读
		}
	};
	/**
	 * Bound to the main looper like cwjHandler; message 0x2 starts the status query and message 0
	 * lays out the buttons, so these two threads never touch views themselves.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){			
			case 0x0:
				if (ANYC.length() > 2) {
					Log.i("-----", ANYC.substring(2, 3));
				}
				 initButton();
				break;
			case 0x2:
				getStatus();
				break;
			}			
			super.handleMessage(msg);
		}	
	};
	final Runnable showToast = new Runnable() {				
		
		@Override
		public void run() {
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};	
	/**
	 * Sends an update (Code 0105) for this record, keyed by Base64 of BMMC and NBBM, on its own
	 * thread.
	 */
	private void setReadMark(){
		new Thread(){
			@Override
			public void run() {
				try {
					SoapObject request = new SoapObject("http://tempuri.org/","Move_Update");
					request.addProperty("Code", "0105");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTransport = new HttpTransportSE(
							"http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_Update", envelope);
					String tmpStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程"+tmpStr);
					if ((envelope.getResponse() != null)
							&& (! "anyType{}".equalsIgnoreCase(tmpStr))) {
						JSONObject resultStr;
						resultStr = new JSONObject(tmpStr);
						JSONArray box = resultStr.getJSONArray("root");
						if (box.length() > 0) {
							JSONObject entryInfo = box.getJSONObject(0);
							// The reply is parsed but its Result field does not change any state.
							if (entryInfo.has("Result")) {};
						}
					}
					// Message 0x2 is sent on success and in the catch block, so the status query
					// runs even if marking the record fails.
					myHandler.sendEmptyMessage(0x2);
				} catch (Exception ex) {
					myHandler.sendEmptyMessage(0x2);
				}				
			}			
		}.start();	
	}
	/**
	 * Queries the record's state (Code 0111, with wdms Base64 "2") and maps the decoded CLA, CLB
	 * and TJ fields onto the four-character ANYC code.
	 */
	private void getStatus() {
		new Thread(){
			@Override
			public void run() {
				try {
			        SoapObject request;
					request = new SoapObject("http://tempuri.org/",
						        "Move_GetDate");
					request.addProperty("Code", "0111");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\",\"wdms\":\""+Base64.encode("2")+"\"}]}");		
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTransport = new HttpTransportSE(
							"http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport.call("http://tempuri.org/Move_GetDate", envelope);
					String tmpStr = String.valueOf(envelope.getResponse());
					if ((envelope.getResponse() != null)
							&& (! "anyType{}".equalsIgnoreCase(tmpStr))) {
						System.out.println("!!@@!!@@"+tmpStr);
						JSONObject resultStr;
						resultStr = new JSONObject(tmpStr);
						JSONArray box = resultStr.getJSONArray("root");
						if (box.length() > 0) {
							JSONObject entryInfo = box.getJSONObject(0);
							// CLA or CLB equal to "0" wins over TJ; for example, CLA "1", CLB "0",
							// TJ "0" gives "0011", not "1100".
							if (Base64.decode(entryInfo.getString("CLA").toString()).equals("0")||Base64.decode(entryInfo.getString("CLB").toString()).equals("0")) {
								ANYC = "0011";
							}else {
								if (Base64.decode(entryInfo.getString("TJ").toString()).equals("0")) {
									ANYC = "1100";
								}else {
									ANYC = "0000";
								}
							}
						}else {
							// An empty root array hides the buttons. A null or "anyType{}" reply,
							// or any exception such as a missing CLA key, leaves ANYC at its
							// previous value.
							ANYC = "0000";
						}
					}
					// initButton always runs, even on failure, so the progress dialog still gets
					// dismissed.
					myHandler.sendEmptyMessage(0);
				} catch (Exception ex) {					
					myHandler.sendEmptyMessage(0);
				}				
			}			
		}.start();		
	}	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {//添加一个回调，收提交后返回的数据
		switch (requestCode){//判断哪个Activity的返回
		case R.layout.doc_deal: //处理Activity
			if (resultCode==20) {	
				isDealOver=true;
				showToast("处理成功！");
				// Reloading runs the chain again; if the new status is "1100", initButton opens
				// Submit_One on its own because isDealOver is now true.
				IniDoc();
			}else if (resultCode==21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one: //接收SubmitOne
			if (resultCode==20){//如果接收一处成功，将值传给SubmitTwo并调用SubmitTwo
				// The Submit_One screen leaves the selected step in
				// publicClassAsService.strChoicedStateNbbm, which is passed on to Submit_Two as
				// HJNM.
				Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
				 Intent intent = new Intent();
				 intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);
				 intent.putExtra("BMMC", BMMC);
				 intent.putExtra("NBBM", NBBM);
				 intent.setClass(this, Submit_Two_Activity.class);
				 startActivityForResult(intent, R.layout.submit_two);
			}
		break;
		case R.layout.submit_two:	//接收SubmitTwo的回调，不管提交是否成功，都调用一下IniDoc	
			switch (resultCode){
			case 20://成功
				showToast("操作成功！");
				break;
			case 21://失败
				showToast("提交失败！");
				break;
			}
			// isDealOver is cleared before reloading so that the reload does not reopen Submit_One
			// in a loop.
			isDealOver=false;
			IniDoc();
		break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Runs on the main thread from myHandler. It registers the click listener again on each call,
	 * replacing the previous one, so repeated reloads don't stack handlers.
	 */
	protected void initButton() {
		// 显示按钮
		if (ANYC.equalsIgnoreCase("0011")) {//处理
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
					 intent.setClass(YTHZ_InfoActivity.this,DocDealActivity.class);
					 startActivityForResult(intent, R.layout.doc_deal);
				}
			});			
		}else if (ANYC.equalsIgnoreCase("1100")) {//提交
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
					 intent.setClass(YTHZ_InfoActivity.this,Submit_One_Activity.class);
					 startActivityForResult(intent, R.layout.submit_one);//带回值，用startActivityForResult
				}
			});
			if (isDealOver) {
				 Intent intent=new Intent();
				 intent.putExtra("NBBM", NBBM);
				 intent.putExtra("BMMC", BMMC);
				 intent.putExtra("DXNM", DXNM);
				 intent.setClass(this,Submit_One_Activity.class);
				 startActivityForResult(intent, R.layout.submit_one);//带回值，用startActivityForResult
			}
		}else {//其他状态
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.GONE);		
		}
		if (pd!=null) {		
			pd.dismiss();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;		
		// Requires a non-empty user ID that differs from the fixed placeholder value; otherwise
		// the login screen opens and this activity finishes.
		if ((!"".equals(LoginServices.GetNBBM()))&&(LoginServices.GetNBBM()!=null)&&(!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))) {
			this.setContentView(R.layout.yitihuizong); // 显示正文布局
			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}else {
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Takes the record keys from the launching Intent each time, so reloads after a child screen
	 * use the same record.
	 */
	private void IniDoc() {
		intent=getIntent();	
		uno=intent.getStringExtra("uno");
		NBBM=intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");	
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		if (intent.hasExtra("dbfl")) {//获取待办文件分类标志
			dbfl=intent.getStringExtra("dbfl");
		}			
		setTitle(BMMC);
		GetBDetailAction();// 获取本条代办的详细内容			
		// Runs as soon as the detail thread starts, not when it ends, so the dialog usually closes
		// before the data arrives.
		pd.dismiss();		
	}
	private void setTitle(String TableName) {
	}		
	/**
	 * Fetches the record (Code 0201) and stores eight Base64-decoded fields in details, in this
	 * order: S_NBBM, WJLB, YTCS, KSSJ, JSSJ, SHYJ, LDYJ, BZXX.
	 */
	private void GetBDetailAction() {// 获取待办文件详细信息	
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				try {
					SoapObject request = new SoapObject("http://tempuri.org/",
							"Move_GetDate");
					request.addProperty("Code", "0201");
					request.addProperty("Info", "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTransport = new HttpTransportSE(
							"http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					httpTransport
					.call("http://tempuri.org/Move_GetDate", envelope);
					String tmpStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "mark!-!_!_!_!_!_!_"+tmpStr);
					// A null or "anyType{}" reply, or an empty root array, posts nothing, so the
					// views stay blank and neither the read-mark call nor the status query runs.
					if ((tmpStr != null)
							&& (! "anyType{}".equalsIgnoreCase(tmpStr))) {
						JSONObject resultStr;
						resultStr = new JSONObject(tmpStr);
						JSONArray box = resultStr.getJSONArray("root");
						if (box.length() > 0) {
							JSONObject entryInfo = box.getJSONObject(0);
							 details=new String[]{
									Base64.decode(entryInfo.getString("S_NBBM").toString()),
									Base64.decode(entryInfo.getString("WJLB").toString()),									
									Base64.decode(entryInfo.getString("YTCS").toString()),																				
									Base64.decode(entryInfo.getString("KSSJ").toString()),																				
									Base64.decode(entryInfo.getString("JSSJ").toString()),																				
									Base64.decode(entryInfo.getString("SHYJ").toString()),																				
									Base64.decode(entryInfo.getString("LDYJ").toString()),																				
									Base64.decode(entryInfo.getString("BZXX").toString())																				
							};							
							// updateUI reads details on the main thread only after this post, once
							// the array is fully built.
							cwjHandler.post(mUpdateResults);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any network, JSON or decode failure shows the failure toast and closes the
					// dialog.
					cwjHandler.post(showToast);
				}
			}

		}.start();
	}
	private static final String[] mStrings = {
	   "同意通过", "返回修改", "否决废弃"
	};
	/**
	 * Index 0 (S_NBBM) is not displayed; indexes 1 to 7 fill the six views, and the start and end
	 * times are combined into one line.
	 */
	private void updateUI() {
		txtYTLB=findViewById(R.id.txtYTLB);
		txtCS=findViewById(R.id.txtCS);
		txtSJ=findViewById(R.id.txtSJ);
		txtBGSHG=findViewById(R.id.txtBGSHG);
		txtXLDCY=findViewById(R.id.txtXLDCY);
		txtBZXX=findViewById(R.id.txtBZXX);
		// Slashes become dashes, and then parsing and formatting with yyyy-MM-dd pads one-digit
		// months and days to two digits. If parsing fails, the dashed text is shown as it is; a
		// start time that already parsed stays reformatted even if the end time fails.
		String startTime=details[3].replaceAll("/", "-");
		String endTime=details[4].replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date=sdf.parse(startTime);
			startTime=sdf.format(date);
			date=sdf.parse(endTime);
			endTime=sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		txtYTLB.setText(details[1]);
		txtCS.setText(details[2]);
		txtSJ.setText(startTime+" 至 "+endTime);
		txtBGSHG.setText(details[5]);
		txtXLDCY.setText(details[6]);//单位领导
		txtBZXX.setText(details[7]);//备注信息
	}
	/**
	 * Called on the main thread: directly from onActivityResult and through the posted failure
	 * runnable.
	 */
	void showToast(CharSequence msg) {
		Toast toast = Toast.makeText(this, msg,  Toast.LENGTH_SHORT);
		toast.show();
	}
}
