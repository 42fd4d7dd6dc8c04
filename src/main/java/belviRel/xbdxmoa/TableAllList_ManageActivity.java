/*
 * Shows a paged list of records fetched from a SOAP web service, chosen by the TableName, dbfl and
 * cllx intent extras, and opens a detail screen for the tapped row. Worker threads call
 * Move_GetDate, decode each Base64 JSON field into a String[] row, and stage rows in
 * bg_diaryList_txl. They then post to myHandler, which copies the staged rows into diaryList_txl
 * on the main thread and refreshes MyAdapter. PullDownView drives reloads through onRefresh and
 * onMore. The XBDX_GGZY_BGDH table takes a separate path: getRelativeGroup loads and orders a
 * two-level group list once, and onMore pages through it locally ten rows at a time.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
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
import belviRel.util.PullDownView;

/**
 * Acts as its own pull-down listener, gesture listener and list click listener, so all list events
 * come back to the methods below.
 */
public class TableAllList_ManageActivity extends Activity implements
		PullDownView.OnPullDownListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener {
	/**
	 * Message codes for myHandler; workers also send the bare codes 98 (no data) and 99
	 * (exception), which the handler handles as literals.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int COUNTLIST = 3;
	private static final int TOASTSHOW = 4;
	private static final int NONEWS = 5;
	private static final int UPDATE_SUCCESS = 6;
	private static final int UPDATE_FAIL = 7;
	private static final int NO_DATA = 8;
	/**
	 * Rows asked of the server per page (the myhs field), and the divisor used to work out
	 * pageCount.
	 */
	private static int PAGESIZE = 20;
	private PullDownView mPullDownView;
	private ListView mListView;
	ListView lvDiary;
	ProgressDialog pd;
	TextView showp;
	/**
	 * Rows the adapter shows; changed only on the main thread, in the handler or in onRefresh's
	 * runOnUiThread block.
	 */
	ArrayList<String[]> diaryList_txl = new ArrayList<String[]>();
	/**
	 * Staging list filled by worker threads; its contents are appended to diaryList_txl when
	 * WHAT_DID_LOAD_DATA arrives.
	 */
	ArrayList<String[]> bg_diaryList_txl = new ArrayList<String[]>();
	ArrayList<String[]> diaryList_relativeGroup = new ArrayList<String[]>();
	ArrayList<String[]> diaryList_subPerson = new ArrayList<String[]>();
	ArrayList<String[]> diaryList_SelectPerson = new ArrayList<String[]>();
	/**
	 * For XBDX_GGZY_BGDH, first holds every fetched group row, then, once ordered, only the child
	 * rows that onMore pages through.
	 */
	ArrayList<String[]> exchange = new ArrayList<String[]>();
	/**
	 * Ordered child rows gathered per top-level group in getRelativeGroup before they are copied
	 * back into exchange.
	 */
	ArrayList<String[]> tol = new ArrayList<String[]>();
	String[] strRelativeGroup;
	String[] strRelativeUser;
	String[] strSubPerson;
	String uno = null;
	String dbfl = "all";
	String cllx = "0";
	String ANYC = "";
	String NBBM = "";
	String WJBT = "";
	String BMMC = "";
	String YHMC = "";
	String TableName = "all";
	private boolean again = true;
	private MyAdapter ba = null;
	private Context context = TableAllList_ManageActivity.this;

	private int countall = 0;
	/**
	 * One-based page number sent as dqys; onMore increases it and onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	private int pageIndex1 = 1;
	int pageCount = 1;
	/**
	 * Number of ten-row local pages already shown for XBDX_GGZY_BGDH; the first ten rows come from
	 * getRelativeGroup, so onMore starts at 1.
	 */
	int coutnum = 0;
	/**
	 * Runs on the main thread, so every view and adapter update requested by the worker threads
	 * passes through here.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// The staged rows are appended rather than replacing the list, so each later page
				// adds to the rows already on screen.
				diaryList_txl.addAll(bg_diaryList_txl);
				ba.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				// 移去ProgressDialog
				pd.dismiss();
				break;

			case WHAT_DID_REFRESH:
				if (TableName.equals("XBDX_GGZY_BGDH")) {

				} else {
					// Rounds up to whole pages, e.g. countall 45 gives 45 % 20 = 5, so pageCount =
					// 45 / 20 + 1 = 3; countall 40 gives exactly 2.
					if (countall % PAGESIZE == 0) {
						pageCount = countall / PAGESIZE;
					} else {
						pageCount = countall / PAGESIZE + 1;
					}
					getDiaryList();
				}

				break;

			// 集合中没有数据
			case 98:
				// Each end state dismisses the dialog that onCreate shows before the first load.
				pd.dismiss();
				Toast.makeText(TableAllList_ManageActivity.this.context,
						"没有数据！", Toast.LENGTH_SHORT).show();
				break;
			case 99:
				pd.dismiss();
				Toast.makeText(
						TableAllList_ManageActivity.this.context,
						"出现了异常,请稍候再试或联系管理员！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Continues only when LoginServices.GetNBBM() is non-empty, non-null and not that fixed
		// value; putting the literal first in equals keeps a null from throwing before the null
		// check runs.
		if ((!"".equals(LoginServices.GetNBBM())) && (LoginServices.GetNBBM() != null)
				&& (!"00000-000-0000-0000-000".equals(LoginServices.GetNBBM()))) {

			Intent intent = this.getIntent();
			uno = intent.getStringExtra("uno");
			// Each extra, when present, overrides its field default: dbfl "all", cllx "0",
			// TableName "all"; uno is read without a default and may be null.
			if (intent.hasExtra("dbfl")) {
				dbfl = intent.getStringExtra("dbfl");
			}
			if (intent.hasExtra("cllx")) {
				cllx = intent.getStringExtra("cllx");
			}
			if (intent.hasExtra("TableName")) {
				TableName = intent.getStringExtra("TableName");
			}
			Log.i("TableName", "TableName1------------" + TableName);
			// With cllx "1", the daibanshiyi layout is used and no title or back button is set up;
			// every other value gets general_list with a title from setTitle.
			if ("1".equals(cllx)) {// 代办事宜
				setContentView(R.layout.daibanshiyi);

			} else {
				setContentView(R.layout.general_list);
				setTitle();
				// 返回
				LinearLayout img = findViewById(R.id.one);

				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
				ImageView imgRefresh = findViewById(R.id.imgRefresh);
				imgRefresh.setVisibility(View.GONE);
			}
			// Indeterminate and cancelable; it stays up until the handler receives a load, no-data
			// or error message.
			pd = ProgressDialog
					.show(TableAllList_ManageActivity.this,
							"请稍候",
							"正在连接服务器...", true, true);
			gestureDetector = new GestureDetector(this);
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			ba = new MyAdapter(context);
			mPullDownView = findViewById(R.id.news_list);
			mPullDownView.setOnPullDownListener(this);
			mListView = mPullDownView.getListView();
			mListView.setDivider(null);
			mListView.setOnItemClickListener(this);
			mListView.setAdapter(ba);
			mPullDownView.notifyDidMore();
			mPullDownView.enableAutoFetchMore(true, 1);
			// The adapter and listeners are attached first, so a load that finishes quickly
			// already has a list to fill.
			if (TableName.equals("XBDX_GGZY_BGDH")) {
				getRelativeGroup();
			} else {
				getDiaryList();
			}
		} else {
			// Without a usable login value, the login screen opens and this activity finishes, so
			// none of the list setup runs.
			Intent intent = new Intent(TableAllList_ManageActivity.this,
					LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 设置标题
	 */
	private void setTitle() {
		TextView txtTitle = findViewById(R.id.dispTitle);
		// The title is chosen by dbfl only when TableName is "all"; otherwise it comes from
		// TableName alone, and an unmatched table name leaves the layout's title text as it is.
		if (TableName.equalsIgnoreCase("all")) {
			if (this.dbfl.equalsIgnoreCase("01")) {
				txtTitle.setText("待办待阅");
			} else if (this.dbfl.equalsIgnoreCase("02")) {
				txtTitle.setText("已办已阅");
			} else if (this.dbfl.equalsIgnoreCase("03")) {
				txtTitle.setText("待阅事宜");
			} else if (this.dbfl.equalsIgnoreCase("04")) {
				txtTitle.setText("待处理事宜");
			} else if (this.dbfl.equalsIgnoreCase("05")) {
				txtTitle.setText("我的收藏");
			} else if (this.dbfl.equalsIgnoreCase("06")) {
				txtTitle.setText("外出报备");
			} else {
				txtTitle.setText("尚未开通");
			}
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
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_LDYY")) {
			txtTitle.setText("领导预约");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_ZBGL")) {
			txtTitle.setText("值班管理");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_QJSP")) {
			txtTitle.setText("外出汇报");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XXBS")) {
			txtTitle.setText("信息报送");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_LDRC")) {
			txtTitle.setText("领导日程");
		} else if (TableName.equalsIgnoreCase("XBDX_GGZY_BGDH")) {
			txtTitle.setText("单位电话");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XMLX")) {
			txtTitle.setText("工程立项");
		} else if (TableName.equalsIgnoreCase("XBDX_ZHBG_XMCG")) {
			txtTitle.setText("设备采购");
		}

	}

	/**
	 * 跳转
	 * 
	 * @param position
	 */
	private void OpenActivity(int position) {
		// Group rows keep their key at index 0, which is passed as fznm to the next screen.
		if (TableName.equals("XBDX_GGZY_BGDH")) {
			NBBM = diaryList_txl.get(position)[0];
			Intent i = new Intent(TableAllList_ManageActivity.this,
					TodoList_ManageActivity.class);
			i.putExtra("fznm", NBBM);
			i.putExtra("TableName", TableName);
			startActivity(i);
		} else {
			// The indices follow the row layout built in getDiaryList: [4] key, [1] title, [5]
			// table name or BMMC, [9] user name.
			NBBM = diaryList_txl.get(position)[4];
			WJBT = diaryList_txl.get(position)[1];
			BMMC = diaryList_txl.get(position)[5];
			YHMC = diaryList_txl.get(position)[9];
			// ANYC is "0000" only when index 7 reads 办结 (case-insensitive comparison); otherwise
			// it is empty.
			if (diaryList_txl.get(position)[7].equalsIgnoreCase("办结")) {
				ANYC = "0000";
			} else {
				ANYC = "";
			}
			// 单击操作
			Intent i = new Intent(TableAllList_ManageActivity.this,
					ZYDH_FrameActivity.class);
			i.putExtra("WJBT", WJBT);
			i.putExtra("ANYC", ANYC);
			i.putExtra("uno", uno);
			i.putExtra("dbfl", dbfl);
			i.putExtra("DXNM", "关联");
			i.putExtra("NBBM", NBBM);
			i.putExtra("BMMC", BMMC);
			startActivity(i);
		}

	}

	public void getDiaryList() {
		// Cleared on the calling thread before the worker starts, so the staging list holds only
		// this request's rows.
		bg_diaryList_txl.clear();
		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					Log.i("ew", "ew------------" + cllx);
					// GRBG_GRBG_GRSC uses Code 0209 and sends only paging values; XBDX_ZHBG_LDRC
					// adds an OrderBy of "aprq desc"; other tables use Code 0205 with TableName
					// and paging. Every JSON value is Base64-encoded.
					if (TableName.equals("GRBG_GRBG_GRSC")) {
						request.addProperty("Code", "0209");
						request.addProperty("Info", "{\"root\":[{\"dqys\":\""
								+ Base64.encode(String.valueOf(pageIndex))
								+ "\",\"myhs\":\""
								+ Base64.encode(String.valueOf(PAGESIZE))
								+ "\"}]}");
					} else if (TableName.equals("XBDX_ZHBG_LDRC")) {
						request.addProperty("Code", "0205");
						request.addProperty("Info", "{\"root\":[{\"TableName\":\""
								+ Base64.encode(TableName)
								+ "\",\"dqys\":\""
								+ Base64.encode(String.valueOf(pageIndex))
								+ "\",\"myhs\":\""
								+ Base64.encode(String.valueOf(PAGESIZE))
								+ "\",\"OrderBy\":\""
								+ Base64.encode("aprq desc")
								+ "\"}]}");
					} else {
						request.addProperty("Code", "0205");
						request.addProperty("Info", "{\"root\":[{\"TableName\":\""
								+ Base64.encode(TableName)
								+ "\",\"dqys\":\""
								+ Base64.encode(String.valueOf(pageIndex))
								+ "\",\"myhs\":\""
								+ Base64.encode(String.valueOf(PAGESIZE))
								+ "\"}]}");
					}
					// Session and user fields sent with every request, taken from LoginActivity
					// statics and LoginServices.
					request.addProperty("SNum", LoginActivity.SNum);
					request.addProperty("ipdz", LoginActivity.IP);
					request.addProperty("yhnm", LoginServices.GetNBBM());
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);
					envelope.setOutputSoapObject(request);
					envelope.bodyOut = request;
					// ksoap2 flag for a .NET (asmx) service style of request.
					envelope.dotNet = true;
					envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
					Log.i("EEEEEEEEEE", "EEEEEE------------" + request);
					HttpTransportSE httpTranstation = new HttpTransportSE(
							"http://oa.school.example/WebServer/Service/DBHelperOra.asmx");

					httpTranstation.call("http://tempuri.org/Move_GetDate",
							envelope);// 调用WS，获得返回值。

					String result = String.valueOf(envelope.getResponse());
					// A null response or the ksoap2 text "anyType{}" counts as no data; the single
					// & evaluates both sides.
					boolean b = (envelope.getResponse() != null) & !("anyType{}".equalsIgnoreCase(result));
					if (b) {

						JSONObject jsonresult = new JSONObject(result);
						JSONArray array = jsonresult.getJSONArray("root");
						Log.i("EEEEEEEEEE", "EEEEEE------返回值！！！！"
								+ result);

						// An empty root array falls through to message 98, so the user sees the
						// no-data toast.
						if (array.length() > 0) {

							for (int i = 0; i < array.length(); i++) {
								String[] sa;

								JSONObject jb = array.getJSONObject(i);
								if (TableName.equals("GRBG_GRBG_GRSC")) {
									// Fills a 10-slot row; index 7 holds BMMS so the adapter's
									// bracket text is filled, and index 9 stays null.
									sa = new String[10];
									int c = 0;
									sa[c++] = "";
									sa[c++] = Base64.decode(jb.getString(
											"WJBT").toString());
									sa[c++] = Base64.decode(jb.getString(
											"DJSJ").toString());

									sa[c++] = Base64.decode(jb.getString(
											"BMMS").toString());

									sa[c++] = Base64.decode(jb.getString(
											"JLNM").toString());

									sa[c++] = Base64.decode(jb.getString(
											"BMMC").toString());

									sa[c++] = "";

									sa[c++] = Base64.decode(jb.getString(
											"BMMS").toString());
									bg_diaryList_txl.add(sa);
								} else if (TableName.equals("XBDX_ZHBG_LDRC")) {
									// Index 2 holds APRQ, the value the sort below uses, and index
									// 7 holds APXM for the bracket text.
									sa = new String[10];
									int c = 0;

									sa[c++] = Base64.decode(jb.getString(
											"S_NBBM").toString());
									sa[c++] = Base64.decode(jb.getString(
											"WJBT").toString());
									sa[c++] = Base64.decode(jb.getString(
											"APRQ").toString());

									sa[c++] = "";
									sa[c++] = Base64.decode(jb.getString(
											"S_NBBM").toString());
									sa[c++] = TableName;

									sa[c++] = "";
									sa[c++] = Base64.decode(jb.getString(
											"APXM").toString());
									sa[c++] = "";

									sa[c++] = Base64.decode(jb.getString(
											"S_YHMC").toString());
									bg_diaryList_txl.add(sa);
								} else {
									// Generic layout: [0] and [4] S_NBBM, [1] WJBT, [2] S_DJSJ,
									// [5] TableName, [7] S_WDBJ, [9] S_YHMC. The adapter and
									// OpenActivity depend on these positions.
									sa = new String[10];
									int c = 0;
									sa[c++] = Base64.decode(jb.getString(
											"S_NBBM").toString());
									sa[c++] = Base64.decode(jb.getString(
											"WJBT").toString());
									sa[c++] = Base64.decode(jb.getString(
											"S_DJSJ").toString());

									sa[c++] = "";
									sa[c++] = Base64.decode(jb.getString(
											"S_NBBM").toString());
									sa[c++] = TableName;

									sa[c++] = "";
									sa[c++] = Base64.decode(jb.getString(
											"S_WDBJ").toString());
									sa[c++] = "";

									sa[c++] = Base64.decode(jb.getString(
											"S_YHMC").toString());

									bg_diaryList_txl.add(sa);
								}

							}

							// 添加的内容需要排序
							if (TableName.equals("XBDX_ZHBG_LDRC")) {
								// Swaps any pair where the earlier date is before the later one,
								// leaving newest first. "/" is replaced by "-" to match the
								// pattern, and a missing field or unparsable value ends up in the
								// outer catch.
								for (int i = 0; i < bg_diaryList_txl.size() - 1; i++) {
									for (int j = i + 1; j < bg_diaryList_txl
											.size(); j++) {

										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd mm:ss");
										try {

											System.out.println(i + "  " + j);
											Date dt1 = sdf
													.parse((bg_diaryList_txl
															.get(i)[2])
															.replaceAll("/", "-"));
											Date dt2 = sdf
													.parse((bg_diaryList_txl
															.get(j)[2])
															.replaceAll("/", "-"));
											if (dt1.before(dt2)) {
												String[] t = bg_diaryList_txl
														.get(i);
												bg_diaryList_txl.set(i,
														bg_diaryList_txl.get(j));
												bg_diaryList_txl.set(j, t);
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}

									}
								}
							}
							// Returns so the no-data message below is not also sent after a
							// successful load.
							myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
							return;
						}
					}

					myHandler.sendEmptyMessage(98);

				} catch (Exception e) {
					// Any failure, including a JSON field that is missing or a failed call, shows
					// the error toast through message 99.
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
	 * 获取单位电话路信息
	 */
	private void getRelativeGroup() {

		// Only diaryList_relativeGroup is cleared here; exchange and tol keep whatever they
		// already hold.
		diaryList_relativeGroup.clear();

		new Thread() {
			public void run() {
				try {
					SoapObject request = new SoapObject(
							"http://tempuri.org/", "Move_GetDate");
					request.addProperty("Code", "0124");
					// Asks Code 0124 for 单位 groups under the current NBBM, which is empty unless a
					// row was opened earlier.
					request.addProperty("Info", "{\"root\":[{\"QZFL\":\""
							+ Base64.encode("单位")
							+ "\",\"JLNM\":\""
							+ Base64.encode(NBBM)
							+ "\",\"dqys\":\""
							+ Base64.encode(String.valueOf(pageIndex))
							+ "\",\"myhs\":\""
							+ Base64.encode(String.valueOf(PAGESIZE))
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
							"http://oa.school.example/WebServer/Service/DBHelperOra.asmx");
					httpTranstation.call("http://tempuri.org/Move_GetDate",
							envelope);// 调用WS，获得返回值。
					String result = String.valueOf(envelope.getResponse());
					Log.i("moa", "moa---------------" + result);
					boolean b = (envelope.getResponse() != null)
							& !("anyType{}".equalsIgnoreCase(result));

					if (b) {

						JSONObject jsonresult = new JSONObject(result);
						JSONArray array = jsonresult.getJSONArray("root");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jb = array.getJSONObject(i);
								int j = 0;

								// A new array for each row is needed because the same reference is
								// stored in two lists; reusing one array would make every entry
								// the last row.
								strRelativeGroup = new String[4];

								strRelativeGroup[j++] = Base64.decode(jb
										.getString("FZNM").toString().trim());
								strRelativeGroup[j++] = Base64.decode(jb
										.getString("FZMC").toString().trim());
								strRelativeGroup[j++] = Base64.decode(jb
										.getString("FZBM").toString().trim());
								strRelativeGroup[j++] = Base64.decode(jb
										.getString("FJNM").toString().trim());

								diaryList_relativeGroup.add(strRelativeGroup);

								exchange.add(strRelativeGroup);
							}
							// Rows whose parent field (index 3) is empty are the top-level groups.
							ArrayList<String[]> st = new ArrayList<String[]>();

							for (int a = 0; a < exchange.size(); a++) {
								if (exchange.get(a)[3].equals("")) {
									st.add(exchange.get(a));
								}

							}

							// Orders top-level groups by the number in index 2, ascending; a
							// non-numeric value throws NumberFormatException and leads to message
							// 99.
							for (int i = 0; i < st.size(); i++) {
								for (int j = i + 1; j < st.size(); j++) {
									int s1 = Integer.parseInt(st.get(i)[2]);
									int s2 = Integer.parseInt(st.get(j)[2]);
									if (s1 > s2) {
										String[] t = st.get(i);
										st.set(i, st.get(j));
										st.set(j, t);

									}
								}
							}
							// For each top-level group in order, collects the rows whose parent
							// field equals its key (index 0) and sorts them by index 2. For
							// example, groups B(1) and A(2), where B has children with 5 and 3,
							// yield B's 3, B's 5, then A's children.
							for (int z = 0; z < st.size(); z++) {
								ArrayList<String[]> sb = new ArrayList<String[]>();
								for (int a = 0; a < exchange.size(); a++) {
									if (exchange.get(a)[3].equals(st.get(z)[0])) {
										sb.add(exchange.get(a));

									}

								}

								for (int b1 = 0; b1 < sb.size() - 1; b1++) {
									for (int b2 = b1 + 1; b2 < sb.size(); b2++) {
										String s = sb.get(b1)[2];
										String s1 = sb.get(b2)[2];
										int n1 = Integer.parseInt(s);
										int n2 = Integer.parseInt(s1);
										if (n1 > n2) {
											String[] t = sb.get(b1);
											sb.set(b1, sb.get(b2));
											sb.set(b2, t);
										}

									}
								}
								tol.addAll(sb);
							}
							// Rebuilds exchange from tol, keeping only rows with a parent, so
							// top-level groups are never listed.
							exchange.clear();
							for (int i = 0; i < tol.size(); i++) {
								if (!tol.get(i)[3].equals("")) {
									exchange.add(tol.get(i));
									System.out.println("-----------"
											+ exchange.get(i)[2] + "   "
											+ exchange.get(i)[1]);
								}
							}
							// Only the first ten child rows are staged now; onMore serves the rest
							// from exchange.
							for (int i = 0; i < 10 && i < exchange.size(); i++) {
								bg_diaryList_txl.add(exchange.get(i));
							}

						}
						// Unlike getDiaryList, an empty root array still sends WHAT_DID_LOAD_DATA
						// and appends nothing, so no toast appears.
						myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);

					} else {
						myHandler.sendEmptyMessage(98);
					}

				} catch (Exception e) {
					myHandler.sendEmptyMessage(99);
					System.out.println("moa---------失败！");
					System.out.println("moa--------------" + e);
					e.printStackTrace();
				}
			}
		}.start();
	}

	private GestureDetector gestureDetector;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as consumed, the event becomes ACTION_CANCEL before
		// it reaches the child views, so the list does not act on it too.
		if (gestureDetector.onTouchEvent(ev)) {
			// 如果捕捉到该手势，将该turchEvent的Action设置成 ACTION_CANCEL
			// 并分派给子控件
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	private static final int SWIPE_MIN_DISTANCE = 350;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;

	/**
	 * These gesture callbacks all return false or do nothing, so the detector reports no gesture
	 * as handled through them.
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
	};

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

	/**
	 * 普通的listAdapter,参数设置为diaryList_txl即可
	 */
	class MyAdapter extends BaseAdapter {
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The int argument is ignored; this constructor behaves exactly like the one above.
		 */
		public MyAdapter(Context context, int aa) {
			this.context = context;
		}

		public void refresh() {
			notifyDataSetChanged();
		}

		public int getCount() {
			return diaryList_txl.size();
		}

		public Object getItem(int position) {
			// Returns the row before the given position, matching the position - 1 offset used in
			// onItemClick.
			return diaryList_txl.get(position - 1);
		}

		public long getItemId(int position) {
			// All rows report id 0, so ids cannot tell rows apart.
			return 0;
		}

		public void more() {

		}

		public View getView(int position, View contentview, ViewGroup parent) {

			if (contentview == null) {
				LayoutInflater inflater = getLayoutInflater();
				contentview = inflater.inflate(R.layout.list_item_2line, null);
			}

			// A position past the end of diaryList_txl shows a toast and returns the view
			// unchanged.
			if (diaryList_txl.size() > position) {
				TextView tvContent = contentview
						.findViewById(R.id.newscontent);
				tvContent.setText(diaryList_txl.get(position)[1]);
				TextView tvHJMC = contentview
						.findViewById(R.id.HJMC);

				// Group rows show only the title; other tables also show index 7 in brackets and a
				// date.
				if (!TableName.equals("XBDX_GGZY_BGDH")) {
					String HJMC = diaryList_txl.get(position)[7];
					tvHJMC.setText("[" + HJMC + "]");
					int color = TableAllList_ManageActivity.this.getResources()
							.getColor(R.color.text);
					tvHJMC.setTextColor(color);

					TextView tvDJSJ = contentview
							.findViewById(R.id.DJSJ);
					String DJSJ = diaryList_txl.get(position)[2];
					// Keeps the text before the first space in index 2; the value must contain a
					// space, or substring throws.
					DJSJ = DJSJ.substring(0, DJSJ.indexOf(" "));
					tvDJSJ.setText(DJSJ);
				}
			} else {
				Toast.makeText(context, "操作过于频繁！", Toast.LENGTH_SHORT).show();
			}

			return contentview;
		}
	}

	@Override
	public void onRefresh() {
		// 召唤其他线程，(比如获取网络数据)
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The two-second pause runs on a worker thread so the pull animation can show
					// before the reload starts.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Called from the worker thread, before the reload is posted to the UI thread.
				mPullDownView.RefreshComplete();
				if (TableName.equals("XBDX_GGZY_BGDH")) {

				} else {
					// Resets the page state and both lists on the main thread, then loads page 1
					// again; XBDX_GGZY_BGDH skips this, so its list is not reloaded.
					runOnUiThread(new Runnable() {
						public void run() {
							// 清空list全部数据
							countall = 0;
							pageIndex = 1;
							pageCount = 1;
							diaryList_txl.clear();
							bg_diaryList_txl.clear();
							ba.notifyDataSetChanged();
							getDiaryList();
						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onMore() {
		// 召唤其他线程，(比如获取网络数据)
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (TableName.equals("XBDX_GGZY_BGDH")) {
					// Serves the next ten rows of exchange, e.g. coutnum 2 copies indices 20 to 29
					// and stops early at the end of the list. An empty batch still sends
					// WHAT_DID_LOAD_DATA.
					coutnum = coutnum + 1;

					bg_diaryList_txl.clear();
					System.out.println(coutnum + "  " + coutnum * 10 + "  "
							+ (coutnum * 10 + 10));
					for (int i = coutnum * 10; i < coutnum * 10 + 10; i++) {
						if (exchange.size() > i) {
							bg_diaryList_txl.add(exchange.get(i));
							System.out.println("-----------"
									+ exchange.get(i)[2] + "   "
									+ exchange.get(i)[1]);
						} else {
							break;
						}

					}
					myHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
					return;
				} else {
					// The increase happens before the handler runs getDiaryList, which reads the
					// field, so the next request asks for the following page.
					pageIndex += 1;
					mPullDownView.notifyDidMore();
					Message msg = myHandler.obtainMessage(WHAT_DID_REFRESH);// 召唤别的方法。
					// The handler does not read msg.obj; getDiaryList uses the pageIndex field
					// instead.
					msg.obj = pageIndex;
					msg.sendToTarget();// Sends this message to the Handler
					// specified in the Message's target
					// attribute
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the clicked position before indexing diaryList_txl, the same offset
		// getItem uses.
		OpenActivity(position - 1);
	}
}
