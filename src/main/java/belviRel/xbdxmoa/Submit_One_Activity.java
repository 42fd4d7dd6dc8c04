/*
 * Lists the steps a record can move to next and returns the one chosen. onCreate reads NBBM and
 * BMMC and asks for 0112 on a worker thread, which fills two parallel lists and then posts 0 or
 * 99. myHandler, on the main thread, either shows the step names or toasts and closes. A tap
 * stores the matching HJNM in publicClassAsService.strChoicedStateNbbm before setResult(20),
 * because no result Intent is given.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.util.ArrayList;

import org.json.JSONArray;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;
import belviRel.util.publicClassAsService;

/**
 * 提交第一步：列出记录可以转到的下一环节（0112）；选中的环节内码记入
 * publicClassAsService.strChoicedStateNbbm，返回结果码20。
 */
public class Submit_One_Activity extends Activity {
	String NBBM = "";
	String BMMC = "";
	/**
	 * stateNbbm and stateNames are appended together in each loop pass, so one index names and
	 * identifies the same step. A failure between the two adds ends in message 99, which never
	 * shows the list.
	 */
	ArrayList<String> stateNbbm = new ArrayList<String>();
	ArrayList<String> stateNames = new ArrayList<String>();

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0 && stateNames.size() > 0) {
				ListView list = findViewById(R.id.list);
				list.setAdapter(new ArrayAdapter<String>(Submit_One_Activity.this,
						android.R.layout.simple_list_item_1, stateNames));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						publicClassAsService.strChoicedStateNbbm = stateNbbm.get(position);
						setResult(20);
						finish();
					}
				});
			} else {
				// An empty 0112 answer (message 0 with no names) and a failure (99) both toast and
				// finish without setting a result.
				Toast.makeText(Submit_One_Activity.this, msg.what == 0 ? "没有可以提交的环节！"
						: "出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
				finish();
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
		setContentView(R.layout.submit_one);
		NBBM = getIntent().getStringExtra("NBBM");
		BMMC = getIntent().getStringExtra("BMMC");
		new Thread() {
			public void run() {
				try {
					JSONArray rows = MoaService.call("Move_GetDate", "0112", "TableName", BMMC, "jlnm", NBBM);
					for (int i = 0; i < rows.length(); i++) {
						stateNbbm.add(Base64.decode(rows.getJSONObject(i).getString("HJNM")));
						stateNames.add(Base64.decode(rows.getJSONObject(i).getString("HJMC")));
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
