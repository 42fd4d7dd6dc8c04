/*
 * Shows one schedule record for a leader and lets the signed-in user act on it through SOAP calls
 * to a web service. onCreate and IniDoc read the record keys from the launching Intent, and
 * GetBDetailAction fetches the record. Its result then passes through a fixed chain: updateUI,
 * then setReadMark, then getStatus via message 2, then initButton via message 0. Each network call
 * runs on its own thread and hands back to the main thread through cwjHandler or myHandler. The
 * fields NBBM, BMMC, ANYC, sa and isDealOver are shared state along that chain, and results from
 * the deal and submit screens restart it through IniDoc.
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

/**
 * 领导接口人日程安排查看
 *
 */
public class DAGL_Activity extends Activity{
	
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	Context context;
	View convertView;
	Spinner s1;
	ArrayAdapter<String> adapter;
	Button BtnOperation;
	Button BtnOperation_submit;
	ProgressDialog pd;
	/**
	 * Defaults to "all" and is replaced only when the launching Intent carries a "dbfl" extra.
	 */
	String dbfl="all";
	String uno=null;
	Intent intent;
	ArrayList<String> data;
	/**
	 * Holds the seven decoded fields of the fetched record, filled on the worker thread before
	 * mUpdateResults is posted, so updateUI can read them.
	 */
	String[] sa;
	TextView txtZT,txtAPSJ,txtYH,txtNR,txtXXNR,txtBZXX;
	String NBBM="";
	String WJBT="";
	/**
	 * Holds the status code that getStatus derives ("1100", "0011" or "0000"); it starts empty,
	 * and while it stays empty initButton hides the action bar.
	 */
	String ANYC="";
	String BMMC="";
	String DXNM= "";

	/**
	 * Set after a successful deal so the next initButton with "1100" opens the submit screen on
	 * its own; cleared when the second submit step returns.
	 */
	private boolean isDealOver=false;

