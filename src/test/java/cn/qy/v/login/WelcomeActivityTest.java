/*
 * Covers the two ways the welcome screen behaves. With a user row whose islogin is "1" already
 * saved, it starts MainActivity with that user's id, sets the global token and finishes. Without
 * one, it shows a three-page pager fed from the test server, with a page indicator and buttons
 * that open LoginActivity and CreateCardActivity. The page helper reads the URL that a pager
 * fragment's web view last loaded.
 */
package cn.qy.v.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.qy.v.R;
import cn.qy.v.activity.CreateCardActivity;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import model.MomeryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

import vo.User;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	/**
	 * Pages are fragments from TestFragmentAdapter whose root view holds the WebView as child 0.
	 * getView() stays null until the fragment is created, which is why the test waits before
	 * calling this.
	 */
	private static String page(ViewPager pager, int i) {
		ViewGroup v = (ViewGroup) ((TestFragmentAdapter) pager.getAdapter()).getItem(i).getView();
		return shadowOf((WebView) v.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void loggedInUserGoesStraightToMain() {
		User u = new User();
		u.setId("42");
		u.setU_sysid("42");
		u.setU_account("v42");
		u.setToken("t42");
		u.setIslogin("1");
		MomeryModel.getinstance(RuntimeEnvironment.getApplication()).save(u);
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Both id and u_sysid were set to 42, so the uid extra must carry that value.
		assertEquals("42", next.getStringExtra("uid"));
		assertEquals("t42", UserConfig.tokenValue);
		assertTrue(w.isFinishing());
	}

	@Test
	public void welcomePagesFromRecommendWithIndicatorLoginAndCreate() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
		// The adapter is filled asynchronously, so the test waits for three pages and at least one
		// attached child before reading page 0.
		Host.waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
		assertTrue(w.findViewById(R.id.indicator).isShown());
		assertEquals(Host.server.getBaseUrl() + "welcome/1.html", page(pager, 0));
		// ViewPager by default creates only pages next to the current one, so page 2 is selected
		// and its view awaited before its URL is read.
		pager.setCurrentItem(2);
		Host.waitFor(() -> ((TestFragmentAdapter) pager.getAdapter()).getItem(2).getView() != null);
		assertEquals(Host.server.getBaseUrl() + "welcome/3.html", page(pager, 2));

		assertTrue(Host.click(w, "登录"));
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Host.click(w, "创建微名片"));
		assertEquals(CreateCardActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}
}
