/*
 * login checks both fields, then calls 0001 on a worker thread. When a row comes back, its decoded
 * NBBM becomes the logged-in user and message 0 opens Func_HyglActivity with the entered user
 * name; messages 1 and 99 show errors. SNum and IP are static and read by MoaService on every
 * call, so IP is set in onCreate before any call.
 */
package belviRel.xbdxmoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import it.sauronsoftware.base64.Base64;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;

import belviRel.services.LoginServices;
import belviRel.services.MoaService;

/**
 * 登录：用户名和密码经0001核对，成功后记下用户内码并打开功能主界面。
 */
public class LoginActivity extends Activity {
	/** 本应用的服务编号，随每次调用发送 */
	public static String SNum = "0001";
	/** 本机的IPv4地址，随每次调用发送；没有时为空 */
	public static String IP = "";

	EditText txtUserName;
	EditText txtPassword;
	ProgressDialog pd;
	/**
	 * Read by the handler once the worker finishes, to pass on as the uno extra.
	 */
	String uno;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (pd != null)
				pd.dismiss();
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(LoginActivity.this, Func_HyglActivity.class);
				intent.putExtra("uno", uno);
				startActivity(intent);
				// Finished, so this screen is no longer on the back stack once the main screen
				// opens.
				finish();
				break;
			case 1:
				showToast("用户名或密码错误！");
				break;
			case 99:
				showToast("出现了异常,请稍候再试或联系管理员！");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		IP = getLocalIP();
		txtUserName = findViewById(R.id.txtUserName);
		txtPassword = findViewById(R.id.txtPassword);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		uno = txtUserName.getText().toString().trim();
		// The password is sent as typed, while the user name is trimmed.
		final String password = txtPassword.getText().toString();
		if (uno.length() == 0 || password.length() == 0) {
			showToast("请输入用户名和密码！");
			return;
		}
		pd = ProgressDialog.show(this, "请稍候", "正在登录...", true, true);
		new Thread() {
			public void run() {
				try {
					// yhnm in this call carries the NBBM held before this login, the placeholder
					// on a first login.
					JSONArray rows = MoaService.call("Move_GetDate", "0001", "yhdm", uno, "yhmm", password);
					if (rows.length() > 0) {
						LoginServices.SetNBBM(Base64.decode(rows.getJSONObject(0).getString("NBBM")));
						myHandler.sendEmptyMessage(0);
					} else {
						myHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(99);
				}
			}
		}.start();
	}

	private static String getLocalIP() {
		try {
			// Returns the first non-loopback IPv4 address in interface order. With none, or on any
			// exception, the result is the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
