/*
 * Checks the directory path, from departments to people to one person's details in BGDH_Frame, and
 * the cross-module search screen. It reuses the helpers of ListsTest, FrameTest and FormsTest.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import belviRel.util.PullDownView;
import belviRel.xbdxmoa.testsupport.OaTestCase;

public class DirectoryAndSearchTest extends OaTestCase {

	static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// Position 0 is the list header and the last position is a footer, so only positions 1 to
		// count minus 2 are data rows; they are joined by single spaces.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			rows.append(ListsTest.text(list, i, R.id.newscontent)).append(' ');
		}
		return rows.toString().trim();
	}

	@Test
	public void directoryListsDepartmentsThenPeopleThenAPersonsDetails() {
		TableAllList_ManageActivity departments = ListsTest.openCell("zhangsan", 25, TableAllList_ManageActivity.class);
		ListView list = ListsTest.list(departments);
		// More than two adapter entries means that at least one data row has loaded besides the
		// header and footer.
		waitFor("the departments", () -> list.getAdapter().getCount() > 2);
		assertEquals("校长办公室 党委办公室 财务处 后勤集团", rows(list));

		ListView people = ListsTest.list(
				Robolectric.buildActivity(TodoList_ManageActivity.class, ListsTest.tap(list, 0)).setup().get());
		waitFor("the people", () -> people.getAdapter().getCount() > 2);
		assertEquals("张三 孙七", rows(people));

		Intent person = ListsTest.tap(people, 1);
		BGDH_Frame frame = Robolectric.buildActivity(BGDH_Frame.class, person).setup().get();
		assertEquals("单位电话", FrameTest.text(frame, R.id.dispTitle));
		// The details page is reached through the frame's LocalActivityManager under the tag
		// BgdhActivity. Its fields fill only after its own request returns, hence the wait.
		Activity details = frame.getLocalActivityManager().getActivity("BgdhActivity");
		waitFor("the details", () -> FrameTest.text(details, R.id.txtFRZ).equals("孙七"));
		assertEquals("校长办公室", FrameTest.text(details, R.id.txtKSMC));
		assertEquals("029-88302012", FrameTest.text(details, R.id.txtBGDH));
		assertEquals("13800000005", FrameTest.text(details, R.id.txtSJHM));
		assertEquals("行政楼202", FrameTest.text(details, R.id.txtBGDD));
		assertEquals("sunqi@school.example", FrameTest.text(details, R.id.txtYX));
	}

	@Test
	public void searchFindsRecordsAcrossModulesAndOpensOne() {
		login("zhangsan", "123456");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		PullDownView pull = search.findViewById(R.id.news_list);
		ListView list = pull.getListView();
		// Dragging from near the top to near the bottom triggers a refresh. With no keywords the
		// list is expected to keep only its header and footer.
		drag(pull, 10, pull.getHeight() - 10);
		FormsTest.settle();
		assertEquals("an empty word searches nothing", 2, list.getAdapter().getCount());

		((EditText) search.findViewById(R.id.keywords)).setText("教学工作");
		click(search.findViewById(R.id.imgRefresh));
		waitFor("the results", () -> list.getAdapter().getCount() > 2);
		assertEquals("听取教学工作汇报 关于召开教学工作会议的申请", rows(list));
		assertEquals("[领导日程]", ListsTest.text(list, 1, R.id.HJMC));

		// Tapping the first result builds the frame of that record's module, and the frame's title
		// and form page must match that module.
		ZYDH_FrameActivity frame = Robolectric.buildActivity(ZYDH_FrameActivity.class, ListsTest.tap(list, 0))
				.setup().get();
		assertEquals("领导日程", FrameTest.text(frame, R.id.dispTitle));
		Activity form = FrameTest.page(frame, "MsgmgActivity");
		waitFor("the schedule", () -> FrameTest.text(form, R.id.txtAPSJ).equals("2026-12-16  上午"));
		assertEquals("王校长", FrameTest.text(form, R.id.txtYH));
	}
}
