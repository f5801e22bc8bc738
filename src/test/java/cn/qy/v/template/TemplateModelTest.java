/*
 * Table-checks TemplateModel.checkHaveNextPage with rows of {page, pagecount, expected}. A next
 * page is reported only when page is below pagecount: 1/2 and 2/3 report one, while 1/1, 2/2, 3/3
 * and 1/0 with no pages report none.
 */
package cn.qy.v.template;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class TemplateModelTest {
	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void checkHaveNextPage() {
		TemplateModel m = TemplateModel.getInstance(RuntimeEnvironment.getApplication());
		int[][] pageCountNext = { { 1, 0, 0 }, { 1, 1, 0 }, { 1, 2, 1 }, { 2, 2, 0 }, { 2, 3, 1 }, { 3, 3, 0 } };
		for (int[] c : pageCountNext) {
			m.setPage(c[0]);
			m.setPagecount(c[1]);
			// The failure message "page/count" names the row that failed, and c[2] == 1 turns the
			// expected column into a boolean.
			assertEquals(c[0] + "/" + c[1], c[2] == 1, m.checkHaveNextPage());
		}
	}
}
