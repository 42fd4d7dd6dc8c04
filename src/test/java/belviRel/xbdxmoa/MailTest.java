/*
 * Drives the mail screen Emal_Transmit as two users. The send helper fills the recipient, subject
 * and body fields and taps send. The tests then check the toast, and either the other user's inbox
 * list or the refusals for a missing or unknown recipient.
 */
package belviRel.xbdxmoa;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import belviRel.xbdxmoa.testsupport.OaTestCase;

public class MailTest extends OaTestCase {

	static void send(Emal_Transmit mail, String to, String subject, String text) {
		((EditText) mail.findViewById(R.id.txtSJR)).setText(to);
		((EditText) mail.findViewById(R.id.txtYJBT)).setText(subject);
		((EditText) mail.findViewById(R.id.txtYJNR)).setText(text);
		// Cleared first, so the waitForToast that follows can only match a toast raised by this
		// send. Without it, the second identical refusal toast in
		// missingOrUnknownRecipientIsRefused would pass at once.
		ShadowToast.reset();
		click(mail.findViewById(R.id.btnSend));
	}

	@Test
	public void mailSentByOneUserIsReadByTheOther() {
		Emal_Transmit mail = ListsTest.openCell("lisi", 1, Emal_Transmit.class);
		send(mail, "zhangsan", "周会安排", "周一上午九点开会。");
		waitForToast("发送成功！");

		Emal_Transmit inbox = ListsTest.openCell("zhangsan", 1, Emal_Transmit.class);
		ListView list = inbox.findViewById(R.id.list);
		waitFor("the inbox", () -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		TextView from = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
		// The row text carries the sender's name before a two-space separator, so only that first
		// part is compared.
		assertEquals("李四", from.getText().toString().split("  ")[0]);
		list.performItemClick(null, 0, 0);
		assertEquals("周一上午九点开会。", FrameTest.text(inbox, R.id.txtMailText));
	}

	@Test
	public void missingOrUnknownRecipientIsRefused() {
		Emal_Transmit mail = ListsTest.openCell("lisi", 1, Emal_Transmit.class);
		send(mail, "", "周会安排", "");
		waitForToast("请填写收件人和主题！");
		send(mail, "zhangsan", "", "");
		waitForToast("请填写收件人和主题！");
		send(mail, "nobody", "周会安排", "");
		waitForToast("没有这个收件人！");
	}
}