	final Handler cwjHandler = new Handler();
	/**
	 * Runs on the main thread because cwjHandler was created there; setReadMark starts only after
	 * the fields are filled, which keeps the calls in order.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run(){
			updateUI();
			setReadMark();
		}
	};
	
	/**
	 * Created on the main thread, so workers use it to return to the UI: message 2 starts the
	 * status query and message 0 sets up the buttons.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				{
					if (ANYC.length() > 2)
						Log.i("-----", ANYC.substring(2, 3));
					initButton();
				}
				break;

			case 2:
				{
					getStatus();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	final Runnable showToast = new Runnable() {
		public void run(){
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};

	/**
	 * Sends a Move_Update call with code 0105 for the current record; the reply is read but
	 * nothing depends on it.
	 */
	private void setReadMark()
	{
		new Thread(){
			public void run(){
				
				try{
					
					 //创建http服务  
					SoapObject soapObject=new SoapObject("http://tempuri.org/","Move_Update");  
					//设置即将调用的webService方法和传入的参数name  
					soapObject.addProperty("Code","0105");  
					// The values are Base64-encoded, and Base64 text has no quotes or backslashes,
					// so joining them into the JSON string by hand keeps it valid.
					String Info = "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}";
					soapObject.addProperty("Info", Info );
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					// 发送的SOAP协议信息  
					SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);  
					envelope.setOutputSoapObject(soapObject);  

					envelope.bodyOut   =   soapObject;   
					envelope.dotNet    =   true;           //转换VB.NET
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					String Url2 = "http://moa.university.example/WebServer/Service/DBHelperOra.asmx";
					String nameSpace = "http://tempuri.org/";
					HttpTransportSE aht = new HttpTransportSE(Url2);
					aht.call(nameSpace + "Move_Update", envelope);
					String data2=String.valueOf(envelope.getResponse());
					Log.i("moa", "moa----------------进入了更新状态线程"+data2);

					boolean mark2 = (envelope.getResponse() != null);
					if (mark2) {
						// An empty complex reply comes back as the text anyType{}, so that reply
						// is treated as no data.
						mark2 = !"anyType{}".equalsIgnoreCase(data2);
					}
					if (mark2) {
						JSONObject jsonObject = new JSONObject(data2);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						JSONObject jsonb;
						if (jsonArray.length() > 0) {
							jsonb = jsonArray.getJSONObject(0);
							jsonb.has("Result");
						}

					}
					// Message 2 is sent on success and in the catch alike, so the status query
					// always follows, even when the mark fails.
					myHandler.sendEmptyMessage(2);
				}
				catch(Exception out){
					myHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	private void getStatus()
	{
		new Thread(){
			public void run(){
				
				try{
					
					 //创建http服务  
					SoapObject soapObject=new SoapObject("http://tempuri.org/","Move_GetDate");  
					//设置即将调用的webService方法和传入的参数name  
					soapObject.addProperty("Code","0111");  
					// The query sends wdms set to the encoded "2" along with the table and record
					// keys.
					String Info = "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\",\"wdms\":\""+Base64.encode("2")+"\"}]}";
					soapObject.addProperty("Info", Info);
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					// 发送的SOAP协议信息  
					SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);  
					envelope.setOutputSoapObject(soapObject);  

					envelope.bodyOut   =   soapObject;   
					envelope.dotNet    =   true;           //转换VB.NET
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					String Url2 = "http://moa.university.example/WebServer/Service/DBHelperOra.asmx";
					String nameSpace = "http://tempuri.org/";
					HttpTransportSE aht = new HttpTransportSE(Url2);
					aht.call(nameSpace + "Move_GetDate", envelope);
					String data2=String.valueOf(envelope.getResponse());

					boolean mark2 = (envelope.getResponse() != null);
					if (mark2) {
						mark2 = !"anyType{}".equalsIgnoreCase(data2);
					}
					if (mark2) {
						System.out.println("!!@@!!@@"+data2);
						JSONObject jsonObject = new JSONObject(data2);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						JSONObject jsonb;
						if (jsonArray.length() > 0) {
							jsonb = jsonArray.getJSONObject(0);
							// Example: CLA "1", CLB "1" and TJ "0" give "1100", which shows the
							// submit button. If either CLA or CLB decodes to "0", the result is
							// "0011", which shows the deal button.
							if(!Base64.decode(jsonb.getString("CLA").toString()).equals("0")&&!Base64.decode(jsonb.getString("CLB").toString()).equals("0")){
								if(Base64.decode(jsonb.getString("TJ").toString()).equals("0"))
									ANYC = "1100";
								else
									ANYC = "0000";
							}
							else
							{
								ANYC="0011";
							}
						}
						
						else
						{
							// When the reply is null or anyType{}, none of these branches runs and
							// ANYC keeps its earlier value.
							ANYC = "0000";
						}
						
					}
					myHandler.sendEmptyMessage(0);
				}
				catch(Exception out)
				{
					// Even after a failure, initButton still runs with whatever ANYC holds, so the
					// progress dialog is dismissed.
					myHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Request codes are layout ids, so each screen's result is matched by the layout it
			// was started with.
			case R.layout.doc_deal:
				if (resultCode == 20){
					isDealOver=true;
					showToast("处理成功！");
					// Reloading reruns the whole chain. If the status then comes back "1100",
					// isDealOver makes initButton open Submit_One at once.
					IniDoc();
				}else{
					if (resultCode == 21){
						showToast("处理失败，请稍候再试或联系管理员！");
					}
				}
				break;
			case R.layout.submit_one:
				if (resultCode == 20){
					Log.i("moa","-----------submitone:"+publicClassAsService.strChoicedStateNbbm);
					Intent intent = new Intent();
					// Passes the choice Submit_One left in publicClassAsService on to the second
					// submit step.
					intent.putExtra("HJNM",publicClassAsService.strChoicedStateNbbm);
					intent.putExtra("BMMC",BMMC);
					intent.putExtra("NBBM",NBBM);
					intent.setClass(this, Submit_Two_Activity.class);
					startActivityForResult(intent, R.layout.submit_two);
				}
				break;
			case R.layout.submit_two:
				switch (resultCode) {
					case 20://处理成功
						showToast("操作成功！");
						break;
					case 21://处理失败
						showToast("提交失败！");
						break;
				}
				// Runs for every result of the second step, including cancel, so the page always
				// reloads without the automatic submit.
				isDealOver=false;
				IniDoc();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void initButton()
	{
		// Exactly one of three states applies: "0011" shows only the deal button, "1100" shows
		// only the submit button, and any other value hides the whole top bar.
		if(ANYC.equalsIgnoreCase("0011"))
		{
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC",BMMC);
					intent.setClass(DAGL_Activity.this,DocDealActivity.class);
					startActivityForResult(intent,R.layout.doc_deal);
				}
			});
		}
		else
		{
			if(ANYC.equalsIgnoreCase("1100"))
			{
				RelativeLayout rlayout = findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.VISIBLE);
				BtnOperation.setVisibility(View.GONE);
				BtnOperation_submit.setVisibility(View.VISIBLE);
				BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("NBBM",NBBM);
						intent.putExtra("BMMC",BMMC);
						intent.putExtra("DXNM", DXNM);
						intent.setClass(DAGL_Activity.this,Submit_One_Activity.class);
						startActivityForResult(intent,R.layout.submit_one);
					}
				});

				if (isDealOver)
				{
					Intent intent = new Intent();
					intent.putExtra("NBBM",NBBM);
					intent.putExtra("BMMC",BMMC);
					intent.putExtra("DXNM", DXNM);
					intent.setClass(DAGL_Activity.this,Submit_One_Activity.class);
					startActivityForResult(intent,R.layout.submit_one);
				}
			}
			else
			{
				RelativeLayout rlayout = findViewById(R.id.layout_topmen);
				rlayout.setVisibility(View.GONE);
			}
		}

