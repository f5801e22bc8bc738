/*
 * Checks the Http helper's post and GET against the test server and against endpoints that fail. A
 * form post registers a user and sets httpcode to 200, and the returned token then fetches the
 * card. A 404 page yields an empty body with httpcode 404. A refused connection passes the
 * exception to the error callback and returns its message, and a reply that is not HTTP gives an
 * empty string with the error flag set.
 */
package cn.qy.v.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import config.UserConfig;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void postsFormAndGetsAnswer() throws Exception {
		Http http = new Http();
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobile", Host.mobile());
		form.put("realname", "王小二");
		String reg = http.post(UserConfig.IP + "m.php/nocheck/register", form);
		assertEquals(200, http.httpcode);
		String token = new JSONObject(reg).getJSONObject("result").getJSONObject("user").getString("token");
		String card = http.GET(UserConfig.IP + "m.php/user/getmycard?token=" + token);
		assertTrue(card, card.contains("\"realname\":\"王小二\""));

		assertEquals("", http.post(UserConfig.IP + "no/such/page", form));
		assertEquals(404, http.httpcode);
		assertEquals("", http.GET(UserConfig.IP + "no/such/page"));
	}

	@Test
	public void unreachableServerGoesToErrorPath() {
		Http http = new Http();
		final Exception[] err = new Exception[1];
		http.SetOnErrBack(e -> err[0] = e);
		// Port 1 on localhost normally refuses the connection, so the post fails before any
		// response arrives.
		String back = http.post("http://127.0.0.1:1/m.php/nocheck/login", null);
		assertNotNull(err[0]);
		assertEquals(err[0].getMessage(), back);
		assertTrue(http.error);
		// After the failed post left error true, a failed GET must return an empty string and
		// leave error false.
		assertEquals("", http.GET("http://127.0.0.1:1/m.php/nocheck/update"));
		assertFalse(http.error);
	}

	@Test
	public void aServerThatIsNotHttpGivesAnEmptyAnswer() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			// The fake server reads the request, answers with a non-HTTP banner line, half-closes
			// its output and drains input until the client closes. The client thus gets a complete
			// but malformed reply.
			new Thread(() -> {
				try (Socket s = ss.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("SSH-2.0-OpenSSH_9.6\r\n\r\n".getBytes());
					s.shutdownOutput();
					while (s.getInputStream().read() != -1);
				} catch (Exception e) {
				}
			}).start();
			Http http = new Http();
			assertEquals("", http.post("http://127.0.0.1:" + ss.getLocalPort() + "/", null));
			assertTrue(http.error);
		}
	}
}
