package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;

import belviRel.xbdxmoa.testsupport.OaTestCase;

public class LoginTest extends OaTestCase {

	@Test
	public void sampleUserLogsInToTheHomeGrid() {
		Func_HyglActivity home = login("zhangsan", "123456");
		GridView grid = (GridView) home.findViewById(R.id.func_selector);
		assertEquals(26, grid.getAdapter().getCount());
	}
}
