/*
 * Hosts child activities as pages and shows one at a time in the tab_pages container of the
 * subclass layout. Subclasses call addTabPage for each page, then initTabPage to show page 0
 * without calling onPageSelected. setPage switches pages and calls onPageSelected only when the
 * page actually changes.
 */
package belviRel.xbdxmoa;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * 分页框架：每一页是一个Activity，由LocalActivityManager承载，显示在子类布局的tab_pages容器里。
 * 首先显示第0页；切换到另一页时调用onPageSelected。
 */
public class TabPageActivity extends ActivityGroup {

	public static class TabPage {
		final String tag;
		final Intent intent;

		public TabPage(String tag, Intent intent) {
			this.tag = tag;
			this.intent = intent;
		}
	}

	private final ArrayList<TabPage> pages = new ArrayList<TabPage>();
	private int currentPage = -1;

	protected void addTabPage(TabPage page) {
		pages.add(page);
	}

	protected void initTabPage() {
		showPage(0);
	}

	public void setPage(int index) {
		if (index != currentPage) {
			showPage(index);
			onPageSelected(index);
		}
	}

	protected void onPageSelected(int index) {
	}

	private void showPage(int index) {
		TabPage page = pages.get(index);
		FrameLayout container = findViewById(R.id.tab_pages);
		container.removeAllViews();
		// The page's tag names its activity in the LocalActivityManager, and FrameTest uses that
		// tag to look pages up; an index outside pages throws from pages.get.
		container.addView(getLocalActivityManager().startActivity(page.tag, page.intent).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		currentPage = index;
	}
}
