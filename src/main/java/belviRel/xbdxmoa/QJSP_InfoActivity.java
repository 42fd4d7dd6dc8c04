/*
 * Shows one outing-report record fetched from a SOAP web service and offers whichever deal or
 * submit action its server-side state allows. Data moves through a chain of worker threads joined
 * by handlers: IniDoc starts GetBDetailAction, whose result is posted to the UI thread to fill the
 * views and start setReadMark. Its message 2 starts getStatus, whose message 0 runs initButton.
 * NBBM, BMMC and DXNM come from the launching intent and key every request, while sa and ANYC
 * carry results from worker threads to the UI thread. Results from the deal and submit screens
 * return through onActivityResult, which reruns the whole chain.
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

/**
 * 类名：QJSP_InfoActivity
 * 功能描述：请假详细信息，包括审批、提交等；
 */
public class QJSP_InfoActivity extends Activity {
	View convertView;
	Context context;
	Intent intent;
	Button BtnOperation;   //处理按钮
	Button BtnOperation_submit;  //提交按钮
	/**
	 * Defaults to "all" and is replaced in IniDoc only when the intent carries a "dbfl" extra.
	 */
	String dbfl="all";
	String uno=null;
	String NBBM="";
	String WJBT="";
	/**
	 * Status code set by getStatus and read by initButton: "0011" shows the deal button, "1100"
	 * shows the submit button, and any other value, including the initial empty string, hides the
	 * action layout.
	 */
	String ANYC="";
	String BMMC="";
	String DXNM="";	
	ProgressDialog pd;
	TextView txtDWMC;
	TextView txtXM;
	TextView txtLXDH;
	TextView txtZW;
	TextView txtJB;
	TextView txtQZSJ;
	TextView txtWCDD;
	TextView txtWCXZ;
	TextView txtWCLX;
	TextView txtWCSY;
	TextView txtBZXX;
	TextView txtSPR;
	TextView txtTXRY;
	TextView txtJFLY;
	/**
	 * Holds the 16 decoded record fields in the fixed order built in GetBDetailAction; it is
	 * written on a worker thread and read by updateUI only after the post to cwjHandler.
	 */
	String [] sa;
	/**
	 * Set when the deal screen returns 20 and cleared when Submit_Two returns; while it is set,
	 * initButton opens Submit_One by itself once the status is "1100".
	 */
	private boolean isDealOver=false;//处理结束后进入提交
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, and work posted from worker threads runs there.
	 */
	final Handler cwjHandler = new Handler();
	ArrayAdapter<String> adapter;
	ArrayList<String> data;
	Spinner s1;
	private static final String[] mStrings = {"同意通过", "返回修改", "否决废弃"};
	/**
	 *功能描述：运行于UI线程的handler 
	 */
	final Runnable mUpdateResults = new Runnable() {
		// Runs only after sa has been filled, and starts marking the record read afterwards, so
		// the status lookup and button setup always follow the displayed details.
		public void run() {
			updateUI();
			setReadMark();
		}
	};
	/**
	 *类名：QJSP_InfoActivity
	 *功能描述：处理Thread的回调函数就是重写handler。在重写handler之前，得创建一个handler的对象。
	 */
	Handler myHandler = new Handler()
	{
		// Message 2 comes from setReadMark and message 0 from getStatus; each is sent on both the
		// success and the exception path, so the chain always reaches initButton.
		public void handleMessage(Message msg)
		{
			switch(msg.what){
				case 0: //状态已获取，初始化按钮
					// The length check keeps substring(2, 3) from throwing while ANYC is still
					// empty; for "0011" it logs "1".
					if (ANYC.length() > 2)
						Log.i("-----", ANYC.substring(2, 3));
					initButton();
					break;
				case 2: //已读标记完成，获取状态
					getStatus();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 *功能描述：运行于UI线程的handler 
	 */
	final Runnable showToast = new Runnable() {
		// Posted only when the detail request throws, and it also closes the progress dialog so
		// the screen is not left blocked.
		public void run()
		{
			showToast("处理失败，请稍候再试或联系管理员！");
			pd.dismiss();
		}
	};
	/**
	 * 类名：QJSP_InfoActivity
	 * 方法名（函数名）：setReadMark
	 * 功能描述：多线程写服务端设置该消息已读
	 * 输入参数：Void
	 * 返回值：Void
	 */
	private void setReadMark()
	{
		 // The reply is only checked for shape and its content is never used, so whatever the
		 // server answers, getStatus runs next.
		 new Thread()
		 {
			 public void run()
			 {
				 String result = "";
		         try{
		        	 String soapAction = "http://tempuri.org/"+"Move_Update";
		        	 SoapObject request0=new SoapObject("http://tempuri.org/","Move_Update");
		        	 request0.addProperty("Code", "0105");
		        	 // Info is a hand-built JSON string; the table name and record id are
		        	 // Base64-encoded, so the output has no quotes that could break the string.
		        	 request0.addProperty("Info", "{\"root\":[{\"TableName\":\""+ 
		        			 Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\"}]}");
		        	 request0.addProperty("SNum",LoginActivity.SNum);
		        	 request0.addProperty("ipdz",LoginActivity.IP);
		        	 request0.addProperty("yhnm",LoginServices.GetNBBM());
		        	 SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		        	 envelope.setOutputSoapObject(request0);
		        	 envelope.bodyOut=request0;
		        	 envelope.dotNet=true;
		        	 envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		        	 HttpTransportSE ht = new HttpTransportSE("http://moa.university.example/WebServer/Service/DBHelperOra.asmx");  
		        	 ht.call(soapAction, envelope); 
		        	 result = String.valueOf(envelope.getResponse());  
		        	 Log.i("moa", "moa"+"----------------进入了更新状态线程"+result);
		        	 // The body is parsed only when there is a response and it is not the literal
		        	 // "anyType{}" that ksoap2 yields for an empty .NET result.
		        	 boolean blnA=(envelope.getResponse()!=null);
		        	 boolean blnB = (!"anyType{}".equalsIgnoreCase(result)); 
		        	 if(blnA&blnB)
					 {
						 JSONObject obj = new JSONObject(result); 
						 JSONArray jArray = obj.getJSONArray("root");  
						 if (jArray.length() > 0) 
						 {
							 jArray.getJSONObject(0).has("Result");
						 }
					 }
					 myHandler.sendEmptyMessage(2);
				 }catch(Exception e){     
		        	 myHandler.sendEmptyMessage(2);	     
				 }
			 };}.start();
	}
	/**
	 * 类名：QJSP_InfoActivity
	 * 方法名（函数名）：getStatus(void)
	 * 功能描述：获取请假状态（ANYC ）
	 * 输入参数： Void
	 * 返回值：Void
	 */
	private void getStatus()
	 {
		 new Thread()
		 {
			 public void run()
			 {
				 String result = ""; 
			 	try{
			 		String soapAction = "http://tempuri.org/"+"Move_GetDate";
			 		SoapObject request0=new SoapObject("http://tempuri.org/","Move_GetDate");
			 		request0.addProperty("Code", "0111");
			 		// Same request shape as the other calls, with code 0111 and an extra wdms
			 		// field holding Base64 of "2".
			 		request0.addProperty("Info", "{\"root\":[{\"TableName\":\""+Base64.encode(BMMC) + "\",\"jlnm\":\"" + Base64.encode(NBBM) + "\",\"wdms\":\"" + Base64.encode("2")  + "\"}]}");
			 		request0.addProperty("SNum",LoginActivity.SNum);
			 		request0.addProperty("ipdz",LoginActivity.IP);
			 		request0.addProperty("yhnm",LoginServices.GetNBBM());
			 		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
			 		envelope.setOutputSoapObject(request0);
			 		envelope.bodyOut=request0;
			 		envelope.dotNet=true;
			 		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			 		HttpTransportSE ht = new HttpTransportSE("http://moa.university.example/WebServer/Service/DBHelperOra.asmx");
					 ht.call(soapAction, envelope); 
					 result = String.valueOf(envelope.getResponse()); 
					 boolean blnA=(envelope.getResponse()!=null);
					 boolean blnB = (!"anyType{}".equalsIgnoreCase(result)); 
					 if(blnA&blnB)
					 {
						 System.out.println("!!@@!!@@"+result);
						 JSONObject obj = new JSONObject(result); 
						 JSONArray jArray = obj.getJSONArray("root");  
						 if (jArray.length() > 0) 
						 {
							 JSONObject jsonData = jArray.getJSONObject(0);
							//判断各个状态值，给定相应的ANYC值
							 if(Base64.decode(jsonData.getString("CLA").toString()).equals("0")||Base64.decode(jsonData.getString("CLB").toString()).equals("0"))
								 ANYC="0011";
							 else
							 {
								 if(Base64.decode(jsonData.getString("TJ").toString()).equals("0"))
									 ANYC="1100";
								 else
									 ANYC="0000";
							 }							 
						 }
						 else
							ANYC="0000";
					 }
					 // Sent after ANYC is assigned; on an exception ANYC keeps its previous value,
					 // so initButton acts on the old status.
					 myHandler.sendEmptyMessage(0);
				 }catch(Exception e){
					myHandler.sendEmptyMessage(0);
				 }
			 };}.start();
	 }
    /**
      * 功能描述：该方法根据onActivityResult()中resultCode的值请求不同的Activity,并进行相应操作！
      *@param requestCode 
      *@param resultCode
      *@param data
      */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request codes are the child screens' layout IDs, and result code 20 means success and 21
		// failure.
		switch(requestCode)
		{
			case R.layout.doc_deal:
				switch(resultCode)
				{
				    case 20:
				    	// Set before IniDoc so the rerun chain reaches initButton with the flag on
				    	// and goes straight to submitting if the new status is "1100".
				    	isDealOver=true;
				    	showToast("处理成功！");
				    	IniDoc();//刷新界面
					    break;
				    case 21:
				    	showToast("处理失败，请稍候再试或联系管理员！");
					    break;
				    default:
				    	break;
				}
				break;
			case R.layout.submit_one:
				switch(resultCode)
				{
				    case 20:
				    	// Success from Submit_One moves on to Submit_Two and passes, as HJNM, the
				    	// state that Submit_One left in the shared static field.
				    	Log.i("moa", "-----------submitone:"+publicClassAsService.strChoicedStateNbbm);				    	
				    	Intent intent =new Intent();
				    	intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);//传送当前状态的NBBM
				    	intent.putExtra("BMMC", BMMC);//传送表名称
				    	intent.putExtra("NBBM", NBBM);//传送当前线程的NBBM			    	
				    	intent.setClass(QJSP_InfoActivity.this, Submit_Two_Activity.class);				    	
				    	startActivityForResult(intent, R.layout.submit_two);
					    break;
				    default:
					    break;
				}
				break;
			case R.layout.submit_two:
				switch(resultCode)
				{
				    case 20:
				    	showToast("操作成功！");
					    break;
				    case 21:
				    	showToast("提交失败！");
					    break;
				    default:
					    break;
				}
				// After any result the flag is cleared, so a later refresh does not reopen
				// Submit_One, and the record is reloaded.
				isDealOver=false;
				IniDoc();//刷新界面
			default:
				break;
		}//end switch
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 类名：QJSP_InfoActivity
	 * 方法名（函数名）：initButton(void)
	 * 功能描述：根据ANYC初始化操作按钮
	 * 输入参数：Void
	 * 返回值：Void
	 */
	 protected void initButton() 
	 {
		 // Runs on the main thread through myHandler; every run sets the click listeners again,
		 // replacing those from an earlier refresh.
		 if(ANYC.equalsIgnoreCase("0011"))
		 {
			//显示审批布局，仅仅显示处理按钮
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);	
			BtnOperation.setOnClickListener(new View.OnClickListener(){
			 	public void onClick(View v)
			 	{
			 		Intent intent =new Intent();
			    	intent.putExtra("NBBM", NBBM);//传送当前线程的NBBM
			    	intent.putExtra("BMMC", BMMC);//传送当前所在表
			    	intent.setClass(QJSP_InfoActivity.this, DocDealActivity.class);
			    	startActivityForResult(intent, R.layout.doc_deal);
			        }});
		 }
		 else if(ANYC.equalsIgnoreCase("1100"))
		 {
			//显示布局，仅仅显示提交按钮
			RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			rlayout.setVisibility(RelativeLayout.VISIBLE);
			BtnOperation.setVisibility(View.GONE);	
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener(){
			 	public void onClick(View v){
			 		Intent intent =new Intent();
			    	intent.putExtra("NBBM", NBBM);//传送当前线程的NBBM
			    	intent.putExtra("BMMC", BMMC);
			    	intent.putExtra("DXNM", DXNM);//传送当前线程的DXNM		    	
			    	intent.setClass(QJSP_InfoActivity.this, Submit_One_Activity.class);
			    	startActivityForResult(intent, R.layout.submit_one);
			        }});
			 // Chains the flow after a successful deal: the user lands in Submit_One without
			 // tapping the submit button.
			 if(isDealOver){
				//处理结束后，进入本次线程的提交页面
				 Intent intent =new Intent();
				 intent.putExtra("NBBM", NBBM);//传送当前线程的NBBM
				 intent.putExtra("BMMC", BMMC);
				 intent.putExtra("DXNM", DXNM);			    	
				 intent.setClass(QJSP_InfoActivity.this, Submit_One_Activity.class);
				 startActivityForResult(intent, R.layout.submit_one);
			       }
		 }
		 else
		 {
			//无可执行操作时隐藏本布局
			 RelativeLayout rlayout = findViewById(R.id.layout_topmen);
			 rlayout.setVisibility(RelativeLayout.GONE);	
		 }
		 // The null check covers the case where pd was never created, and this closes the dialog
		 // once the buttons are decided.
		 if(pd != null)
				pd.dismiss();
	 }
    /** 
    * 方法描述：检查登录状态，已登录则加载界面并初始化数据，否则跳转到登录页面！
    * @param savedInstanceState
    */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;

