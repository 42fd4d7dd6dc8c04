/*
 * onCreate loads the attachment list on a worker thread and hands it to myHandler, which fills the
 * list. A click downloads one attachment on another worker, writes it into the files directory and
 * records it in file. The handler then opens it through AttachmentProvider's content URI. Every
 * worker result reaches the UI as a message: 0 when the list is ready, 1 when the file is written,
 * 99 on any failure.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 附件页：列出记录的附件（0203）；点击一个附件取回其内容（0204），存入本应用的文件目录，
 * 再交给能打开它的程序查看。
 */
public class AttachmentActivity extends Activity {
	String NBBM = "";
	String BMMC = "";
	/**
	 * Filled only by the load worker, and given to the adapter only on message 0, after every row
	 * is in.
	 */
	ArrayList<HashMap<String, String>> attachments = new ArrayList<HashMap<String, String>>();
	TextView txtEmpty;
	ProgressDialog pd;
	/**
	 * Set by the download worker before it sends message 1, and read afterwards by openAttachment
	 * on the UI thread.
	 */
	File file;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// pd is null when the list load finishes, since it is only shown for downloads.
			if (pd != null)
				pd.dismiss();
			switch (msg.what) {
			case 0:
				ListView list = findViewById(R.id.list);
				list.setAdapter(new SimpleAdapter(AttachmentActivity.this, attachments,
						android.R.layout.simple_list_item_2, new String[] { "FJMC", "FJDX" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
				list.setEmptyView(txtEmpty);
				txtEmpty.setText("本文件没有附件。");
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						getAttachment(attachments.get(position).get("FJNM"));
					}
				});
				break;
			case 1:
				openAttachment();
				break;
			case 99:
				Toast.makeText(AttachmentActivity.this, "出现了异常,请稍候再试或联系管理员！", Toast.LENGTH_SHORT).show();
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
		setContentView(R.layout.attachment);
		txtEmpty = findViewById(R.id.txtEmpty);
		NBBM = getIntent().getStringExtra("NBBM");
		BMMC = getIntent().getStringExtra("BMMC");
		new Thread() {
			public void run() {
				try {
					// Uses BMMC and NBBM from the intent. Every field of each row arrives in
					// Base64 and is decoded before display.
					JSONArray rows = MoaService.call("Move_GetDate", "0203", "TableName", BMMC, "jlnm", NBBM);
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						HashMap<String, String> attachment = new HashMap<String, String>();
						attachment.put("FJNM", Base64.decode(row.getString("FJNM")));
						attachment.put("FJMC", Base64.decode(row.getString("FJMC")));
						attachment.put("FJDX", Base64.decode(row.getString("FJDX")));
						attachments.add(attachment);
					}
					myHandler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	private void getAttachment(final String FJNM) {
		pd = ProgressDialog.show(this, "请稍候", "正在下载附件...", true, true);
		new Thread() {
			public void run() {
				try {
					// An empty answer makes getJSONObject(0) throw, which ends as message 99.
					JSONObject row = MoaService.call("Move_GetDate", "0204", "FJNM", FJNM).getJSONObject(0);
					// Only the last component of the decoded FJMC is kept, so the file always
					// lands directly in the files directory, where AttachmentProvider looks for
					// it.
					file = new File(getFilesDir(), new File(Base64.decode(row.getString("FJMC"))).getName());
					FileOutputStream out = new FileOutputStream(file);
					try {
						// FJNR holds the file content and is decoded into bytes with Android's
						// Base64, unlike the text fields.
						out.write(android.util.Base64.decode(row.getString("FJNR"), android.util.Base64.DEFAULT));
					} finally {
						out.close();
					}
					myHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	private void openAttachment() {
		String name = file.getName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The name is URI-encoded here; AttachmentProvider takes the last component of the path
		// and opens that name in the files directory.
		intent.setDataAndType(Uri.parse("content://" + AttachmentProvider.AUTHORITY + "/" + Uri.encode(name)),
				AttachmentProvider.typeOf(name));
		// Lets the app that receives the intent read this URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可以打开该附件的程序！", Toast.LENGTH_SHORT).show();
		}
	}
}
