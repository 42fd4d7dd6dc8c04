/*
 * Implements a keyword search screen that pages through records from a SOAP web service and shows
 * them in a pull-to-refresh list. Typing a keyword and then refreshing, pulling down or scrolling
 * to the end starts getDiaryList on a worker thread. That thread fills bg_diaryList_txl and posts
 * message 0, and the main-thread handler appends that batch to diaryList_txl, which MyAdapter
 * renders. Scrolling for more raises pageIndex and posts message 1, which recomputes pageCount
 * from countall before fetching the next page. Tapping a row opens ZYDH_FrameActivity with that
 * record's fields.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import belviRel.util.PullDownView;

public class SearchActivity extends Activity implements PullDownView.OnPullDownListener ,GestureDetector.OnGestureListener, AdapterView.OnItemClickListener{

	private final static int SWIPE_MIN_DISTANCE = 400;  
	private final static int SWIPE_THRESHOLD_VELOCITY = 400;  
	private final static int SWIPE_MAX_OFF_PATH = 250; 

	/**
	 * Rows requested per page; it is sent as the myhs value and also divides countall into
	 * pageCount.
	 */
	private static int PAGESIZE = 20;
	
	
	/**
	 * Rows the adapter shows; changed only on the main thread, through the handler or the refresh
	 * paths.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	/**
	 * Staging list that the worker thread fills with one page of parsed rows before message 0
	 * copies it into diaryList_txl.
	 */
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>();
	ListView lvDiary;
	String uno = null;
	/**
	 * Passed to the detail screen and into the count query.
	 */
	String dbfl = "02" ;
	String TableName = "all" ;
	String wjbt="";
	String cllx ="0";
	TextView showp;
	private MyAdapter ba = null;
	private Context context = this;
	ProgressDialog pd;
	private boolean again = true;
	
	/**
	 * Total row count from the ROWCOUNT query; message 1 uses it to derive pageCount.
	 */
	private int countall = 0 ; //全部行数
	/**
	 * One-based page number sent as dqys; the refresh paths reset it to 1 and onMore increments
	 * it.
	 */
	private int pageIndex=1; // 页索引
	private int pageIndex1=1; // 页索引
	int pageCount = 1 ;
	
	private GestureDetector gestureDetector;

    private PullDownView mPullDownView;
    private ListView mListView;
    ImageView gonext;
	ImageView goprevious;
	ImageView gofirst;
	ImageView golast;
	/**
	 * Sends the user to LoginActivity when there is no usable login code; otherwise reads the
	 * extras, picks a layout and wires the list. The list starts empty, and nothing loads until
	 * the user refreshes or scrolls.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login code counts as missing when it is empty, null or equal to that fixed
		// placeholder value.
		if ("".equals(LoginServices.GetNBBM())||LoginServices.GetNBBM()==null||"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))
		{
			Intent intent = new Intent(SearchActivity.this,LoginActivity.class);
	    	startActivity(intent);
	    		finish();
		}
		else
		{
			Intent intent = getIntent();
			uno = intent.getStringExtra("uno");
			if (intent.hasExtra("cllx"))
			 cllx =  intent.getStringExtra("cllx");
			
			if (intent.hasExtra("TableName"))
				 TableName =  intent.getStringExtra("TableName");
			
			ba = new MyAdapter(context);
			// When cllx is "1" only the refresh button is wired; any other value also sets the
			// title and hides the back button.
			if ("1".equals(cllx))
			{
				setContentView(R.layout.general_searchlist1);
				ImageView imgb = findViewById(R.id.imgRefresh);
				imgb.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
					
						// Any new search starts again from page 1 with both lists emptied, so
						// results from an earlier keyword are never mixed in. The dialog is
						// cancellable, and getDiaryList dismisses it.
						pd = ProgressDialog.show(SearchActivity.this,"请稍候","正在刷新...",true,true);
						
						countall = 0; 
						pageIndex=1; // 页索引
						pageCount = 1 ;
						diaryList_txl.clear();
						bg_diaryList_txl.clear();
						
						getDiaryList();
					} 
				});
			}
			else
			{
				setContentView(R.layout.general_searchlist);
				setTitle();
				ImageView img = findViewById(R.id.imgBack);
				img.setVisibility(View.GONE);
				img.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						finish();
					} 
				});
				ImageView imgb = findViewById(R.id.imgRefresh);
				imgb.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
					
						pd = ProgressDialog.show(SearchActivity.this,"请稍候","正在刷新...",true,true);
						
						countall = 0; 
						pageIndex=1; // 页索引
						pageCount = 1 ;
						diaryList_txl.clear();
						bg_diaryList_txl.clear();
						
						getDiaryList();
					} 
				});
			}
			
		
			
			ba = new MyAdapter(context);
			// The list comes from PullDownView, which calls onRefresh and onMore on this activity.
			mPullDownView = findViewById(R.id.news_list);
			mPullDownView.setOnPullDownListener(this);

			mListView = mPullDownView.getListView();
			mListView.setDivider(null); // 取消Item间的分隔线
			mListView.setOnItemClickListener(this);
			mListView.setAdapter(ba);
			mPullDownView.notifyDidMore(); // 通知已经加载完成

			// 打开自动更多
			mPullDownView.enableAutoFetchMore(true, 1);
			
			ba.refresh();

		}
	}
	private void setTitle() {
	
        TextView t  = findViewById(R.id.dispTitle);
        t.setText("文件检索");
    }
	/**
	 * The gesture callbacks consume nothing; each returns false or does nothing.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	protected void onDestroy() {
		super.onDestroy();
		Log.d("maintab", "maintab_MainActivity------onDestroy");

	}

	protected void onResume() {
		super.onResume();
		Log.d("maintab", "maintab_MainActivity------onResume");
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	/**
	 * Reads diaryList_txl directly, so notifyDataSetChanged must follow every change to that list.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context = null;

		public MyAdapter(Context context) {
			this.context = context;
		}

		public MyAdapter(Context context, int pageSize) {
			this.context = context;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		public int getCount() {
			return diaryList_txl.size();
		}

		public Object getItem(int position) {
			return diaryList_txl.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public void more() {
			
		}
		
		/**
		 * Fills a two-line row with the title (index 1), the bracketed value at index 3 and the
		 * date part of index 2.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_2line, null);
			}
			
			if (diaryList_txl.size() > position) {

				TextView newscontent = convertView.findViewById(R.id.newscontent);
				newscontent.setText(diaryList_txl.get(position)[1]);

				TextView HJMC = convertView.findViewById(R.id.HJMC);
				String hjmc = diaryList_txl.get(position)[3] ;
				HJMC.setText("["+hjmc+"]");
				TextView DJSJ = convertView.findViewById(R.id.DJSJ);
				String djsj = diaryList_txl.get(position)[2] ;
				// Keeps only the text before the first space, so index 2 must contain a space; "A
				// B" shows as "A".
				String DJSJA = djsj.substring(0, djsj.indexOf(" "));
				DJSJ.setText(DJSJA);
			} else {
				// A position beyond the current list shows a toast and returns the row unchanged.
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}

	}

	
	/**
	 * Runs on the thread that created the activity, so list and adapter updates from the worker
	 * threads pass through here.
	 */
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {

			
			switch (msg.what) {
			
			case 0:
				diaryList_txl.addAll(bg_diaryList_txl);
				ba.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case 1:
				// Ceiling division: with countall 45 and PAGESIZE 20, 45 % 20 is 5, so pageCount
				// becomes 2 + 1 = 3. With countall 0, pageCount is 0.
				if (countall % PAGESIZE == 0)
					pageCount = countall / PAGESIZE;
				else
					pageCount = countall / PAGESIZE + 1;
				
				getDiaryList();
				
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	
	
	
	
	/**
	 * Reads the keyword on the calling thread, then queries one page with code "0211" on a new
	 * thread. The result arrives through message 0.
	 */
	public void getDiaryList() {
		
		// Emptied before the thread starts, so a failed request cannot copy old rows into the
		// list.
		bg_diaryList_txl.clear();
		EditText ed=findViewById(R.id.keywords);
		wjbt = String.valueOf(ed.getText());
		new Thread() {
			public void run() {
				try {
					String SOAP_ACTION1 = "http://tempuri.org/Move_GetDate";
					String METHOD_NAME1 = "Move_GetDate";
					
					SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME1);
					Request.addProperty("Code", "0211");
					
					// 单引号转义，避免关键字破坏查询条件
					String keyword = wjbt.replace("'", "''");
					// The filter, the page number and the page size are each Base64-encoded inside
					// a one-element root array. The keyword matches as a substring of either WJBT
					// or SYNR, and its quotes were doubled on the line above.
					String info = "{\"root\":[{\"cxtj\":\"" + Base64.encode("WJBT like '%"+keyword+"%' or SYNR like '%"+keyword+"%'")
							+ "\",\"dqys\":\"" + Base64.encode(String.valueOf(pageIndex))
							+ "\",\"myhs\":\"" + Base64.encode(String.valueOf(PAGESIZE)) + "\"}]}";
			    	
			    	Request.addProperty("Info", info);
					
					Request.addProperty("SNum", LoginActivity.SNum);
					Request.addProperty("ipdz", LoginActivity.IP);
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(Request);
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;
					System.out.println(Request);
					
					HttpTransportSE trans = new HttpTransportSE(
							"http://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					trans.call(SOAP_ACTION1, envelope);

					String detailStr = String.valueOf(envelope.getResponse().toString());
					
					System.out.println(detailStr+"~");
					
					// A reply of "anyType{}" means an empty answer, so no list is parsed and no
					// message is posted.
					if ((envelope.getResponse() != null)
							& ( "anyType{}".equalsIgnoreCase(detailStr)==false)
						 ) {
						
			    		bg_diaryList_txl.clear();
			    		
			    		
						JSONObject json = new JSONObject(detailStr);
						JSONArray jsonObjs = json.getJSONArray("root");
				    	if(jsonObjs.length()>0){
				    
					    	// Each record is Base64-decoded into a six-slot array. Slots 0 and 4
					    	// both hold JLNM, 1 is WJBT, 2 is DJSJ, 3 is BMMS and 5 is BMMC.
					    	for(int i=0;i<jsonObjs.length();i++){
							    		JSONObject jsonObj2 = jsonObjs.getJSONObject(i);
						                String[] sb2=null;
						                sb2 = new String[6];
						        		sb2[0] = Base64.decode(jsonObj2.getString("JLNM").toString()); 
						        		
						        		sb2[1] = Base64.decode(jsonObj2.getString("WJBT").toString());     
						        		
						        		sb2[2] = Base64.decode(jsonObj2.getString("DJSJ").toString());	
						        		
						        		sb2[3] = Base64.decode(jsonObj2.getString("BMMS").toString());	
						        		
						        		sb2[4] = Base64.decode(jsonObj2.getString("JLNM").toString());	
						        		
						        		sb2[5] = Base64.decode(jsonObj2.getString("BMMC").toString());	
					        		
					        			bg_diaryList_txl.add(sb2);
				        	}
					    }
				    	// Posted even when root is empty, so the pull-down view is always told
				    	// that loading has finished.
				    	myHandler.sendEmptyMessage(0);
				    	
					}
					if (pd != null)
						pd.dismiss();
					
				} catch (Exception e) {
					// Any network, SOAP or JSON failure ends quietly here, apart from dismissing
					// the dialog; the list keeps what it had.
					again = true;
					if (pd != null)
						pd.dismiss();
				}
				

			}
		}.start();
	}
	
	/**
	 * Asks the service with code "0101" for the total row count of the keyword, then posts message
	 * 1 so that pageCount is derived and a page is fetched.
	 */
	public void getDiaryList_count() {
		
		countall = 0 ; 
		EditText ed=findViewById(R.id.keywords);
		wjbt = String.valueOf(ed.getText());
		new Thread() {
			public void run() {
				try {
					String SOAP_ACTION1 = "http://tempuri.org/Move_GetDate";
					String METHOD_NAME1 = "Move_GetDate";
					SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME1);
					
					Request.addProperty("Code", "0101");
					
					// This request sends dbfl and the raw keyword without Base64 encoding.
					String info = "{\"root\":[{\"dbfl\":\"" + dbfl + "\",\"wjbt\":\"" + wjbt + "\"}]}";

			    	Request.addProperty("Info", info);
					
					Request.addProperty("SNum", "YOUR_SERVICE_SNUM");
					Request.addProperty("yhnm", LoginServices.GetNBBM());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(Request);
					
					
					envelope.bodyOut = Request;
					envelope.dotNet = true;
					envelope.encodingStyle = SoapEnvelope.ENC;

					HttpTransportSE trans = new HttpTransportSE(
							"http://oa-server.example/WebServer/Service/DBHelperOra.asmx");
					trans.call(SOAP_ACTION1, envelope);

					String resultStr = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa-------------------" + resultStr);

					if ( (resultStr != null)&( "anyType{}".equalsIgnoreCase(resultStr)==false)) {

						JSONObject json = new JSONObject(resultStr);
						
				    	JSONArray sb = json.getJSONArray("root");
				    	if(sb.length()>0){	    		
				    		JSONObject obj= sb.getJSONObject(0);
					    	if (obj.has("ROWCOUNT"))
					    	{  
					    		// Set only when the first root object has ROWCOUNT; otherwise
					    		// countall stays 0 and no message is posted.
					    		countall = Integer.parseInt(obj.getString("ROWCOUNT"));
					    		myHandler.sendEmptyMessage(1);
					    	}
				    	}
												
					}
				} catch (Exception e) {
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}
				pd.dismiss();
			}
		}.start();

	}
	
	
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {

		// The clicked position is reduced by one to get the index into diaryList_txl, so row
		// positions are taken as one ahead of data indices.
		OpenActivity(position-1);

	}
	
	/**
	 * Starts the detail screen from the record at this data index; the index must lie within
	 * diaryList_txl.
	 */
	private void OpenActivity(int position) {

		System.out.println(diaryList_txl.get(position)[1]+diaryList_txl.get(position)[4]+diaryList_txl.get(position)[5]);

		String uri= diaryList_txl.get(position)[5];
		
		Intent intent = new Intent(SearchActivity.this, ZYDH_FrameActivity.class);
		intent.putExtra("uno", uno);
		intent.putExtra("WJBT",  diaryList_txl.get(position)[1]);
		// NBBM receives slot 4, which holds the decoded JLNM value.
		intent.putExtra("NBBM",  diaryList_txl.get(position)[4]);
		intent.putExtra("BMMC",  diaryList_txl.get(position)[5]);
		intent.putExtra("ANYC",  "");
		intent.putExtra("uno", uno);
		intent.putExtra("dbfl", dbfl);
		intent.putExtra("DXNM", "关联");
		
		startActivity(intent);

	}
	
	
	/**
	 * With an empty keyword the pull-down only closes. Otherwise, after a two-second delay, the
	 * list is reset and page 1 is fetched again.
	 */
	public void onRefresh() {
		
		EditText ed=findViewById(R.id.keywords);
		wjbt = String.valueOf(ed.getText());
		if (wjbt.equals(""))
		{
			mPullDownView.RefreshComplete();
		}
		else
		{
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mPullDownView.RefreshComplete();
				runOnUiThread(new Runnable() {
					public void run() {
						// The reset runs on the UI thread because it clears the list that the
						// adapter reads.
						countall = 0; 
						pageIndex=1; // 页索引
						pageCount = 1 ;
						diaryList_txl.clear();
						bg_diaryList_txl.clear();
						ba.notifyDataSetChanged();
						getDiaryList();
					}
				});
			}
		}).start();
		}
	}

	/**
	 * With an empty keyword it only tells the view that loading is finished. Otherwise it waits
	 * two seconds, advances the page and asks the handler to fetch it.
	 */
	public void onMore() {
		
		EditText ed=findViewById(R.id.keywords);
		wjbt = String.valueOf(ed.getText());
		System.out.println("---------null-----000----");
		if (wjbt.equals(""))
		{
			ba.notifyDataSetChanged();
			mPullDownView.notifyDidMore();
		}
		else
		{
			
		
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Changed on the worker thread before the message is posted, so getDiaryList,
				// reached through the handler, reads the new page number.
				pageIndex++;
				
				// The page number travels in msg.obj, but case 1 reads the pageIndex field
				// instead.
				Message msg = myHandler.obtainMessage(1);
				msg.obj = pageIndex;
				msg.sendToTarget();
			}
		}).start();
		}
	}

}
