/*
 * Loads received mails on a worker thread at start, and a click on one shows its body. The send
 * button posts a new mail on another worker. Worker outcomes come back to myHandler as messages: 0
 * when the list is ready, 1 when sent, 2 when refused, 99 on error. mails is filled by the worker
 * and shown only after message 0.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 办公邮件：收到的邮件（0301，新的在前，点击显示内容）和发送邮件（0302）。
 */
public class Emal_Transmit extends Activity {
	/**
	 * Rows asked for in the one request getMails makes.
	 */
	private static int PAGESIZE = 20;
	ArrayList<HashMap<String, String>> mails = new ArrayList<HashMap<String, String>>();
	EditText txtSJR;
	EditText txtYJBT;
	EditText txtYJNR;
	TextView txtMailText;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ListView list = findViewById(R.id.list);
				list.setAdapter(new SimpleAdapter(Emal_Transmit.this, mails, android.R.layout.simple_list_item_2,
						new String[] { "YJBT", "FROM" }, new int[] { android.R.id.text1, android.R.id.text2 }));
				TextView txtEmpty = findViewById(R.id.txtEmpty);
				txtEmpty.setText("没有邮件。");
				list.setEmptyView(txtEmpty);
				break;
			case 1:
				showToast("发送成功！");
				// On success the subject and body are cleared, but the recipient is kept.
				txtYJBT.setText("");
				txtYJNR.setText("");
				break;
			case 2:
				showToast("没有这个收件人！");
				break;
			case 99:
				showToast("出现了异常,请稍候再试或联系管理员！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!LoginServices.CheckLogin(this)) {
			return;
		}
		setContentView(R.layout.emal_transmit);
		((TextView) findViewById(R.id.dispTitle)).setText("办公邮件");
		findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		txtSJR = findViewById(R.id.txtSJR);
		txtYJBT = findViewById(R.id.txtYJBT);
		txtYJNR = findViewById(R.id.txtYJNR);
		txtMailText = findViewById(R.id.txtMailText);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mails directly, since the list has no header rows.
				txtMailText.setText(mails.get(position).get("YJNR"));
			}
		});
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		getMails();
	}

	private void getMails() {
		new Thread() {
			public void run() {
				try {
					// dqys is always "1" here and myhs is PAGESIZE, and getMails runs once, so no
					// later page is requested.
					JSONArray rows = MoaService.call("Move_GetDate", "0301", "dqys", "1", "myhs",
							String.valueOf(PAGESIZE));
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						HashMap<String, String> mail = new HashMap<String, String>();
						mail.put("YJBT", Base64.decode(row.getString("YJBT")));
						// The second line joins FJRXM and FSSJ with two spaces between them.
						mail.put("FROM", Base64.decode(row.getString("FJRXM")) + "  " + Base64.decode(row.getString("FSSJ")));
						mail.put("YJNR", Base64.decode(row.getString("YJNR")));
						mails.add(mail);
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	private void send() {
		// Recipient and subject are trimmed and must be non-empty; the body is sent as typed and
		// may be empty.
		final String SJR = txtSJR.getText().toString().trim();
		final String YJBT = txtYJBT.getText().toString().trim();
		final String YJNR = txtYJNR.getText().toString();
		if (SJR.length() == 0 || YJBT.length() == 0) {
			showToast("请填写收件人和主题！");
			return;
		}
		new Thread() {
			public void run() {
				try {
					// Any Result other than "1" is reported as an unknown recipient, through
					// message 2.
					myHandler.sendEmptyMessage(MoaService.update("0302", "SJR", SJR, "YJBT", YJBT, "YJNR", YJNR) ? 1 : 2);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
