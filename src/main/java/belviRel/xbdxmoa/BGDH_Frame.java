/*
 * Shows a titled frame whose single tab page is ZiLiaoShangBao_InfoActivity, with the NBBM and
 * BMMC extras passed on unchanged. The R.id.one view closes the screen.
 */
package belviRel.xbdxmoa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import belviRel.services.LoginServices;

/**
 * 单位电话：一个人的联系方式（ZiLiaoShangBao_InfoActivity，extra NBBM为其YHNM），带标题栏，不分页。
 */
public class BGDH_Frame extends TabPageActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns at once when not logged in, since the screen is already finishing; no layout or
		// page is set up.
		if (!LoginServices.CheckLogin(this)) {
			return;
		}
		setContentView(R.layout.bgdh_frame);
		((TextView) findViewById(R.id.dispTitle)).setText("单位电话");
		findViewById(R.id.one).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = new Intent(this, ZiLiaoShangBao_InfoActivity.class);
		intent.putExtra("NBBM", getIntent().getStringExtra("NBBM"));
		intent.putExtra("BMMC", getIntent().getStringExtra("BMMC"));
		addTabPage(new TabPage("BgdhActivity", intent));
		initTabPage();
	}
}
