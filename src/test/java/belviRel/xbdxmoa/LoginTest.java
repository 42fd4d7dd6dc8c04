/*
 * Checks logging in and what the home grid opens. A good login reaches Func_HyglActivity with the
 * user's id set, and bad or empty input only toasts. Each grid cell must start its screen with the
 * expected TableName and uno extras. Every screen created while logged out must finish and send
 * the user to LoginActivity.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import belviRel.services.LoginServices;
import belviRel.xbdxmoa.testsupport.OaTestCase;

public class LoginTest extends OaTestCase {

	@Test
	public void sampleUserLogsInToTheHomeGrid() {
		Func_HyglActivity home = login("zhangsan", "123456");
		// The uno extra carries the user name typed at login, and GetNBBM now returns that user's
		// id instead of the logged-out one.
		assertEquals("zhangsan", home.getIntent().getStringExtra("uno"));
		assertEquals("U-001", LoginServices.GetNBBM());
		// The home grid is expected to offer 26 cells, indexed 0 to 25 as in the tables array
		// below.
		assertEquals(26, ((GridView) home.findViewById(R.id.func_selector)).getAdapter().getCount());
	}

	@Test
	public void wrongPasswordAndEmptyFieldGiveToastsAndStayLoggedOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.txtPassword)).setText("654321");
		click(login.findViewById(R.id.btnLogin));
		waitForToast("用户名或密码错误！");

		((EditText) login.findViewById(R.id.txtPassword)).setText("");
		click(login.findViewById(R.id.btnLogin));
		waitForToast("请输入用户名和密码！");

		// Neither failed attempt may start another activity or change the id from the one the app
		// starts with.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("00000-000-0000-0000-000", LoginServices.GetNBBM());
	}

	@Test
	public void eachGridCellOpensItsScreenWithItsExtras() {
		// tables[i] is the TableName the cell at index i must pass; cell 1 passes an empty one and
		// cell 0 the value all.
		String[] tables = { "all", "", "GRBG_GRBG_GRSC", "XBDX_ZHBG_SWGL", "XBDX_ZHBG_DWFW", "XBDX_ZHBG_XZFW",
				"XBDX_ZHBG_XNCW", "XBDX_ZHBG_HYSQ", "XBDX_ZHBG_ZHYB", "XBDX_ZHBG_HYJY", "XBDX_ZHBG_DWYT",
				"XBDX_ZHBG_HYYT", "XBDX_ZHBG_YTGL", "XBDX_ZHBG_XFGL", "XBDX_ZHBG_GGTZ", "XBDX_ZHBG_GZDB",
				"XBDX_ZHBG_YZGL", "XBDX_ZHBG_JDGL", "XBDX_ZHBG_XXJB", "XBDX_ZHBG_LDYY", "XBDX_ZHBG_ZBGL",
				"XBDX_ZHBG_QJSP", "XBDX_ZHBG_XXBS", "XBDX_ZHBG_XMLX", "XBDX_ZHBG_XMCG", "XBDX_GGZY_BGDH" };
		GridView grid = login("zhangsan", "123456").findViewById(R.id.func_selector);
		for (int i = 0; i < tables.length; i++) {
			grid.performItemClick(null, i, i);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Class<?> screen = i == 0 ? TodoList_ManageActivity.class
					: i == 1 ? Emal_Transmit.class : TableAllList_ManageActivity.class;
			assertEquals("cell " + i, screen.getName(), intent.getComponent().getClassName());
			assertEquals("cell " + i, tables[i], intent.getStringExtra("TableName"));
			assertEquals("cell " + i, "zhangsan", intent.getStringExtra("uno"));
		}
	}

	@Test
	public void everyScreenOpenedLoggedOutGoesToLogin() {
		Class<?>[] screens = { Func_HyglActivity.class, TodoList_ManageActivity.class,
				TableAllList_ManageActivity.class, SearchActivity.class, Emal_Transmit.class, ZYDH_FrameActivity.class,
				BGDH_Frame.class, MainTextActivity.class, AttachmentActivity.class, ProgressRecords.class,
				DocDealActivity.class, Submit_One_Activity.class, Submit_Two_Activity.class, GW_InfoActivity.class,
				DAGL_Activity.class, GCLX_InfoActivity.class, QJSP_InfoActivity.class, QSBG_InfoActivity.class,
				SBCG_InfoActivity.class, SJXX_InfoActivity.class, XZXX_InfoActivity.class, YTHZ_InfoActivity.class,
				ZiLiaoShangBao_InfoActivity.class };
		// The id the app starts with, and an empty one built at run time (not the "" literal).
		for (String loggedOut : new String[] { "00000-000-0000-0000-000", new String("") }) {
			// Setting the id directly puts the app in the logged-out state without LoginActivity.
			// Each screen is then only created, so onCreate alone must finish it and start
			// LoginActivity.
			LoginServices.SetNBBM(loggedOut);
			for (Class<?> screen : screens) {
				@SuppressWarnings("unchecked")
				Activity activity = Robolectric.buildActivity((Class<Activity>) screen).create().get();
				assertTrue(screen.getSimpleName(), activity.isFinishing());
				// Reading the started intent removes it, so each screen's login intent is checked
				// on its own.
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				assertEquals(screen.getSimpleName(), LoginActivity.class.getName(), intent.getComponent().getClassName());
			}
		}
	}
}
