/*
 * Checks that AccessTokenKeeper stores, replaces and clears a Weibo token together with its
 * expiry. A token is parsed from a bundle with expires_in 3600, written, and read back with the
 * same expiry and a valid session. Written again with an expiry one second in the past, it reads
 * back as invalid. After clear, the token string is empty and the expiry is 0.
 */
package cn.qy.v.share.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class AccessTokenKeeperTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void expiryIsKeptAndClearedWithTheToken() {
		Context c = RuntimeEnvironment.getApplication();
		// Before any write, reading gives a token whose string is empty rather than null.
		assertEquals("", AccessTokenKeeper.readAccessToken(c).getToken());
		Bundle b = new Bundle();
		b.putString("access_token", "t1");
		b.putString("uid", "42");
		b.putString("expires_in", "3600");
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(b);
		AccessTokenKeeper.writeAccessToken(c, token);
		Oauth2AccessToken read = AccessTokenKeeper.readAccessToken(c);
		assertEquals("t1", read.getToken());
		assertEquals(token.getExpiresTime(), read.getExpiresTime());
		assertTrue(read.isSessionValid());

		// The same token object is changed and written again, so the second write must replace the
		// stored expiry.
		token.setExpiresTime(System.currentTimeMillis() - 1000);
		AccessTokenKeeper.writeAccessToken(c, token);
		assertFalse(AccessTokenKeeper.readAccessToken(c).isSessionValid());
		AccessTokenKeeper.clear(c);
		assertEquals("", AccessTokenKeeper.readAccessToken(c).getToken());
		assertEquals(0, AccessTokenKeeper.readAccessToken(c).getExpiresTime());
	}
}
