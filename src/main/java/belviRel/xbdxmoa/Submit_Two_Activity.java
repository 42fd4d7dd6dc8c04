/*
 * Lets the user pick one or more handlers for the chosen step and submits the record to them.
 * onCreate loads the candidates (0113, keyed by TableName and HJNM) on a worker thread into the
 * parallel lists userNbbm and userNames. The submit button joins the checked users' ids and sends
 * 0107 on another thread. myHandler, on the main thread, fills the multi-choice list on 0, closes
 * with the result code on 20 or 21, and on 99 only toasts, leaving the screen open.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 提交第二步：列出可以办理所选环节（HJNM）的人员（0113），勾选后提交（0107）。
 * 成功返回结果码20，失败返回21。
 */
public class Submit_Two_Activity extends Activity {
	String HJNM = "";
	String BMMC = "";
	String NBBM = "";
	ArrayList<String> userNbbm = new ArrayList<String>();
	ArrayList<String> userNames = new ArrayList<String>();
	ListView list;
	ProgressDialog pd;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				list.setAdapter(new ArrayAdapter<String>(Submit_Two_Activity.this,
						android.R.layout.simple_list_item_multiple_choice, userNames));
				break;
			case 20:
			case 21:
				// pd is set here, because only the thread that submit starts after creating the
				// dialog posts 20 and 21.
				pd.dismiss();
				setResult(msg.what);
				finish();
				break;
			case 99:
				Toast.makeText(Submit_Two_Activity.this, "出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.submit_two);
		HJNM = getIntent().getStringExtra("HJNM");
		BMMC = getIntent().getStringExtra("BMMC");
		NBBM = getIntent().getStringExtra("NBBM");
		list = findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		new Thread() {
			public void run() {
				try {
					JSONArray rows = MoaService.call("Move_GetDate", "0113", "TableName", BMMC, "HJNM", HJNM);
					for (int i = 0; i < rows.length(); i++) {
						userNbbm.add(Base64.decode(rows.getJSONObject(i).getString("YHNM")));
						userNames.add(Base64.decode(rows.getJSONObject(i).getString("YHXM")));
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	private void submit() {
		StringBuilder chosen = new StringBuilder();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		// Checked positions map to userNbbm by index. For ids A, B and C with rows 0 and 2
		// checked, yhnm becomes "A,C", with commas only between ids.
		for (int i = 0; i < userNbbm.size(); i++) {
			if (checked.get(i)) {
				chosen.append(chosen.length() > 0 ? "," : "").append(userNbbm.get(i));
			}
		}
		if (chosen.length() == 0) {
			Toast.makeText(this, "请选择办理人！", Toast.LENGTH_SHORT).show();
			return;
		}
		final String yhnm = chosen.toString();
		// The dialog is indeterminate and not cancelable, so it stays until 20 or 21 arrives; an
		// exception also yields 21, which is the failure code.
		pd = ProgressDialog.show(this, "请稍候", "正在提交...", true, false);
		new Thread() {
			public void run() {
				try {
					boolean ok = MoaService.update("0107", "TableName", BMMC, "jlnm", NBBM, "HJNM", HJNM, "yhnm", yhnm);
					myHandler.sendEmptyMessage(ok ? 20 : 21);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(21);
				}
			}
		}.start();
	}
}
