/*
 * Drives ZYDH_FrameActivity, which holds a record's form, body text and attachments as pages, and
 * the progress and state screens it opens. openRecord reaches a record through the home grid and a
 * module list, page looks up a page activity by tag, and text reads any TextView. The tests switch
 * tabs and check each page's content.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import belviRel.xbdxmoa.testsupport.OaTestCase;

public class FrameTest extends OaTestCase {

	/** Logs in as zhangsan and opens the first record of the module list at grid cell cell. */
	static ZYDH_FrameActivity openRecord(String user, int cell) {
		// The user argument is the one logged in, and cell selects the grid cell whose module list
		// opens.
		TableAllList_ManageActivity screen = ListsTest.openCell(user, cell, TableAllList_ManageActivity.class);
		ListView list = ListsTest.list(screen);
		waitFor("the list", () -> list.getAdapter().getCount() > 2);
		return Robolectric.buildActivity(ZYDH_FrameActivity.class, ListsTest.tap(list, 0)).setup().get();
	}

	static Activity page(ZYDH_FrameActivity frame, String tag) {
		return frame.getLocalActivityManager().getActivity(tag);
	}

	static String text(Activity activity, int id) {
		// Throws ClassCastException when the view is not a TextView, and NullPointerException when
		// the id is not in that activity's layout.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void frameShowsTheFormThenSwitchesToTextAndAttachments() throws Exception {
		ZYDH_FrameActivity frame = openRecord("zhangsan", 3);
		assertEquals("收文管理", text(frame, R.id.dispTitle));
		Activity form = page(frame, "MsgmgActivity");
		waitFor("the form", () -> text(form, R.id.TxtTitle).equals("关于做好冬季安全工作的通知"));
		LinearLayout fields = form.findViewById(R.id.fields);
		StringBuilder rows = new StringBuilder();
		// Each child of fields is one text row of the form KEY：value; they are collected one per
		// line so that whole rows can be matched.
		for (int i = 0; i < fields.getChildCount(); i++) {
			rows.append(((TextView) fields.getChildAt(i)).getText()).append('\n');
		}
		assertTrue(rows.toString(), rows.toString().contains("WJBM：校收〔2026〕118号\nNGBM：党委办公室\nNGRM：李四\n"));
		// The title field is expected only in TxtTitle, not repeated among the field rows.
		assertFalse(rows.toString(), rows.toString().contains("WJBT："));

		click(frame.findViewById(R.id.text2));
		// Switching to the text tab must start an animation on the cursor indicator.
		assertNotNull(frame.findViewById(R.id.cursor).getAnimation());
		Activity mainText = page(frame, "MsgShowActivity");
		assertEquals("关于做好冬季安全工作的通知", text(mainText, R.id.txtWJBT));
		waitFor("the body", () -> text(mainText, R.id.txtWJNR).equals("各单位：请做好冬季防火、防冻、防滑等安全工作。"));

		click(frame.findViewById(R.id.text3));
		Activity attachments = page(frame, "gwglIntent");
		ListView list = attachments.findViewById(R.id.list);
		waitFor("the attachments", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		// Opening the attachment must save it in the files directory of the attachment page and
		// start an ACTION_VIEW intent with the text/plain type.
		list.performItemClick(null, 0, 0);
		waitFor("the viewer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		File saved = new File(attachments.getFilesDir(), "冬季安全工作要点.txt");
		assertEquals("一、防火；二、防冻；三、防滑。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		click(frame.findViewById(R.id.text1));
		// Returning to the first tab must give back the same form activity, not a new one.
		assertEquals(form, page(frame, "MsgmgActivity"));
	}

	@Test
	public void recordWithoutBodyOrAttachmentsSaysSo() {
		ZYDH_FrameActivity frame = openRecord("zhangsan", 19);
		// This record has neither body nor attachments, so both pages must show their empty
		// message instead.
		click(frame.findViewById(R.id.text2));
		Activity mainText = page(frame, "MsgShowActivity");
		waitFor("the body", () -> text(mainText, R.id.txtWJNR).equals("本文件没有正文。"));
		click(frame.findViewById(R.id.text3));
		Activity attachments = page(frame, "gwglIntent");
		waitFor("the attachments", () -> text(attachments, R.id.txtEmpty).equals("本文件没有附件。"));
	}

	@Test
	public void progressButtonListsTheRecordsStepsAndTopRightShowsItsState() {
		ZYDH_FrameActivity frame = openRecord("zhangsan", 3);
		click(frame.findViewById(R.id.san));
		ProgressRecords progress = next(ProgressRecords.class);
		// The progress screen receives the record's id as its jlnm extra, the same id ListsTest
		// sees as NBBM for this record.
		assertEquals("R-SWGL-1", progress.getIntent().getStringExtra("jlnm"));
		ListView list = progress.findViewById(R.id.list);
		waitFor("the progress rows", () -> list.getAdapter() != null);
		TextView row = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
		// text1 holds the step name and the handler name joined by two spaces, as ProgressRecords
		// builds it.
		assertEquals("拟稿  李四", row.getText().toString());

		click(frame.findViewById(R.id.btnmainright));
		MainTopRightDialog dialog = next(MainTopRightDialog.class);
		TextView state = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// The dialog's only view is the TextView placed as first child of the content frame. This
		// record's ANYC is not 0000, so it reads 办理中.
		assertEquals("办理中", state.getText().toString());
		click(state);
		assertTrue(dialog.isFinishing());
	}
}
