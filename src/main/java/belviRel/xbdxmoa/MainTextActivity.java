/*
 * Takes the title straight from the WJBT extra and fetches the body with one 0201 call on a worker
 * thread. myHandler shows the body on message 0, or an error text on 99. WJNR keeps its empty
 * default when the answer has no row or no WJNR field.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import it.sauronsoftware.base64.Base64;

import org.json.JSONArray;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 正文页：显示文件标题和0201取得的正文（WJNR）。NBBM传来时已经是Base64编码。
 */
public class MainTextActivity extends Activity {
	String NBBM = "";
	String BMMC = "";
	String WJNR = "";
	TextView txtWJNR;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// An empty WJNR, whether missing or sent empty, shows the no-text notice.
				txtWJNR.setText(WJNR.length() > 0 ? WJNR : "本文件没有正文。");
				break;
			case 99:
				txtWJNR.setText("出现了异常,请稍候再试或联系管理员！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning here leaves txtWJNR unset, and no fetch starts.
		if (!LoginServices.CheckLogin(this)) {
			return;
		}
		setContentView(R.layout.main_text);
		Intent intent = getIntent();
		NBBM = intent.getStringExtra("NBBM");
		BMMC = intent.getStringExtra("BMMC");
		((TextView) findViewById(R.id.txtWJBT)).setText(intent.getStringExtra("WJBT"));
		txtWJNR = findViewById(R.id.txtWJNR);
		getMainText();
	}

	private void getMainText() {
		new Thread() {
			public void run() {
				try {
					// MoaService encodes every value, so the already encoded NBBM is decoded first.
					JSONArray rows = MoaService.call("Move_GetDate", "0201", "TableName", BMMC, "jlnm",
							Base64.decode(NBBM));
					if (rows.length() > 0 && rows.getJSONObject(0).has("WJNR")) {
						WJNR = Base64.decode(rows.getJSONObject(0).getString("WJNR"));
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
