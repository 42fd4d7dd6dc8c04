/*
 * The spinner offers the three labels. OK sends the chosen label text and the typed note with BMMC
 * and NBBM on a worker thread, and myHandler turns the outcome into the result code and closes the
 * screen. GW_InfoActivity reads 20 as success and 21 as failure.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 处理：选择处理意见、填写说明后提交（0106）。成功返回结果码20，失败返回21。
 */
public class DocDealActivity extends Activity {
	private static final String[] mStrings = { "同意通过", "返回修改", "否决废弃" };
	String NBBM = "";
	String BMMC = "";
	Spinner s1;
	EditText txtClnr;
	ProgressDialog pd;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			// The message number is used as the result code, so 20 and 21 must stay in step with
			// GW_InfoActivity.onActivityResult.
			setResult(msg.what);
			finish();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!LoginServices.CheckLogin(this)) {
			return;
		}
		setContentView(R.layout.doc_deal);
		NBBM = getIntent().getStringExtra("NBBM");
		BMMC = getIntent().getStringExtra("BMMC");
		s1 = findViewById(R.id.spClyj);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
		txtClnr = findViewById(R.id.txtClnr);
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deal(s1.getSelectedItem().toString(), txtClnr.getText().toString());
			}
		});
	}

	private void deal(final String clyj, final String clnr) {
		// Not cancelable, so the user stays until the result arrives. pd is always set here before
		// the handler dismisses it.
		pd = ProgressDialog.show(this, "请稍候", "正在提交...", true, false);
		new Thread() {
			public void run() {
				try {
					boolean ok = MoaService.update("0106", "TableName", BMMC, "jlnm", NBBM, "clyj", clyj, "clnr", clnr);
					myHandler.sendEmptyMessage(ok ? 20 : 21);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception counts as failure, the same as a Result other than "1".
					myHandler.sendEmptyMessage(21);
				}
			}
		}.start();
	}
}
