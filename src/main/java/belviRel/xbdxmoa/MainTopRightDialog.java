/*
 * Shows one padded TextView saying whether the record is finished, judged only by the ANYC extra:
 * exactly "0000" gives 已办结, and anything else, null included, gives 办理中; tapping the text closes
 * the screen.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 右上角的状态框：按ANYC显示记录的办理状态，点击关闭。
 */
public class MainTopRightDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txtState = new TextView(this);
		txtState.setPadding(40, 40, 40, 40);
		txtState.setText("0000".equals(getIntent().getStringExtra("ANYC")) ? "已办结" : "办理中");
		txtState.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(txtState);
	}
}
