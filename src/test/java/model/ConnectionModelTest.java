/*
 * Tests ConnectionModel's replies to its caller's Handler and its login renewal, against the local
 * back end that Host starts. Each network call delivers a Bundle holding methodName, state and
 * error. These Bundles are queued by a main-looper handler and taken in arrival order. When the
 * base address points at a closed port, every call must reply with state "0" and
 * ConnectionModel.ERROR_INFO.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import config.UserConfig;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import tools.HttpDownloader;

import vo.User;
import vo.Welcomenet;

@RunWith(RobolectricTestRunner.class)
public class ConnectionModelTest {
	private Application app;
	/**
	 * Filled only while the main looper is idled, which reply() does through Host.waitFor.
	 */
	private final List<Bundle> replies = new ArrayList<Bundle>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.getData());
		}
	};

	@Before
	public void setUp() throws Exception {
		Host.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Blocks until at least one reply has arrived, then removes the oldest. Replies are therefore
	 * matched first in, first out.
	 */
	private Bundle reply() {
		Host.waitFor(() -> !replies.isEmpty());
		return replies.remove(0);
	}

	/**
	 * A user with only a real name and the given mobile; all other fields are empty strings. With
	 * an empty mobile, regedit refuses it before registering.
	 */
	private static User form(String mobile) {
		User u = new User();
		u.setRealname("测试");
		u.setJobs("");
		u.setCompany_name("");
		u.setCompany_address("");
		u.setCompany_phone("");
		u.setCompany_homepage("");
		u.setCompany_fax("");
		u.setEmail("");
		u.setMobile(mobile);
		return u;
	}

	@Test
	public void repliesGiveStatusAndErrorAndNetworkFailureGivesErrorInfo() throws Exception {
		ConnectionModel cm = ConnectionModel.getInstance(app);
		cm.getwelcomeNet(handler, false);
		Bundle b = reply();
		assertEquals("getwelcomeNet", b.getString("methodName"));
		assertEquals("1", b.getString("state"));
		assertEquals("", b.getString("error"));
		// A successful welcome fetch also stores the three Welcomenet rows the server returns.
		assertEquals(3, MomeryModel.getinstance(app).getDb().findAll(Welcomenet.class).size());

		cm.regedit(form(""), handler, false);
		b = reply();
		assertEquals("0", b.getString("state"));
		assertEquals("请填写手机号", b.getString("error"));
		assertNull(b.getString("user_id"));

		User stale = form("");
		stale.setId("1");
		stale.setU_sysid("1");
		stale.setU_account("nobody");
		stale.setPassword("x");
		stale.setToken("stale");
		UserConfig.tokenValue = "stale";
		// The server rejects the stale token with a re-login error, and the reply still echoes the
		// user id.
		cm.getUserbyNet(stale, "1", "1", true, handler, false);
		b = reply();
		assertEquals("0", b.getString("state"));
		assertEquals("请重新登录", b.getString("error"));
		assertEquals("1", b.getString("user_id"));

		String real = UserConfig.realIP;
		// Binds a free port and closes it at once, so nothing is listening there while the calls
		// below run. The real address is restored in finally so later tests reach the server
		// again.
		try (ServerSocket unused = new ServerSocket(0)) {
			UserConfig.realIP = "http://127.0.0.1:" + unused.getLocalPort() + "/";
		}
		try {
			cm.getwelcomeNet(handler, false);
			cm.regedit(form("13900000000"), handler, false);
			cm.editUserinfobyNet(stale, handler, false);
			// The replies are expected in the order the three calls were made.
			for (String name : new String[] { "getwelcomeNet", "regedit", "editUserinfobyNet" }) {
				b = reply();
				assertEquals(name, b.getString("methodName"));
				assertEquals("0", b.getString("state"));
				assertEquals(ConnectionModel.ERROR_INFO, b.getString("error"));
			}
		} finally {
			UserConfig.realIP = real;
		}
	}

	@Test
	public void loginsynRenewsTokenOnlyWithRightPassword() throws Exception {
		// Registers over HTTP directly, without ConnectionModel, using a random mobile. The new
		// user's uid, account, password and token are read from result.user.
		JSONObject reg = new JSONObject(HttpDownloader.download(UserConfig.realIP + "m.php/nocheck/register?realname=x&jobs=x&company_name=x&mobile="
				+ Host.mobile())).getJSONObject("result").getJSONObject("user");
		User u = new User();
		u.setId(reg.getString("uid"));
		u.setU_sysid(reg.getString("uid"));
		u.setU_account(reg.getString("useraccount"));
		u.setPassword(reg.getString("pwd"));
		// An old token is saved, so renewal is visible afterwards.
		u.setToken("old");
		MomeryModel.getinstance(app).save(u);
		ConnectionModel cm = ConnectionModel.getInstance(app);
		// Without an argument, loginsyn uses the stored user, the only User row here. It renews
		// the token both in UserConfig and in that row, which is updated in place rather than
		// duplicated.
		cm.loginsyn();
		assertEquals(reg.getString("token"), UserConfig.tokenValue);
		assertEquals(reg.getString("token"), MomeryModel.getinstance(app).getFromDataBase(User.class, "id = '" + u.getId() + "'").getToken());
		assertEquals(1, MomeryModel.getinstance(app).getDb().findAll(User.class).size());

		// With a wrong password, loginsyn(u) must leave both the user's token and the global token
		// unchanged.
		u.setPassword("wrong");
		u.setToken("mine");
		UserConfig.tokenValue = "mine";
		cm.loginsyn(u);
		assertEquals("mine", u.getToken());
		assertEquals("mine", UserConfig.tokenValue);
	}
}
