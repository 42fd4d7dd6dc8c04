/*
 * Runs one record's form through a chain of worker threads. 0201 fetches the fields, the UI is
 * filled, 0105 marks the record read, 0111 fetches its state, and initButton shows the deal or the
 * submit button from that state. Each step starts the next from the UI thread, through cwjHandler
 * or myHandler, so the order is fixed. Dealing and submitting open other screens for results, with
 * layout ids as request codes, and each finished step reloads the form through IniDoc.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;
import belviRel.util.publicClassAsService;

/**
 * 类名：GW_InfoActivity
 * 功能描述：公文类模块的通用表单：标题为记录的WJBT，0201返回的其余字段各占一行；
 * 已读标记、按钮状态、处理与提交的流程与其他表单相同。
 */
public class GW_InfoActivity extends Activity {
	Button BtnOperation;   //处理按钮
	Button BtnOperation_submit;  //提交按钮
	String NBBM = "";
	/**
	 * Set only by getStatus, and unchanged when 0111 fails. The empty start value hides both
	 * buttons.
	 */
	String ANYC = "";
	String BMMC = "";
	String DXNM = "";
	ProgressDialog pd;
	JSONObject details;
	private boolean isDealOver = false;//处理结束后进入提交
	/**
	 * Created on the UI thread, so mUpdateResults posted from the worker runs there.
	 */
	final Handler cwjHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
			setReadMark();
		}
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //状态已获取，初始化按钮
				initButton();
				break;
			case 2: //已读标记完成，获取状态
				getStatus();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginServices.CheckLogin(this)) {
			setContentView(R.layout.gw_info);
			BtnOperation = findViewById(R.id.BtnOperation);
			BtnOperation_submit = findViewById(R.id.BtnOperation_submit);
			pd = ProgressDialog.show(this, "请稍候", "正在连接服务器...", true, true);
			IniDoc();
		}
	}

	private void IniDoc() {
		Intent intent = getIntent();
		NBBM = intent.getStringExtra("NBBM");
		DXNM = intent.getStringExtra("DXNM");
		BMMC = intent.getStringExtra("BMMC");
		// pd is dismissed as soon as the worker starts; initButton dismisses it again at the end
		// of the chain.
		GetBDetailAction();
		pd.dismiss();
	}

	private void GetBDetailAction() {
		new Thread() {
			public void run() {
				try {
					JSONArray rows = MoaService.call("Move_GetDate", "0201", "TableName", BMMC, "jlnm", NBBM);
					// With no row nothing is posted, so the read mark, status and button setup
					// never follow.
					if (rows.length() > 0) {
						details = rows.getJSONObject(0);
						cwjHandler.post(mUpdateResults);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void updateUI() {
		LinearLayout fields = findViewById(R.id.fields);
		// Cleared first, because IniDoc runs again after each deal or submit and would otherwise
		// add every row twice.
		fields.removeAllViews();
		Iterator<String> keys = details.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Every value, WJBT included, is Base64-decoded. WJBT becomes the title, and the other
			// fields are listed as key：value in the JSON object's iteration order.
			String value = Base64.decode(details.optString(key));
			if (key.equals("WJBT")) {
				((TextView) findViewById(R.id.TxtTitle)).setText(value);
			} else {
				TextView row = new TextView(this);
				row.setPadding(0, 4, 0, 4);
				row.setText(key + "：" + value);
				fields.addView(row);
			}
		}
	}

	private void setReadMark() {
		new Thread() {
			public void run() {
				try {
					MoaService.update("0105", "TableName", BMMC, "jlnm", NBBM);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when the read mark fails, so the status is fetched anyway.
				myHandler.sendEmptyMessage(2);
			}
		}.start();
	}

	private void getStatus() {
		new Thread() {
			public void run() {
				try {
					JSONArray rows = MoaService.call("Move_GetDate", "0111", "TableName", BMMC, "jlnm", NBBM, "wdms", "2");
					if (rows.length() > 0) {
						JSONObject jsonData = rows.getJSONObject(0);
						//判断各个状态值，给定相应的ANYC值
						if (Base64.decode(jsonData.getString("CLA")).equals("0")
								|| Base64.decode(jsonData.getString("CLB")).equals("0"))
							ANYC = "0011";
						else if (Base64.decode(jsonData.getString("TJ")).equals("0"))
							ANYC = "1100";
						else
							ANYC = "0000";
					} else
						ANYC = "0000";
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The buttons are set up even after a failure, using whatever ANYC holds.
				myHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case R.layout.doc_deal:
			if (resultCode == 20) {
				// Makes the next "1100" status open Submit_One_Activity by itself, without another
				// tap.
				isDealOver = true;
				showToast("处理成功！");
				IniDoc();//刷新界面
			} else if (resultCode == 21) {
				showToast("处理失败，请稍候再试或联系管理员！");
			}
			break;
		case R.layout.submit_one:
			if (resultCode == 20) {
				Log.i("moa", "-----------submitone:" + publicClassAsService.strChoicedStateNbbm);
				Intent intent = new Intent();
				// The chosen step comes from the shared static field; the result intent's data is
				// not read.
				intent.putExtra("HJNM", publicClassAsService.strChoicedStateNbbm);//传送当前状态的NBBM
				intent.putExtra("BMMC", BMMC);//传送表名称
				intent.putExtra("NBBM", NBBM);//传送当前线程的NBBM
				intent.setClass(this, Submit_Two_Activity.class);
				startActivityForResult(intent, R.layout.submit_two);
			}
			break;
		case R.layout.submit_two:
			if (resultCode == 20) {
				showToast("操作成功！");
			} else if (resultCode == 21) {
				showToast("提交失败！");
			}
			// Reset after any Submit_Two_Activity result, cancel included, so reloading never
			// reopens the submit steps by itself.
			isDealOver = false;
			IniDoc();//刷新界面
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据ANYC初始化操作按钮：0011只显示处理，1100只显示提交（处理刚结束时直接进入提交），其余隐藏
	 */
	protected void initButton() {
		RelativeLayout rlayout = findViewById(R.id.layout_topmen);
		if (ANYC.equalsIgnoreCase("0011")) {
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.VISIBLE);
			BtnOperation_submit.setVisibility(View.GONE);
			BtnOperation.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("NBBM", NBBM);
					intent.putExtra("BMMC", BMMC);
					intent.setClass(GW_InfoActivity.this, DocDealActivity.class);
					startActivityForResult(intent, R.layout.doc_deal);
				}
			});
		} else if (ANYC.equalsIgnoreCase("1100")) {
			rlayout.setVisibility(View.VISIBLE);
			BtnOperation.setVisibility(View.GONE);
			BtnOperation_submit.setVisibility(View.VISIBLE);
			BtnOperation_submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openSubmitOne();
				}
			});
			if (isDealOver) {
				openSubmitOne();
			}
		} else {
			rlayout.setVisibility(View.GONE);
		}
		if (pd != null)
			pd.dismiss();
	}

	private void openSubmitOne() {
		Intent intent = new Intent();
		intent.putExtra("NBBM", NBBM);
		intent.putExtra("BMMC", BMMC);
		intent.putExtra("DXNM", DXNM);
		intent.setClass(this, Submit_One_Activity.class);
		startActivityForResult(intent, R.layout.submit_one);
	}

	void showToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
