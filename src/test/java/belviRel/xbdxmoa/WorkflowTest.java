/*
 * Walks a record through the handling steps from the frame screen. handle taps 处理 and fills
 * DocDealActivity. submit picks a step in Submit_One_Activity and a handler in
 * Submit_Two_Activity. returnResult hands each screen's result code back to the frame through its
 * dispatchActivityResult. The tests then check toasts, the form's shown button, the progress rows
 * and the module list. The last test opens the handling screens directly, with an intent that
 * matches no task.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import belviRel.xbdxmoa.testsupport.OaTestCase;

public class WorkflowTest extends OaTestCase {

	/** Waits for a screen the form opened to finish, and hands its result back to the form. */
	static void returnResult(ZYDH_FrameActivity frame, Activity screen, int requestCode) {
		// The result code is read only after the screen is finishing, so it is the last one the
		// screen set.
		waitFor(screen.getClass().getSimpleName() + " to finish", screen::isFinishing);
		// As ActivityThread delivers it: to the frame, for the page that asked (ActivityGroup passes it on).
		ReflectionHelpers.callInstanceMethod(frame, "dispatchActivityResult", from(String.class, "MsgmgActivity"),
				from(int.class, requestCode), from(int.class, shadowOf(screen).getResultCode()),
				from(Intent.class, null), from(ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
		// Idling runs the main-looper work posted while the result was handled, before the caller
		// looks for the next started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the form's 处理 button: 同意通过 with a comment. */
	static void handle(ZYDH_FrameActivity frame, Activity form, String comment) {
		// Waits until the form's button reads 处理, so the tap reaches the handling action and not
		// an earlier state of the button.
		waitFor("处理", () -> FormsTest.shownButton(form).equals("处理"));
		click(form.findViewById(R.id.BtnOperation));
		DocDealActivity deal = next(DocDealActivity.class);
		((Spinner) deal.findViewById(R.id.spClyj)).setSelection(0);
		((EditText) deal.findViewById(R.id.txtClnr)).setText(comment);
		click(deal.findViewById(R.id.btnOk));
		returnResult(frame, deal, R.layout.doc_deal);
	}

	/** The step choice the form opens by itself after handling, then the handler, then 提交. */
	static void submit(ZYDH_FrameActivity frame, String step, String handler) {
		Submit_One_Activity one = next(Submit_One_Activity.class);
		ListView steps = one.findViewById(R.id.list);
		waitFor("the steps", () -> steps.getAdapter() != null);
		// Clicking the position found from the item text keeps the test independent of the order
		// in which the steps are listed.
		steps.performItemClick(null, position(steps, step), 0);
		returnResult(frame, one, R.layout.submit_one);

		Submit_Two_Activity two = next(Submit_Two_Activity.class);
		ListView people = two.findViewById(R.id.list);
		waitFor("the handlers", () -> people.getAdapter() != null);
		// This only marks the handler as checked; nothing is sent until btnSubmit is clicked.
		people.setItemChecked(position(people, handler), true);
		click(two.findViewById(R.id.btnSubmit));
		returnResult(frame, two, R.layout.submit_two);
	}

	/**
	 * Items are matched with equals, so this works only where getItem returns the displayed text
	 * itself. A text with no match fails the test and names that text.
	 */
	static int position(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError(text + " is not listed");
	}

	@Test
	public void handledRecordIsPassedOnToTheChosenHandler() {
		ZYDH_FrameActivity frame = FrameTest.openRecord("zhangsan", 3);
		Activity form = FrameTest.page(frame, "MsgmgActivity");
		handle(frame, form, "请签发");
		waitForToast("处理成功！");
		waitFor("提交", () -> FormsTest.shownButton(form).equals("提交"));
		submit(frame, "签发", "李四");
		waitForToast("操作成功！");
		FormsTest.settle();
		// An empty button text means the form offers this user no further action once the record
		// is submitted.
		assertEquals("", FormsTest.shownButton(form));

		click(frame.findViewById(R.id.san));
		ListView progress = next(ProgressRecords.class).findViewById(R.id.list);
		// Waits for exactly two rows. Row 1, the later one, is expected to be the handling just
		// done, with its opinion before the two-space separator.
		waitFor("the progress rows", () -> progress.getAdapter() != null && progress.getAdapter().getCount() == 2);
		TextView row = progress.getAdapter().getView(1, null, progress).findViewById(android.R.id.text2);
		assertEquals("同意通过：请签发", row.getText().toString().split("  ")[0]);

		// 李四 opens the same record and must now see 处理, which shows the submit gave them a task on
		// it.
		Activity lisiForm = FrameTest.page(FrameTest.openRecord("lisi", 3), "MsgmgActivity");
		waitFor("李四's task", () -> FormsTest.shownButton(lisiForm).equals("处理"));
	}

	@Test
	public void mailboxRecordSentToTheEndStepIsFinished() {
		ZYDH_FrameActivity frame = FrameTest.openRecord("zhangsan", 13);
		Activity form = FrameTest.page(frame, "MsgmgActivity");
		// An empty comment is enough here; only the chosen step and handler matter for finishing
		// the record.
		handle(frame, form, "");
		submit(frame, "办结", "王五");
		waitForToast("操作成功！");

		TableAllList_ManageActivity list = ListsTest.openCell("zhangsan", 13, TableAllList_ManageActivity.class);
		ListView rows = ListsTest.list(list);
		waitFor("the list", () -> rows.getAdapter().getCount() > 2);
		// Row 1 shows its step name in brackets as [办结]. Tapping row 0 must start a screen whose
		// ANYC extra is 0000.
		assertEquals("[办结]", ListsTest.text(rows, 1, R.id.HJMC));
		assertEquals("0000", ListsTest.tap(rows, 0).getStringExtra("ANYC"));
	}

	@Test
	public void handlingScreensRefuseWhatTheyCannotDo() {
		login("zhangsan", "123456");
		// Both extras point at record R-XZFW-1, on which zhangsan has no open task, so each screen
		// should refuse.
		Intent noTask = new Intent().putExtra("NBBM", "R-XZFW-1").putExtra("BMMC", "XBDX_ZHBG_XZFW");
		DocDealActivity deal = Robolectric.buildActivity(DocDealActivity.class, noTask).setup().get();
		click(deal.findViewById(R.id.btnOk));
		waitFor("DocDeal to finish", deal::isFinishing);
		assertEquals(21, shadowOf(deal).getResultCode());

		Submit_One_Activity one = Robolectric.buildActivity(Submit_One_Activity.class, noTask).setup().get();
		waitForToast("没有可以提交的环节！");
		// With no step offered, the step screen shows the toast and closes itself.
		assertEquals(true, one.isFinishing());

		Intent step = new Intent(noTask).putExtra("HJNM", "XBDX_ZHBG_XZFW-3");
		Submit_Two_Activity two = Robolectric.buildActivity(Submit_Two_Activity.class, step).setup().get();
		ListView people = two.findViewById(R.id.list);
		waitFor("the handlers", () -> people.getAdapter() != null);
		click(two.findViewById(R.id.btnSubmit));
		waitForToast("请选择办理人！");
		// Without a checked handler, the screen stays open so a handler can still be picked.
		assertFalse(two.isFinishing());
	}
}
