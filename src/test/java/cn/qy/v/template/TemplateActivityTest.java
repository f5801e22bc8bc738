/*
 * Walks the template picker through paging, preview and choosing, then checks that the card page
 * in MainActivity shows the chosen template. MainActivity is set up and paused first, so its
 * WebView stays reachable while TemplateActivity runs; resuming it at the end must load the
 * template URL. The page label reads "current/total"; the first page holds 6 templates and the
 * second holds 1.
 */
package cn.qy.v.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.qy.v.R;

import com.example.slidingmenu.MainActivity;

import config.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import support.Host;
import vo.User;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
	private User user;

	@Before
	public void setUp() throws Exception {
		Host.server();
		user = Host.register("李四", "工程师", "二维码公司", true);
	}

	@Test
	public void pagesPreviewAndChoiceShowOnTheCardPage() throws Exception {
		Intent main = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("is_first", false).putExtra("uid", user.getU_sysid());
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, main).setup();
		WebView web = (WebView) mc.get().findViewById(R.id.webView1);
		// Pausing here and resuming at the end matches leaving the main screen for the picker and
		// coming back.
		mc.pause();

		TemplateActivity a = Robolectric.buildActivity(TemplateActivity.class, new Intent().putExtra("is_first", false)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.template_grid);
		TextView pageText = (TextView) a.findViewById(R.id.template_page);
		// The page label is filled only once the page is loaded, so the test waits for "1/2"
		// before reading the adapter.
		Host.waitFor(() -> "1/2".equals(pageText.getText().toString()));
		ListAdapter ad = grid.getAdapter();
		assertEquals(6, ad.getCount());
		// template_current marks the user's current template: shown on item 0 and hidden on item 2
		// at the start.
		assertEquals(View.VISIBLE, ad.getView(0, null, grid).findViewById(R.id.template_current).getVisibility());
		assertEquals(View.GONE, ad.getView(2, null, grid).findViewById(R.id.template_current).getVisibility());

		a.findViewById(R.id.template_next).performClick();
		Host.waitFor(() -> "2/2".equals(pageText.getText().toString()));
		// The adapter read before paging now reports 1 item, so the grid keeps one adapter across
		// pages; template_next must be disabled on the last page.
		assertEquals(1, ad.getCount());
		assertFalse(a.findViewById(R.id.template_next).isEnabled());
		a.findViewById(R.id.template_prev).performClick();
		Host.waitFor(() -> "1/2".equals(pageText.getText().toString()));

		// Tapping a template image opens a preview popup, while tapping template_use chooses the
		// template.
		ad.getView(2, null, grid).findViewById(R.id.template_image).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		ad.getView(2, null, grid).findViewById(R.id.template_use).performClick();
		Host.waitToast("设置成功");
		assertEquals(View.VISIBLE, ad.getView(2, null, grid).findViewById(R.id.template_current).getVisibility());
		// After the choice, item 2 is marked current and the served card page contains the
		// template's background colour.
		assertTrue(Host.page(UserConfig.getTempleUrl(user.getU_account())).contains("background:#f08c1e"));
		mc.resume();
		assertEquals(UserConfig.getTempleUrl(user.getU_account()), shadowOf(web).getLastLoadedUrl());
	}
}