        // The user counts as logged out when the id is empty, null or the fixed placeholder;
        // LoginActivity is opened and this screen finishes without setting a layout.
        if("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())){//没登录
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }else{//已经登录
            setContentView(R.layout.qingjiashenpi);//设置布局
            BtnOperation = this.findViewById(R.id.BtnOperation);
            BtnOperation_submit = this.findViewById(R.id.BtnOperation_submit);
			// Shown as an indeterminate, cancelable dialog while the first request runs.
			pd = ProgressDialog.show(QJSP_InfoActivity.this, "请稍候", "正在连接服务器...", true, true);
            IniDoc();	
        }

    }
	/**
	 * 方法描述：初始化数据 
	 * 返回参数：无
	 */
	private void IniDoc(){
		// Extras are read again on each call, so a refresh after a child screen reloads the same
		// record.
		intent = this.getIntent();
		uno = intent.getStringExtra("uno");
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		Log.i("moa","ZYDH:---------------"+DXNM+","+uno);
		if(intent.hasExtra("dbfl"))
		{
			dbfl = intent.getStringExtra("dbfl");
		}
		
		setTitle(BMMC);
		GetBDetailAction();

		// GetBDetailAction only starts a thread, so this dismiss happens before the details
		// arrive; initButton and showToast dismiss it again later.
		pd.dismiss();
		
	}
       
    /**
     * Shows a fixed heading in TxtTitle whatever TableName is passed.
     */
    private void setTitle(String TableName)
    {	    	
    	TextView textview = findViewById(R.id.TxtTitle);
        	textview.setText("示例学院处级干部外出报备表");
    	
     }
    
    /**
	 * @Description: 通过网络获取申请单相关内容
	 * @return void    
	 */  
	private void GetBDetailAction()
	{
		
		new Thread()
		    {
		     public void run()
		     {     
		      Looper.prepare();
		      String result = "";
		      try{
		    	  String soapAction = "http://tempuri.org/"+"Move_GetDate";
		    	  SoapObject request=new SoapObject("http://tempuri.org/","Move_GetDate");
		    	  // Code 0201 asks for the record's detail fields.
		    	  request.addProperty("Code", "0201");
		    	  request.addProperty("Info", "{\"root\":[{\"TableName\":\""+ 
		    	  Base64.encode(BMMC)+"\",\"jlnm\":\""+Base64.encode(NBBM)+"\"}]}");
		    	  request.addProperty("SNum",LoginActivity.SNum);
		    	  request.addProperty("ipdz",LoginActivity.IP);
		    	  request.addProperty("yhnm",LoginServices.GetNBBM());
		    	  SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    	  envelope.setOutputSoapObject(request);
		    	  envelope.bodyOut=request;
		    	  envelope.dotNet=true;
		    	  envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		    	  HttpTransportSE ht = new HttpTransportSE("http://moa.university.example/WebServer/Service/DBHelperOra.asmx");  
		    	  ht.call(soapAction, envelope);
		        result = String.valueOf(envelope.getResponse());
		        Log.i("moa", "mark!-!_!_!_!_!_!_"+result); 
		        boolean blnA=(result!=null);
		        boolean blnB = (!"anyType{}".equalsIgnoreCase(result)); 
		        if(blnA&blnB)
		        {
		           JSONObject obj = new JSONObject(result); 
				   JSONArray jArray = obj.getJSONArray("root");  		           
				   if (jArray.length() > 0) 
				   {
					 JSONObject jsonData = jArray.getJSONObject(0);	 
					 // updateUI reads these by position, so the order must match it; a missing key
					 // throws JSONException and leads to the failure toast.
					 sa = new String[]{
							 	Base64.decode(jsonData.getString("S_NBBM").toString()),//0
					           	Base64.decode(jsonData.getString("NGBM").toString()), //1
					           	Base64.decode(jsonData.getString("NGRM").toString()),//2
								Base64.decode(jsonData.getString("LXDH").toString()), //3
								Base64.decode(jsonData.getString("ZW").toString()), //4
								Base64.decode(jsonData.getString("JB").toString()),//5
								Base64.decode(jsonData.getString("KSSJ").toString()),//6
								Base64.decode(jsonData.getString("JSSJ").toString()), //7
								Base64.decode(jsonData.getString("WCDD").toString()), //8
								Base64.decode(jsonData.getString("WCXZ").toString()),//9
								Base64.decode(jsonData.getString("WCLX").toString()),//10
								Base64.decode(jsonData.getString("WJBT").toString()), //11
								Base64.decode(jsonData.getString("LDYJ").toString()), //12
								Base64.decode(jsonData.getString("BZXX").toString()),//13
								Base64.decode(jsonData.getString("TXRY").toString()),//14
								Base64.decode(jsonData.getString("JFLY").toString()),//15
								};				    
					   // When root is empty nothing is posted, so no read mark, no status lookup
					   // and no button setup follow, and the action layout keeps its layout
					   // default.
					   cwjHandler.post(mUpdateResults);
				      }
		        }
		      }catch(Exception e){
		    	  e.printStackTrace();
		    	  cwjHandler.post(showToast);
		      }
		     }}.start();
		}
	
	private void updateUI()
	{
		txtDWMC = findViewById(R.id.txtDWMC);
		txtXM= findViewById(R.id.txtXM);
		txtLXDH = findViewById(R.id.txtLXDH);
		txtZW = findViewById(R.id.txtZW);
		txtJB = findViewById(R.id.txtJB);
		txtQZSJ= findViewById(R.id.txtQZSJ);
		txtWCDD = findViewById(R.id.txtWCDD);
		txtWCXZ = findViewById(R.id.txtWCXZ);
		txtWCLX = findViewById(R.id.txtWCLX);
		txtWCSY = findViewById(R.id.txtWCSY);
		txtBZXX = findViewById(R.id.txtBZXX);
		txtSPR = findViewById(R.id.txtSPR);
		txtTXRY = findViewById(R.id.txtTXRY);
		txtJFLY = findViewById(R.id.txtJFLY);		
	
		// Slashes in the start and end times become dashes, so "yyyy/MM/dd" text matches the dash
		// pattern below.
		String str1=sa[6].replaceAll("/", "-");
		String str2=sa[7].replaceAll("/", "-");
		
		// Each time is parsed and formatted again with the same pattern; on ParseException the
		// dash-replaced strings are shown unchanged.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd mm:ss");
		Date date1;
		try 
		{
			date1 = sdf.parse(str1);
			Date date2=sdf.parse(str2);
			str1=sdf.format(date1);
			str2=sdf.format(date2);
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		
		// Index 0 (S_NBBM) is never displayed; index 11, the WJBT field, fills txtWCSY and index
		// 12 (LDYJ) fills txtSPR.
		txtDWMC.setText(sa[1]);
		txtXM.setText(sa[2]);
		txtLXDH.setText(sa[3]);
		txtZW.setText(sa[4]);
		
		txtJB.setText(sa[5]);
		
		// Start and end time are joined into one range text.
		txtQZSJ.setText(str1+" 至 "+str2);
		txtWCDD.setText(sa[8]);
		txtWCXZ.setText(sa[9]);	
		txtWCLX.setText(sa[10]);
		txtWCSY.setText(sa[11]);
		txtSPR.setText(sa[12]);
		txtBZXX.setText(sa[13]);
		txtTXRY.setText(sa[14]);
		txtJFLY.setText(sa[15]);
		
	}
	
	 /**
		 * @Description: 显示Toast
		 * @param text
		 * @return void    
		 */
		 void showToast(CharSequence text){
				// Called only from the main thread here, either from onActivityResult or from the
				// showToast runnable posted to cwjHandler.
				Toast.makeText(this, text,Toast.LENGTH_SHORT).show();
		  }




}
