/*
 * Lists office-workflow records from a SOAP web service in a paged pull-down list, and for the
 * cllx "1" layout also fills a summary header. Worker threads build a Move_GetDate request whose
 * Info argument is hand-built JSON with Base64-encoded values. Each returned row is decoded into a
 * String[] and added to bg_diaryList_txl, and WHAT_DID_LOAD_DATA is posted to myHandler, which
 * appends that buffer to diaryList_txl, the list MyAdapter draws. Pull-down resets paging and
 * reloads, and pull-up moves pageIndex forward through WHAT_DID_REFRESH. For XBDX_GGZY_BGDH the
 * whole person list is fetched once and then handed out ten rows at a time from memory. Users
 * without a usable login value from LoginServices.GetNBBM are sent to LoginActivity instead.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TodoList_ManageActivity extends Activity implements
		PullDownView.OnPullDownListener, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener {
	/**
	 * Message codes for myHandler. Only WHAT_DID_LOAD_DATA, WHAT_DID_REFRESH, TOASTSHOW and
	 * COUNTLIST have cases there, next to the literal codes 98 (empty result), 99 (exception) and
	 * 100 (null or anyType{} response).
	 */
	private final static int WHAT_DID_LOAD_DATA = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;
	private static final int COUNTLIST = 3;
	private static final int TOASTSHOW = 4;
	private static final int NONEWS=5;
	private static final int UPDATE_SUCCESS=6;
	private static final int UPDATE_FAIL=7;
	private static final int NO_DATA = 8;

	private static final int SWIPE_MIN_DISTANCE = 350;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;

	/**
	 * Rows asked for per page, sent as myhs or PRows. It is also the divisor that turns countall
	 * into pageCount.
	 */
	private static int PAGESIZE = 20;

	private PullDownView mPullDownView;
	private ListView mListView;
	ProgressDialog pd ;
	ListView lvDiary;

	/**
	 * diaryList_txl is what MyAdapter shows and OpenActivity indexes; only the handler and
	 * onRefresh change it. bg_diaryList_txl is a staging buffer that worker threads fill and the
	 * handler copies from.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>();

	 /**
	  * The complete person list for XBDX_GGZY_BGDH, sorted by YHBM. onMore slices display rows out
	  * of it ten at a time.
	  */
	 ArrayList<String[]> diaryList_subPerson = new ArrayList<String[]>();
	private GestureDetector gestureDetector;
	TextView showp;

	/**
	 * uno, dbfl, cllx, TableName and fznm come from intent extras. dbfl and TableName pick both
	 * the request shape and the header title, and cllx "1" switches to the summary layout.
	 */
	String uno = null;
	String dbfl = "all";
	String cllx = "0";
	/**
	 * Count of ten-row person slices already shown after the first; onMore raises it before
	 * reading the next slice.
	 */
	int coutnum=0;
	String TableName = "all";
	private boolean again = true;
	String fznm;
	private MyAdapter ba = null;

	private Context context = this;
	private int countall = 0; // 数据库表格中的总记录数
	/**
	 * 1-based page sent as dqys or PNum. onRefresh resets it to 1 and onMore raises it before the
	 * next fetch, so each page is requested once.
	 */
	private int pageIndex = 1; // 页码
	private int pageIndex1 = 1; // 页码

	/**
	 * Ceiling of countall / PAGESIZE, worked out in the WHAT_DID_REFRESH case. For example
	 * countall 45 with PAGESIZE 20 gives 45 / 20 = 2, plus 1 for the remainder, so 3.
	 */
	int pageCount = 1; // 页总数
	/**
	 * Summary texts written by getDBList and getMZHYList on worker threads. showSummary reads them
	 * on the UI thread after COUNTLIST.
	 */
	private String xxfw="";
	private String ggtz="";
	private String mzhy="";
	private String count_xxfw="";
	private String count_ggtz="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "".equals(null) is false, so a null value passes the first test and is caught by the
		// second. Any of empty, null or the fixed string sends the user to LoginActivity and ends
		// this activity.
		if (!"".equals(LoginServices.GetNBBM())
				&& LoginServices.GetNBBM() != null
				&& !"00000-000-0000-0000-000".equals(LoginServices.GetNBBM())) {
			Intent intent = this.getIntent();
			uno = intent.getStringExtra("uno");

			if (intent.hasExtra("dbfl"))
				dbfl = intent.getStringExtra("dbfl");

			if (intent.hasExtra("cllx"))
				cllx = intent.getStringExtra("cllx");

			if (intent.hasExtra("TableName"))
				TableName = intent.getStringExtra("TableName");
			if (intent.hasExtra("fznm"))
				fznm=intent.getStringExtra("fznm");
			Log.i("TableName", "TableName1------------" + TableName);
			// cllx "1" uses the summary layout and always loads by TableName through getDiaryList.
			// The other layout gets a title and a back control, and the person table is loaded
			// with getSubPerson instead.
			if ("1".equals(cllx)){
				getDiaryList();

				setContentView(R.layout.daibanshiyi);
			}else{
				setContentView(R.layout.general_list);
			   if (TableName.equals("XBDX_GGZY_BGDH"))
				getSubPerson();
			   else
				getDiaryList();
			   setTitle();
			   // Tapping the view with id one closes this screen and returns to the previous one.
			   LinearLayout img = findViewById(R.id.one);
			   img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			  });

				ImageView imgRefresh = findViewById(R.id.imgRefresh);

				imgRefresh.setVisibility(View.GONE);
			   }
			// The dialog is shown after the fetch thread has started. The worker posts to the
			// main-thread handler, which cannot run until onCreate returns, so pd is always
			// assigned before any case dismisses it.
			pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			pd.setTitle("加载中");
			pd.setMessage("正在获取数据，请稍后...");
			pd.setCanceledOnTouchOutside(true);
			pd.setCancelable(true);
			pd.show();

			gestureDetector = new GestureDetector(this);

			View.OnTouchListener gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			// The adapter reads diaryList_txl directly, so the list stays empty until the first
			// WHAT_DID_LOAD_DATA appends the staged rows.
			ba = new MyAdapter(context);
			mPullDownView = findViewById(R.id.news_list);
			mPullDownView.setOnPullDownListener(this);

			mListView = mPullDownView.getListView();
			mListView.setDivider(null);

			mListView.setOnItemClickListener(TodoList_ManageActivity.this);
			mListView.setAdapter(ba);
			mPullDownView.notifyDidMore();	
			mPullDownView.enableAutoFetchMore(true, 1);

		} else {
			Intent intent = new Intent(TodoList_ManageActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * With TableName "all" the title is chosen by dbfl code "01" to "06", and any other code gets
	 * a fallback text. Otherwise it is chosen by table name, ignoring case. An unknown table name
	 * leaves the layout's own title text unchanged.
	 */
	private void setTitle() {
		TextView txtTitle = findViewById(R.id.dispTitle);
		if (TableName.equalsIgnoreCase("all")) {
			if (dbfl.equalsIgnoreCase("01")) {
				txtTitle.setText("待办待阅");
			} else if (dbfl.equalsIgnoreCase("02")) {
				txtTitle.setText("已办已阅");
			} else if (dbfl.equalsIgnoreCase("03")) {
				txtTitle.setText("待阅事宜");
			} else if (dbfl.equalsIgnoreCase("04")) {
				txtTitle.setText("待处理事宜");
			} else if (dbfl.equalsIgnoreCase("05")) {
				txtTitle.setText("我的收藏");
			} else if (dbfl.equalsIgnoreCase("06")) {
				txtTitle.setText("外出报备");
			} else
				txtTitle.setText("尚未开通");

		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_SWGL")) {
			txtTitle.setText("收文管理");

		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_DWFW")) {
			txtTitle.setText("党委发文");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XZFW")) {
			txtTitle.setText("行政发文");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XNCW")) {
			txtTitle.setText("校内呈文");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_HYSQ")) {
			txtTitle.setText("会议申请");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_ZHYB")) {
			txtTitle.setText("每周会议");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_HYYT")) {
			txtTitle.setText("校长办公会议题");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_DWYT")) {
			txtTitle.setText("党委常委议题");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_YTGL")) {
			txtTitle.setText("议题汇总");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_HYJY")) {
			txtTitle.setText("会议纪要");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XFGL")) {
			txtTitle.setText("信访管理");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_GGTZ")) {
			txtTitle.setText("校内通知");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_GZDB")) {
			txtTitle.setText("工作督办");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_YZGL")) {
			txtTitle.setText("印章管理");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_JDGL")) {
			txtTitle.setText("接待管理");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XXJB")) {
			txtTitle.setText("信息简报");
		}else if (TableName.equalsIgnoreCase("XBDX_GGZY_BGDH")) {
			txtTitle.setText("单位电话");
		}
		 else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XMLX")) {
				txtTitle.setText("工程立项");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XMCG")) {
				txtTitle.setText("设备采购");
		}

	}

	/**
	 * Built while the activity is constructed on the main thread, so every case runs on the UI
	 * thread. That lets the cases touch the views and diaryList_txl that worker threads must not
	 * change.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case  98:
				pd.dismiss();
				 Toast.makeText(context, "没有数据！",Toast.LENGTH_SHORT).show();
				break;
			case  99:
				pd.dismiss();
				Toast.makeText(context,"出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
				break;

			case WHAT_DID_LOAD_DATA:
				// The staged page is appended, not swapped in, which is how pages accumulate.
				// getDiaryList empties the buffer before each fetch, so a page is never appended
				// twice.
				diaryList_txl.addAll(bg_diaryList_txl);

				ba.notifyDataSetChanged();

				mPullDownView.notifyDidMore();
				mPullDownView.setShowFooter();
				pd.dismiss();
			               break;

			// Recomputes pageCount from countall, then fetches page pageIndex. onMore and
			// getDiaryList_count both end up here.
			case WHAT_DID_REFRESH:
				if (countall % PAGESIZE == 0) {
					pageCount = countall / PAGESIZE;
				} else {
					pageCount = countall / PAGESIZE + 1;
				}
				getDiaryList();

				break;

			// Refreshes the list and starts the getDBList → getMZHYList chain. That chain ends in
			// COUNTLIST, which redraws the summary.
			case TOASTSHOW:
				ba.notifyDataSetChanged();
				getDBList();
				pd.dismiss();
                break;

			case COUNTLIST:
				showSummary();
				pd.dismiss();
				break;

			case 100:
				pd.dismiss();

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * position is an index into diaryList_txl. For workflow rows it opens ZYDH_FrameActivity and
	 * passes columns 1, 4, 5 and 3 as WJBT, NBBM, BMMC and HJMC. Column 8 is compared with one
	 * fixed status text to set ANYC to "0000" or "".
	 */
	private void OpenActivity(int position) {
		Intent intent;

		if(!TableName.equals("XBDX_GGZY_BGDH"))
		{
			 intent = new Intent(this, ZYDH_FrameActivity.class);
		     if(diaryList_txl.get(position)[8].equals("办结"))
             {
              intent.putExtra("ANYC", "0000");
             }else
             {
              intent.putExtra("ANYC", "");
             }
		     intent.putExtra("uno", uno);
			 intent.putExtra("dbfl", dbfl);
			 intent.putExtra("DXNM", "关联");
			 intent.putExtra("WJBT", diaryList_txl.get(position)[1]);
			 intent.putExtra("NBBM", diaryList_txl.get(position)[4]);
			 intent.putExtra("BMMC",diaryList_txl.get(position)[5]);
			 intent.putExtra("HJMC",diaryList_txl.get(position)[3]);

		}
		else
		{
		 // Person rows have only three columns, so only column 0 (YHNM) is passed, as NBBM, with
		 // the table name as BMMC.
		 intent = new Intent(this, BGDH_Frame.class);
		 intent.putExtra("NBBM",  diaryList_txl.get(position)[0]);
		 intent.putExtra("BMMC", TableName);
		}
		 startActivity(intent);

	}

	/**
	 * Draws diaryList_txl straight from the outer activity, so it must only be notified on the UI
	 * thread after that list changes.
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context, int news_info_item) {
			this.context = context;
		}

		public MyAdapter(Context context) {
			this.context = context;
		}

		public void refresh() {
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return diaryList_txl.size();
		}

		@Override
		public Object getItem(int position) {
			return diaryList_txl.size() > 0 ? diaryList_txl.get(position - 1)
					: new String[] {};
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void more() {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled row views and inflates list_item_2line only when none is given.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_2line, null);
			}

			// A position past the end of the list yields the unfilled view and a short toast
			// instead of an IndexOutOfBoundsException.
			if (diaryList_txl.size() > position) {
				String[] item = diaryList_txl.get(position);
				TextView tvContent = convertView
						.findViewById(R.id.newscontent);
				tvContent.setText(item[1]);

				TextView tvHJMC = convertView
						.findViewById(R.id.HJMC);
				
				// Person rows set only the name in column 1, because they lack columns 2 and 7.
				if(!TableName.equals("XBDX_GGZY_BGDH"))
		    	{	
				// Column 7 is shown in brackets. Column 2 is cut at its first space, so "a b"
				// shows as "a", which assumes the value contains a space.
				String HJMC = item[7];
				tvHJMC.setText("[" + HJMC + "]");

				TextView tvDJSJ = convertView.findViewById(R.id.DJSJ);
				String DJSJ = item[2];

				tvDJSJ.setText(DJSJ.substring(0, DJSJ.indexOf(" ")));
				// Two status values draw label and date in red, and every other value uses the
				// normal text colour.
				if (HJMC.equals("待查阅") || HJMC.equals("待处理")) {
					tvHJMC.setTextColor(TodoList_ManageActivity.this.getResources()
							.getColor(R.color.red));
					tvDJSJ.setTextColor(TodoList_ManageActivity.this.getResources()
							.getColor(R.color.red));
				} else {
					tvHJMC.setTextColor(TodoList_ManageActivity.this.getResources()
							.getColor(R.color.text));
					tvDJSJ.setTextColor(TodoList_ManageActivity.this.getResources()
							.getColor(R.color.text));
				}
		         }

			} else
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			return convertView;
		}

	}

    /**
     * The staging buffer is emptied on the calling thread before the worker starts, so the handler
     * never appends rows left over from an earlier page.
     */
    public void getDiaryList() {
		bg_diaryList_txl.clear();
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
		   
				  // TableName "all" sends code 0102 with dbfl, page, page size and sort order,
				  // each Base64-encoded inside a JSON string built by hand.
				  if ("all".equalsIgnoreCase(TableName)) {
						  request.addProperty("Code", "0102");
							request.addProperty(
											"Info",
											"{\"root\":[{\"dbfl\":\""
													+ Base64.encode(dbfl)
													+ "\",\"dqys\":\""
													+ Base64.encode(String.valueOf(pageIndex))
													+ "\",\"myhs\":\""
													+ Base64.encode(String.valueOf(PAGESIZE))
													+ "\",\"OrderBy\":\""
													+ Base64.encode("djsj desc")
													+ "\"}]}");

					} else if ("GRBG_GRBG_GRSC".equalsIgnoreCase(TableName)) {
						request.addProperty("Code", "0209");
						request.addProperty(
								"Info",
								"{\"root\":[{\"dqys\":\""
										+ Base64.encode(String
												.valueOf(pageIndex))
										+ "\",\"myhs\":\""
										+ Base64.encode(String
												.valueOf(PAGESIZE))
										+ "\",\"OrderBy\":\""
										+ Base64.encode("djsj desc") + "\"}]}");

	                } else {
	                	// Any other table name also uses 0102 but adds a TableName field, so the
	                	// server filters by that table.
	                	request.addProperty("Code", "0102");
	                	request.addProperty(
								"Info",
								"{\"root\":[{\"dbfl\":\""+ Base64.encode(dbfl)
										+ "\",\"TableName\":\"" + Base64.encode(TableName)
										+ "\",\"dqys\":\""
										+ Base64.encode(String.valueOf(pageIndex))
										+ "\",\"myhs\":\""
										+ Base64.encode(String.valueOf(PAGESIZE))
										+ "\",\"OrderBy\":\""
										+ Base64.encode("djsj desc")
										+ "\"}]}");

	             }
	            // Session number, IP and user id from the login screen and LoginServices go on
	            // every request this class sends.
	            request.addProperty("SNum", LoginActivity.SNum);
				request.addProperty("ipdz", LoginActivity.IP);
				request.addProperty("yhnm", LoginServices.GetNBBM());
				// SOAP 1.1 envelope with the dotNet flag set, as ksoap2 needs for an ASMX service
				// that expects document-style parameters.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.setOutputSoapObject(request);
				envelope.bodyOut = request;
				envelope.dotNet = true;
				envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				HttpTransportSE httpTranstation = new HttpTransportSE("http://oa.example/WebServer/Service/DBHelperOra.asmx");
				Log.i("EEEEEEEEEE", "EEEEEE------------" + request);
				httpTranstation.call("http://tempuri.org/Move_GetDate", envelope);
				// ksoap2 renders an empty response as "anyType{}". That text and a null response
				// both skip parsing and post 100, which closes the dialog.
				String strResult = String.valueOf(envelope.getResponse());

			           if ((envelope.getResponse()!= null)&("anyType{}".equalsIgnoreCase(strResult)==false))
						{
							// The response is {"root":[...]} with every field Base64-encoded. A
							// missing key or bad JSON throws and ends in the catch below.
							JSONObject jsonresult = new JSONObject(strResult);
							JSONArray array = jsonresult.getJSONArray("root");
							Log.i("EEEEEEEEEE", "EEEEEE------------array!!!!" + strResult);
							if (array.length() > 0) {
				            // Favourite rows are mapped into the same nine-slot layout as other
				            // rows: JLNM goes to slots 3, 4 and 6, BMMS to slot 7 (the bracketed
				            // label) and HJMC to slot 8.
				            if ("GRBG_GRBG_GRSC".equalsIgnoreCase(TableName)){
							  for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String[] s = {
									 Base64.decode(item.getString("NBBM").toString()),
									 Base64.decode(item.getString("WJBT").toString()),
									 Base64.decode(item.getString("DJSJ").toString()),
									 Base64.decode(item.getString("JLNM").toString()),
									 Base64.decode(item.getString("JLNM").toString()),
									 Base64.decode(item.getString("BMMC").toString()),
									 Base64.decode(item.getString("JLNM").toString()),
									 Base64.decode(item.getString("BMMS").toString()),
									 Base64.decode(item.getString("HJMC").toString())
												  };
								bg_diaryList_txl.add(s);
							  }
								myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);

				          } else {
				            // General layout is NBBM, WJBT, DJSJ, HJMC, JLNM, BMMC, DXNM, ZTBJ,
				            // WDBJ at slots 0 to 8. getView shows slot 7 and OpenActivity tests
				            // slot 8.
				            for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
					            String[] s = {
								  Base64.decode(item.getString("NBBM").toString()),
								  Base64.decode(item.getString("WJBT").toString()),
								  Base64.decode(item.getString("DJSJ").toString()),
								  Base64.decode(item.getString("HJMC").toString()),
								  Base64.decode(item.getString("JLNM").toString()),
								  Base64.decode(item.getString("BMMC").toString()),
								  Base64.decode(item.getString("DXNM").toString()),
								  Base64.decode(item.getString("ZTBJ").toString()),
								  Base64.decode(item.getString("WDBJ").toString())
								};
								bg_diaryList_txl.add(s);
							}
								myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
				            }
						} else {
							// An empty root array posts 98, which dismisses the dialog and shows a
							// no-data toast.
							myHandler.sendEmptyMessage(98);
						}
					} else {
							myHandler.sendEmptyMessage(100);
					}

				} catch (Exception e) {
					// Any network, JSON or Base64 failure posts 99, which closes the dialog and
					// shows an error toast. Rows already staged stay in the buffer until the next
					// fetch clears it.
					again = true;
					myHandler.sendEmptyMessage(99);
					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();

				}
			}
		}.start();
	}

	/**
	 * Loads the two summary items for the cllx "1" header. It sends dbfl "01" and both table names
	 * at once, with PNum/PRows in place of dqys/myhs and a two-key sort.
	 */
	public void getDBList() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
				// Code and Info are only set when TableName is "all"; for any other table the
				// request goes out with just the session parameters.
				if ("all".equalsIgnoreCase(TableName)) {

					request.addProperty("Code", "0102");
					request.addProperty("Info",
							"{\"root\":[{\"dbfl\":\""+ Base64.encode("01")
									+ "\",\"TableName\":\""	+ Base64.encode("ZHBG_XZFW_JBXX,ZHBG_GGTZ_JBXX")
									+ "\",\"PNum\":\""+ Base64.encode(String.valueOf(pageIndex))
									+ "\",\"PRows\":\""	+ Base64.encode(String.valueOf(PAGESIZE))
									+ "\",\"OrderBy\":\" "+ Base64.encode("ZTBJ desc,djsj desc") + "\"}]}");
				}

					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE httpTranstation = new HttpTransportSE("http://oa.example/WebServer/Service/DBHelperOra.asmx");
					Log.i("EEEEEEEEEE", "EEEEEE------------" + request);
					httpTranstation.call("http://tempuri.org/Move_GetDate", envelope);

					String strResult = String.valueOf(envelope.getResponse());
					if ((envelope.getResponse() != null)&("anyType{}".equalsIgnoreCase(strResult) == false))
				   {

					JSONObject jsonresult = new JSONObject(strResult);
					JSONArray array = jsonresult.getJSONArray("root");
					Log.i("EEEEEEEEEE", "EEEEEE------------array" + strResult);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String[] ss = {
											Base64.decode(item.getString("NBBM").toString()),
											Base64.decode(item.getString("WJBT").toString()),
											Base64.decode(item.getString("DJSJ").toString()),
											Base64.decode(item.getString("HJMC").toString()),
											Base64.decode(item.getString("JLNM").toString()),
											Base64.decode(item.getString("BMMC").toString()),
											Base64.decode(item.getString("DXNM").toString())
					};
				// Each row is matched to one of the two summary slots by its BMMC, and its decoded
				// CNRN count and WJBT title are stored. A later row of the same type overwrites an
				// earlier one, so the last match wins.
				if (item.getString("BMMC").toString().equalsIgnoreCase("ZHBG_XZFW_JBXX")) {
					count_xxfw=Base64.decode(item.getString("CNRN").toString());
					xxfw = Base64.decode(item.getString("WJBT").toString());
					} else if (item.getString("BMMC").toString().equals("ZHBG_GGTZ_JBXX")) {
					count_ggtz=Base64.decode(item.getString("CNRN").toString());
					ggtz = Base64.decode(item.getString("WJBT").toString());
				       }
						}
					// Starts the next fetch from this worker only when rows came back. With no
					// rows, COUNTLIST is never posted and the header keeps its old text.
					getMZHYList();

				}

			}
		   } catch (Exception e) 
		   {
					again = true;
					myHandler.sendEmptyMessage(99);
					 System.out.println("失败！");
					 System.out.println(e);
					e.printStackTrace();
			}

		}

	}.start();
  }


	/**
	 * Fetches the members of group fznm with code 0126, then sorts them and stages only the first
	 * ten for display.
	 */
	private void getSubPerson() {
		diaryList_subPerson.clear();

		new Thread() {
			public void run() {
				try {

					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0126");
					request.addProperty(
							"Info",
							"{\"root\":[{\"YHFL\":\"" + Base64.encode("分组")
									+ "\",\"fznm\":\""
									+ Base64.encode(fznm)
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
					HttpTransportSE httpTranstation = new HttpTransportSE(
							"http://oa.example/WebServer/Service/DBHelperOra.asmx");
					httpTranstation.call("http://tempuri.org/Move_GetDate", envelope);

					String strResult = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa-------------" + strResult);
					if ((envelope.getResponse() != null)
							&& ("anyType{}".equalsIgnoreCase(strResult) == false)) {
						JSONObject jsonresult = new JSONObject(strResult);
						JSONArray array = jsonresult.getJSONArray("root");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								String[] strSubPerson = new String[3];
								// Values are trimmed before Base64 decoding, so surrounding
								// whitespace in the encoded text does not break the decode.
								strSubPerson[0] = Base64.decode(item.getString(
										"YHNM").toString().trim());
								strSubPerson[1] = Base64.decode(item.getString(
										"YHXM").toString().trim());
								strSubPerson[2] = Base64.decode(item.getString(
										"YHBM").toString().trim());
								diaryList_subPerson.add(strSubPerson);
							}

							// 按 YHBM 数值升序排序
							for (int i = 0; i < diaryList_subPerson.size() - 1;i++) {
								for (int j = i + 1; j < diaryList_subPerson.size();j++) {
									String s1 = diaryList_subPerson.get(i)[2];
									String s2 = diaryList_subPerson.get(j)[2];
									int ins1 = Integer.parseInt(s1);
									int ins2 = Integer.parseInt(s2);

									String[] temp;
									if (ins1 > ins2) {
										temp = diaryList_subPerson.get(i);
										diaryList_subPerson.set(i,diaryList_subPerson.get(j));
										diaryList_subPerson.set(j, temp);
									}
								}
							}
							// Stages indexes 0 to 9, or fewer if the list is shorter. Later slices
							// come from onMore using coutnum.
							for (int m = 0; m <10; m++) {
								if (diaryList_subPerson.size() > m)
									bg_diaryList_txl.add(diaryList_subPerson.get(m));
							}
					      	myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);

						} else {
							System.out.println("moa---------失败！");
							myHandler.sendEmptyMessage(98);
					    }
					} else {
						// A null or anyType{} response still posts WHAT_DID_LOAD_DATA, so the
						// dialog closes and the list stays empty.
						diaryList_subPerson.clear();
						myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);

					}
				} catch (Exception e) {
					 System.out.println("moa---------" + "失败！");
					 System.out.println("moa--------------" + e);
					 e.printStackTrace();

					 myHandler.sendEmptyMessage(99);
		        }
	         }

		}.start();
	}
	/**
	 * Third step of the summary chain. It asks for dbfl "01" sorted by kssj and keeps one title in
	 * mzhy.
	 */
	public void getMZHYList() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0102");
					request.addProperty("Info",
							"{\"root\":[{\"dbfl\":\""+ Base64.encode("01")
									+ "\",\"PNum\":\""+ Base64.encode(String.valueOf(pageIndex))
									+ "\",\"PRows\":\""	+ Base64.encode(String.valueOf(PAGESIZE))
									+ "\",\"OrderBy\":\""+ Base64.encode("kssj desc") + "\"}]}");
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					HttpTransportSE httpTranstation = new HttpTransportSE("http://oa.example/WebServer/Service/DBHelperOra.asmx");
					Log.i("EEEEEEEEEE", "EEEEEE------------" + request);
					httpTranstation.call("http://tempuri.org/Move_GetDate", envelope);
					String strResult = String.valueOf(envelope.getResponse());
					Log.i("EEEEEEEEEE", "aaaa------------" + strResult);
					if ((envelope.getResponse() != null)
							&& ("anyType{}".equalsIgnoreCase(strResult) == false)) {
						JSONObject jsonresult = new JSONObject(strResult);
						JSONArray array = jsonresult.getJSONArray("root");
						Log.i("EEEEEEEEEE", "EEEEEE------------array" + strResult);
						if (array.length() > 0) {
							// 只取第一条
							JSONObject item = array.getJSONObject(0);
							mzhy=Base64.decode(item.getString("WJBT").toString());
							// COUNTLIST is posted only when a row exists. With an empty result
							// showSummary is not run and pd is not dismissed by this path.
							myHandler.sendEmptyMessage(COUNTLIST);
					  }

					}

				} catch (Exception e) {
					again = true;
					myHandler.sendEmptyMessage(99);

					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();

				}

			}

		}.start();
	}
	/**
	 * Asks for the row count with code 0101. The count may come back under ROWCOUNT, RCOUNT or
	 * COUNT(*), and the first key present is used.
	 */
	public void getDiaryList_count() {
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					if ("all".equalsIgnoreCase(TableName)) {
						request.addProperty("Code","0101");
						request.addProperty("Info","{\"root\":[{\"dbfl\":\"" + Base64.encode(dbfl) + "\"}]}");
					}
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

					HttpTransportSE httpTranstation = new HttpTransportSE("http://oa.example/WebServer/Service/DBHelperOra.asmx");
					Log.i("ew", "ew------------" + request);
					httpTranstation.call("http://tempuri.org/Move_GetDate", envelope);
					String strResult = String.valueOf(envelope.getResponse());
					System.out.println(strResult + "总条数");
					if ((strResult == null)	|| ("anyType{}".equalsIgnoreCase(strResult) == true)) {
						return;
					}
					JSONObject jsonresult = new JSONObject(strResult);
					JSONArray array = jsonresult.getJSONArray("root");

					if (array.length() > 0) {
						JSONObject item = array.getJSONObject(0);
						// Only a recognised count key sets countall and posts WHAT_DID_REFRESH.
						// That recomputes pageCount and loads page pageIndex. Without such a key
						// nothing is posted.
						if (item.has("ROWCOUNT")) {
							countall = Integer.parseInt(
									Base64.decode(item.getString("ROWCOUNT")));
							myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
						} else if (item.has("RCOUNT")) {
							countall = Integer.parseInt(
									Base64.decode(item.getString("RCOUNT")));
							myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
						} else if (item.has("COUNT(*)")) {
							countall = Integer.parseInt(
									Base64.decode(item.getString("COUNT(*)")));
							myHandler.sendEmptyMessage(WHAT_DID_REFRESH);
						}
					}
			} catch (Exception e) {
					myHandler.sendEmptyMessage(99);

					System.out.println("失败！");
					System.out.println(e);
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * The gesture callbacks consume nothing and all return false, so touches pass on to the list
	 * unchanged.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("maintab", "maintab_MainActivity------onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("maintab", "maintab_MainActivity------onResume");
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/***************************************************************
	 * 下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		// The person table ignores pull-down, because its rows come from the in-memory slice kept
		// in diaryList_subPerson.
		if (!TableName.equals("XBDX_GGZY_BGDH"))
		{
		// The pull-down state is ended at once, before any data arrives, so the loading dialog is
		// the only progress shown.
		mPullDownView.RefreshComplete();
		// The summary counts are cleared and reloaded. Their titles stay until new ones arrive,
		// because showSummary skips empty titles.
		if ("1".equals(cllx)) {
			count_xxfw="";
			count_ggtz="";
			getDBList();
		}
		// Paging is reset and both lists are cleared before the new fetch. Otherwise the first
		// page would be appended below the old rows.
		countall = 0;
		pageIndex = 1;
		pageCount = 1;
		diaryList_txl.clear();
		bg_diaryList_txl.clear();
		ba.notifyDataSetChanged();
		getDiaryList();
         }
	}

	/***************************************************************
	 * 上拉加载更多事件
	 */
	@Override
	public void onMore() {
		// The adapter is notified before pageIndex changes, so the list is redrawn from the
		// current rows first.
		ba.notifyDataSetChanged();
		if (!TableName.equals("XBDX_GGZY_BGDH"))
		{
		mPullDownView.notifyDidMore();
		// In the summary layout every pull-up also posts TOASTSHOW to reload the summary. The
		// handler reads only msg.what, so the page number in obj is not used.
		if ("1".equals(cllx)) {
			count_xxfw="";
			count_ggtz="";
			Message msg = myHandler.obtainMessage(TOASTSHOW);
			msg.obj = pageIndex;
			msg.sendToTarget();
		}
		// Goes to the next page, then the handler fetches it. For example the first pull-up after
		// load asks for page 2, rows 21 to 40 with PAGESIZE 20, and the handler appends them.
		pageIndex++;

			Message msg = myHandler.obtainMessage(WHAT_DID_REFRESH);
			msg.obj = pageIndex;
			msg.sendToTarget();
		}
		else
		{
			// Takes the next slice of ten, from coutnum*10 up to coutnum*10+9. For example coutnum
			// 1 on a 14-person list stages indexes 10 to 13. Past the end nothing is staged, but
			// WHAT_DID_LOAD_DATA is still posted.
			coutnum++;
			bg_diaryList_txl.clear();
			System.out.println(coutnum+"  "+coutnum*10+"  "+(coutnum*10+10));
			for (int i = coutnum*10; i <coutnum*10+10; i++) {
				if (diaryList_subPerson.size() > i) {
					bg_diaryList_txl.add(diaryList_subPerson.get(i));
					System.out.println("-----------"+diaryList_subPerson.get(i)[2]+"   "+ diaryList_subPerson.get(i)[1]);
				}
			}

			myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);

		}
		// The footer is hidden after every pull-up; the WHAT_DID_LOAD_DATA case shows it again
		// once rows are appended.
		mPullDownView.setHideFooter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts the list position down by one to index diaryList_txl.
		OpenActivity(position - 1);

	}

	/**
	 * Writes the stored summary into the cllx "1" layout. Each notice and its count are only
	 * replaced when the title is non-empty, while mzhy is always written, even when it is empty.
	 */
	public void showSummary()
	{
		TextView txtxxfw = findViewById(R.id.txtxxfw);
		TextView txtggtz= findViewById(R.id.txtggtz);
		TextView txtmzhy= findViewById(R.id.main_mzhy);
		TextView txtxxfw_c= findViewById(R.id.txtxxfw_c);
		TextView txtggtz_c= findViewById(R.id.txtggtz_c);
		if(!"".equals(xxfw)) {
			txtxxfw.setText(xxfw);
			txtxxfw_c.setText(String.valueOf(count_xxfw));
		}
		if(!"".equals(ggtz)){
			txtggtz.setText(ggtz);
			txtggtz_c.setText(String.valueOf(count_ggtz));
		}
		txtmzhy.setText(mzhy);


	}
}