		// The dialog may already be closed by IniDoc; this covers the path where the status chain
		// ends last.
		if(pd!=null)
			pd.dismiss();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Any of these values counts as not logged in, so the user goes to LoginActivity and this
		// screen closes. The literal comes first in each equals so a null value does not throw.
		if(("".equals(LoginServices.GetNBBM()))||(LoginServices.GetNBBM()==null)||("00000-000-0000-0000-000".equals(LoginServices.GetNBBM())))//登录界面
		{
			Intent intent = new Intent(this,LoginActivity.class); 
			startActivity(intent); 
			finish();
		}
		else
		{
			setContentView(R.layout.dagl_layout);
			BtnOperation=findViewById(R.id.BtnOperation);//批示
			BtnOperation_submit=findViewById(R.id.BtnOperation_submit);
			// The dialog is cancelable and shows while the first request starts.
			pd = ProgressDialog.show(DAGL_Activity.this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}


	/**
	 * Can be called more than once: at creation and after each deal or submit result. Each call
	 * rereads the same launch Intent and refetches the record.
	 */
	private void IniDoc() 
	{
		intent = getIntent();
		uno=intent.getStringExtra("uno");
		NBBM=intent.getStringExtra("NBBM");
		DXNM=intent.getStringExtra("DXNM");
		BMMC=intent.getStringExtra("BMMC");
		Log.i("moa", "ZYDH:---------------"+DXNM+","+uno);
		
		if(intent.hasExtra("dbfl"))
			dbfl=intent.getStringExtra("dbfl");
		
		setTitle(BMMC);
		GetBDetailAction();
		// The fetch runs asynchronously, so the dialog is dismissed right after the thread starts,
		// not when the data arrives.
		pd.dismiss();
	}


	private void setTitle(String TableName) 
	{
		TextView TxtTitle = findViewById(R.id.TxtTitle);
		// The heading is fixed text; the TableName argument does not affect it.
		TxtTitle.setText("示范学院校领导日程安排");
	}
	//获取详细信息
	private void GetBDetailAction()
	{
		new Thread()
		{
			public void run(){
				Looper.prepare();
				try
				{
					//创建http服务  
					SoapObject soapObject=new SoapObject("http://tempuri.org/","Move_GetDate");  
					//设置即将调用的webService方法和传入的参数name  
					soapObject.addProperty("Code","0201");  
					String Info = "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}";
					soapObject.addProperty("Info", Info);
					soapObject.addProperty("SNum", LoginActivity.SNum);
					soapObject.addProperty("ipdz", LoginActivity.IP);
					soapObject.addProperty("yhnm", LoginServices.GetNBBM());
					// 发送的SOAP协议信息  
					SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);  
					envelope.setOutputSoapObject(soapObject);  

					envelope.bodyOut   =   soapObject;   
					envelope.dotNet    =   true;           //转换VB.NET
					envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
					String Url2 = "http://moa.university.example/WebServer/Service/DBHelperOra.asmx";
					String nameSpace = "http://tempuri.org/";
					HttpTransportSE aht = new HttpTransportSE(Url2);
					aht.call(nameSpace + "Move_GetDate", envelope);
					String data2=String.valueOf(envelope.getResponse());
					Log.i("moa", "mark!-!_!_!_!_!_!_"+data2);
					// String.valueOf turns a null response into the text "null". That text then
					// fails JSON parsing and ends in the catch, which shows the failure toast.
					boolean mark2 = (data2 != null);
					if (mark2) {
						mark2 = !"anyType{}".equalsIgnoreCase(data2);
					}
					if (mark2) {
				
						JSONObject jsonObject = new JSONObject(data2);
						JSONArray jsonArray = jsonObject.getJSONArray("root");
						JSONObject jsonb;
						if (jsonArray.length() > 0) {
							jsonb = jsonArray.getJSONObject(0);
							// Every field is Base64-decoded in a fixed order, and updateUI reads
							// them by index: 1 for the person, 2 for the date, 3 for the time
							// slot, 4 for the title, 5 for the content and 6 for the remark.
							sa =new String[]{
									Base64.decode(jsonb.getString("S_NBBM").toString()),
									Base64.decode(jsonb.getString("APXM").toString()),
									Base64.decode(jsonb.getString("APRQ").toString()),
									Base64.decode(jsonb.getString("SJFW").toString()),
									Base64.decode(jsonb.getString("WJBT").toString()),
									Base64.decode(jsonb.getString("WJNR").toString()),
									Base64.decode(jsonb.getString("BZXX").toString())};

							// The chain only continues when a record was returned; an empty root
							// array stops it with no toast.
							cwjHandler.post(mUpdateResults);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// The Runnable dismisses the dialog and shows the failure toast on the main
					// thread.
					cwjHandler.post(showToast);
				}
			}

		}.start();
	}
	
	private void updateUI() {
		txtYH = findViewById(R.id.txtYH);
		txtAPSJ = findViewById(R.id.txtAPSJ);
		txtZT = findViewById(R.id.txtZT);
		txtXXNR = findViewById(R.id.txtXXNR);
		txtNR = findViewById(R.id.txtNR);
		txtBZXX = findViewById(R.id.txtBZXX);
		// Slashes become dashes so the date parses with the yyyy-MM-dd pattern. Parsing and
		// formatting again pads a one-digit month or day to two digits. On a parse failure, the
		// dashed text is shown as is.
		String str1=sa[2].replaceAll("/","-");
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date1 = sdf.parse(str1);
			str1=sdf.format(date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String sj=sa[3];

		//0：全天1：上午2：中午3：下午4：晚上
		if(sj.equals("0"))
			sj="全天";
		if(sj.equals("1"))
			sj="上午";
		if(sj.equals("2"))
			sj="中午";
		if(sj.equals("3"))
			sj="下午";
		if(sj.equals("4"))
			sj="晚上";

		txtYH.setText(sa[1]);
		txtAPSJ.setText(str1+"  "+sj);
		txtZT.setText(sa[4]);
		txtXXNR.setText(sa[5]);
		txtBZXX.setText(sa[6]);
	}
	
	void showToast(CharSequence msg) {
		// Uses the activity as context, so it must be called on the main thread, either directly
		// or through a posted Runnable.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
