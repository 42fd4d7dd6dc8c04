/*
 * Loads one record's handling history on a worker thread and shows it as a two-line list. The
 * thread fills records from the 0202 answer, then posts 0, or 99 on any exception, to myHandler.
 * myHandler runs on the main thread and is the only code that touches views. The adapter is
 * attached only after every row is in.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 流程记录：按时间先后列出记录（extra jlnm）的办理过程（0202）。
 */
public class ProgressRecords extends Activity {
	String jlnm = "";
	ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
	TextView txtEmpty;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ListView list = findViewById(R.id.list);
				list.setAdapter(new SimpleAdapter(ProgressRecords.this, records,
						android.R.layout.simple_list_item_2, new String[] { "title", "text" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
				list.setEmptyView(txtEmpty);
				txtEmpty.setText("没有流程记录。");
				break;
			// Case 99 only changes the message text and sets no adapter, so rows decoded before
			// the failure are never shown.
			case 99:
				txtEmpty.setText("出现了异常,请稍候再试或联系管理员！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When not logged in, onCreate returns before any layout or request; LoginTest expects
		// such a screen to be finishing, with LoginActivity started.
		if (!LoginServices.CheckLogin(this)) {
			return;
		}
		setContentView(R.layout.list_screen);
		((TextView) findViewById(R.id.dispTitle)).setText("流程记录");
		findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		txtEmpty = findViewById(R.id.txtEmpty);
		jlnm = getIntent().getStringExtra("jlnm");
		new Thread() {
			public void run() {
				try {
					JSONArray rows = MoaService.call("Move_GetDate", "0202", "jlnm", jlnm);
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						HashMap<String, String> record = new HashMap<String, String>();
						// The title is the step name and the handler name joined by two spaces,
						// and the text is the opinion and the time; a step A handled by B gives "A
						// B".
						record.put("title", Base64.decode(row.getString("HJMC")) + "  "
								+ Base64.decode(row.getString("YHXM")));
						record.put("text", Base64.decode(row.getString("CLYJ")) + "  "
								+ Base64.decode(row.getString("CLSJ")));
						records.add(record);
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}
}
