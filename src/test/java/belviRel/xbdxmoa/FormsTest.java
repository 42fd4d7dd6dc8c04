/*
 * Opens a record of each module through the home grid and checks that its form shows the expected
 * field and the expected action button. Further tests cover a failing status call, a letter with
 * no reply yet and a network failure while a form loads. settle, shownButton and openForm are
 * shared helpers; waitFor, login, next and restartServer come from OaTestCase.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import belviRel.xbdxmoa.testsupport.OaTestCase;

public class FormsTest extends OaTestCase {

	/** Runs the main looper half a second, long enough for the stand-in's answers to arrive. */
	static void settle() {
		// Each of the 25 rounds idles the main looper, which runs the messages worker threads have
		// posted, then sleeps 20 ms, about half a second in all.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The button the form shows once 0111 is in: 处理, 提交, or "" for none. */
	static String shownButton(Activity form) {
		if (form.findViewById(R.id.layout_topmen).getVisibility() != View.VISIBLE) {
			return "";
		}
		return form.findViewById(R.id.BtnOperation).getVisibility() == View.VISIBLE ? "处理" : "提交";
	}

	@Test
	public void eachModulesRecordShowsItsFieldsReadMarkAndButtons() {
		// grid cell, the form's view, the text it shows, the button 0111 gives zhangsan
		Object[][] modules = {
				{ 3, R.id.TxtTitle, "关于做好冬季安全工作的通知", "处理" },
				{ 4, R.id.TxtTitle, "关于召开理论学习中心组学习会的通知", "提交" },
				{ 5, R.id.TxtTitle, "关于元旦放假安排的通知", "" },
				{ 6, R.id.TxtTitle, "关于申请增设实验室的请示", "" },
				{ 7, R.id.TxtTitle, "关于召开教学工作会议的申请", "" },
				{ 8, R.id.TxtTitle, "第15周会议安排", "" },
				{ 9, R.id.TxtTitle, "校长办公会会议纪要（第20期）", "" },
				{ 10, R.id.txtSJ, "2026-12-10 至 2026-12-10", "" },
				{ 11, R.id.txtCS, "教务处", "" },
				{ 12, R.id.txtBGSHG, "已汇总", "" },
				{ 13, R.id.txtLYSJ, "2026-11-28", "处理" },
				{ 14, R.id.TxtTitle, "关于图书馆寒假开放时间的通知", "" },
				{ 15, R.id.TxtTitle, "关于督办校园道路维修的通知", "" },
				{ 16, R.id.TxtTitle, "用印申请：合作协议", "" },
				{ 17, R.id.TxtTitle, "兄弟院校来访接待", "" },
				{ 18, R.id.TxtTitle, "工作信息简报（第22期）", "" },
				{ 19, R.id.txtJDLD, "王校长", "" },
				{ 20, R.id.TxtTitle, "元旦假期值班安排", "" },
				{ 21, R.id.txtWCDD, "北京", "处理" },
				{ 22, R.id.TxtTitle, "关于报送年度工作总结的通知", "" },
				{ 23, R.id.txtsbrq, "2026-11-20", "" },
				{ 24, R.id.txtxmmc, "财务处服务器采购", "" } };
		GridView grid = login("zhangsan", "123456").findViewById(R.id.func_selector);
		for (Object[] module : modules) {
			Activity form = openForm(grid, (Integer) module[0], 0);
			// The field appears once the form has loaded, but the button depends on a later status
			// answer, so settle runs before the button is read.
			waitFor("the form of cell " + module[0], () -> FrameTest.text(form, (Integer) module[1]).equals(module[2]));
			settle();
			assertEquals("cell " + module[0], module[3], shownButton(form));
		}

		// The general form lists the record's other fields; the notice zhangsan was to read is now done.
		grid.performItemClick(null, 0, 0);
		ListView done = ListsTest.list(next(TodoList_ManageActivity.class));
		// 2 + 2 is the header, the footer and two data rows, and position 1 must be the cell 14
		// notice opened in the loop above.
		waitFor("the done list", () -> done.getAdapter().getCount() == 2 + 2);
		assertEquals("关于图书馆寒假开放时间的通知", ListsTest.text(done, 1, R.id.newscontent));
	}

	/** Opens the record in row of a grid cell's list and gives its form. */
	static Activity openForm(GridView grid, int cell, int row) {
		grid.performItemClick(null, cell, 0);
		ListView list = ListsTest.list(next(TableAllList_ManageActivity.class));
		// Waiting for more than 2 + row entries makes sure the wanted data row exists before it is
		// tapped at position row + 1.
		waitFor("the list of cell " + cell, () -> list.getAdapter().getCount() > 2 + row);
		Intent intent = ListsTest.tap(list, row);
		return FrameTest.page(Robolectric.buildActivity(ZYDH_FrameActivity.class, intent).setup().get(), "MsgmgActivity");
	}

	@Test
	public void formWhoseStatusCallFailsShowsItsRecordWithoutButtons() throws Exception {
		// The server restarts with a script under which the status call fails, and the forms must
		// still show their fields but no button.
		restartServer("classpath:/oaserver/nostatus.sql");
		GridView grid = login("zhangsan", "123456").findViewById(R.id.func_selector);
		Object[][] forms = { { 10, R.id.txtSJ, "2026-12-10 至 2026-12-10" }, { 19, R.id.txtJDLD, "王校长" } };
		for (Object[] cell : forms) {
			Activity form = openForm(grid, (Integer) cell[0], 0);
			waitFor("the form of cell " + cell[0], () -> FrameTest.text(form, (Integer) cell[1]).equals(cell[2]));
			settle();
			assertEquals("cell " + cell[0], "", shownButton(form));
		}
	}

	@Test
	public void letterNotYetAnsweredShowsNoReplyDateAndAFailedLoadSaysSo() {
		GridView grid = login("zhangsan", "123456").findViewById(R.id.func_selector);
		// Row 1 of cell 13 is a letter with an arrival date but no reply yet, so its reply-date
		// view stays empty.
		Activity letter = openForm(grid, 13, 1);
		waitFor("the unanswered letter", () -> FrameTest.text(letter, R.id.txtLYSJ).equals("2026-11-25"));
		assertEquals("", FrameTest.text(letter, R.id.txtHFSJ));

		// The network goes down before a 工程立项 record is opened: its form says that the load failed.
		grid.performItemClick(null, 23, 0);
		ListView list = ListsTest.list(next(TableAllList_ManageActivity.class));
		waitFor("the list of cell 23", () -> list.getAdapter().getCount() > 2);
		// This is changed only after the list has loaded, so only the form's request in the frame
		// built next is expected to fail and toast.
		System.setProperty("http.proxyPort", "1");
		Intent intent = ListsTest.tap(list, 0);
		Robolectric.buildActivity(ZYDH_FrameActivity.class, intent).setup();
		waitFor("the failure toast", () -> ShadowToast.showedToast("处理失败，请稍候再试或联系管理员！"));
	}
}
