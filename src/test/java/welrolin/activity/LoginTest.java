package welrolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.RelativeLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import welrolin.host.Phone;

public class LoginTest extends AppTest {

	/** Issue 3, job 1: log in and reach the main screen on the notice tab. */
	@Test
	public void logsInToNoticeTab() {
		MainForm f = login(OFF_WORK);
		List<Integer> got = received(OFF_WORK);
		assertEquals(21, (int) got.get(0));
		assertTrue(got.toString(), got.containsAll(Arrays.asList(1024, 6000, 1013, 1026, 40, 3401)));
		TabWidget w = f.getTabHost().getTabWidget();
		assertEquals(4, w.getChildCount());
		String[] titles = { "오더", "완료", "공지", "메뉴" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], ((TextView) ((RelativeLayout) w.getChildAt(i)).getChildAt(1)).getText().toString());
		assertEquals("TAB_NOTICE", f.getTabHost().getCurrentTabTag());
		assertTrue(Phone.front() instanceof NoticeList);
	}
}
