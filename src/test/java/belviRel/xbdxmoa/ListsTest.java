/*
 * Tests the list screens against the lists.sql data: the done list, favourites, a paged module
 * list with load-more and pull-to-refresh, and empty answers. openCell, list, text and tap are
 * shared with the other test classes. They rely on each list having a header at position 0, so
 * data row n sits at position n + 1, plus one extra trailing row.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import belviRel.util.PullDownView;
import belviRel.xbdxmoa.testsupport.OaTestCase;

public class ListsTest extends OaTestCase {

	@Override
	protected String script() {
		return "classpath:/oaserver/lists.sql";
	}

	/** Logs in, taps a grid cell and gives the list screen it opens. */
	static <T extends Activity> T openCell(String user, int cell, Class<T> screen) {
		GridView grid = login(user, "123456").findViewById(R.id.func_selector);
		grid.performItemClick(null, cell, cell);
		return next(screen);
	}

	static ListView list(Activity screen) {
		return ((PullDownView) screen.findViewById(R.id.news_list)).getListView();
	}

	/** The text of a view of a shown row (position 0 is the list's header). */
	static String text(ListView list, int position, int id) {
		// Passing null as convertView makes the adapter build a fresh row view, so any position
		// can be read whether or not it is on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a data row (row 0 is at list position 1, under the header) and gives the intent it started. */
	static Intent tap(ListView list, int row) {
		list.performItemClick(null, row + 1, 0);
		// getNextStartedActivity removes the intent it returns, so the intents are read once each,
		// in the order they were started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void doneListShowsTheUsersFinishedTasksAndOpensOne() {
		TodoList_ManageActivity screen = openCell("zhangsan", 0, TodoList_ManageActivity.class);
		ListView list = list(screen);
		// 2 + 1 means the header, the footer and a single finished task.
		waitFor("done tasks", () -> list.getAdapter().getCount() == 2 + 1);
		assertEquals("已办已阅", ((TextView) screen.findViewById(R.id.dispTitle)).getText().toString());
		assertEquals("关于元旦放假安排的通知", text(list, 1, R.id.newscontent));
		assertEquals("[已办理]", text(list, 1, R.id.HJMC));
		assertEquals("2026/12/05", text(list, 1, R.id.DJSJ));
		Intent open = tap(list, 0);
		assertEquals(ZYDH_FrameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("R-XZFW-1", open.getStringExtra("NBBM"));
		assertEquals("XBDX_ZHBG_XZFW", open.getStringExtra("BMMC"));
		// A done record carries an empty ANYC extra.
		assertEquals("", open.getStringExtra("ANYC"));
	}

	@Test
	public void favouriteOpensItsRecord() {
		TableAllList_ManageActivity screen = openCell("zhangsan", 2, TableAllList_ManageActivity.class);
		ListView list = list(screen);
		waitFor("favourites", () -> list.getAdapter().getCount() == 2 + 1);
		assertEquals("[行政发文]", text(list, 1, R.id.HJMC));
		Intent open = tap(list, 0);
		assertEquals(ZYDH_FrameActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("R-XZFW-1", open.getStringExtra("NBBM"));
		assertEquals("关于元旦放假安排的通知", open.getStringExtra("WJBT"));
	}

	@Test
	public void moduleListLoadsMorePagesAtTheEndAndRefreshesFromPageOne() {
		TableAllList_ManageActivity screen = openCell("zhangsan", 3, TableAllList_ManageActivity.class);
		assertEquals("收文管理", ((TextView) screen.findViewById(R.id.dispTitle)).getText().toString());
		PullDownView pull = screen.findViewById(R.id.news_list);
		ListView list = pull.getListView();
		// The first page holds 20 rows. Dragging upward from near the bottom, at most ten times
		// and until the last row is visible, loads the next page, which adds 5 more.
		waitFor("page 1", () -> list.getAdapter().getCount() == 2 + 20);
		assertEquals("关于做好冬季安全工作的通知", text(list, 1, R.id.newscontent));
		for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(pull, pull.getHeight() - 10, 10);
		}
		waitFor("page 2", () -> list.getAdapter().getCount() == 2 + 25);
		// Position 25 is the last data row, the fifth of page 2.
		assertEquals("分页记录1", text(list, 25, R.id.newscontent));
		assertEquals("[办理中]", text(list, 25, R.id.HJMC));

		while (list.getFirstVisiblePosition() > 0) {
			drag(pull, 10, pull.getHeight() - 10);
		}
		// Once the list is at its top, one more downward drag refreshes it, which must replace
		// both pages with page 1 alone, 20 rows again.
		drag(pull, 10, pull.getHeight() - 10);
		waitFor("page 1 again", () -> list.getAdapter().getCount() == 2 + 20);
		assertEquals("关于做好冬季安全工作的通知", text(list, 1, R.id.newscontent));
		assertEquals("R-SWGL-1", tap(list, 0).getStringExtra("NBBM"));
	}

	@Test
	public void emptyAnswersSayNoData() {
		openCell("zhangsan", 20, TableAllList_ManageActivity.class);
		// Cell 20 answers with no records, and so does a second user's done list; both must toast
		// 没有数据！.
		waitForToast("没有数据！");
		ShadowToast.reset();
		openCell("sunqi", 0, TodoList_ManageActivity.class);
		waitForToast("没有数据！");
	}
}
