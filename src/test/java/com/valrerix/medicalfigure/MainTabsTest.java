package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.medicalfigure.fragment.ZhuyeFragment;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends ServerTestBase {

	static String addPost(ServerTestBase t, String author, String detail, String classids) throws Exception {
		return t.post("bulletion/addBulletion.action", "data.ftUserID", author, "data.imagePath", "1.jpg", "data.image", "1.jpg",
				"data.detail", detail, "classids", classids, "data.keyCode", "").getString("result");
	}

	static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static View view(Object at) {
		return at instanceof View ? (View) at : ((Activity) at).getWindow().getDecorView();
	}

	static String text(Object at, int id) {
		return ((TextView) view(at).findViewById(id)).getText().toString();
	}

	static ListView list(Object at) {
		return ((PullToRefreshListView) view(at).findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls row i into view, as a user's swipe would, and returns it. */
	static View row(ListView lv, int i) {
		lv.setSelection(i + lv.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	@Test
	public void tabsSwitchWithTheirTitlesAndBackTwiceLeavesForHome() throws Exception {
		loggedInAs("13800000001", "pw", "我");
		MainActivity main = main();
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("主页", text(main, R.id.title_content));
		int[] buttons = { R.id.main_fenlei, R.id.main_pengyou, R.id.main_wode, R.id.main_zhuye };
		String[][] expected = { { "fenlei", "分类" }, { "pengyou", "朋友" }, { "wode", "我的" }, { "zhuye", "主页" } };
		for (int i = 0; i < buttons.length; i++) {
			tap(main, buttons[i]);
			assertEquals(expected[i][0], host.getCurrentTabTag());
			assertEquals(expected[i][1], text(main, R.id.title_content));
		}
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void homeFeedShowsNewestPostAndOpensItsPosterAndItsPage() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		loggedInAs("13800000001", "pw", "我");
		addPost(this, doctor, "旧病例", "1");
		String id = addPost(this, doctor, "新病例", "1");
		post("bulletion/addBulletion.action", "data.originId", id, "data.srcId", id, "data.detail", "看过", "data.reply_ID", doctor);
		MainActivity main = main();
		ListView lv = list(main);
		waitFor(() -> rows(lv) == 2);
		View first = row(lv, 0);
		assertEquals("王医生 | 新病例 | 回复 | (1) | 收藏 | (0) | ", screenText(first));
		first.findViewById(R.id.zy_name).performClick();
		FriendDataActivity friend = next(main, FriendDataActivity.class);
		waitFor(() -> text(friend, R.id.wode_tv_name).equals("王医生"));
		first.findViewById(R.id.zy_image).performClick();
		ReplyActivity reply = next(main, ReplyActivity.class);
		waitFor(() -> screenText(view(reply)).contains("看过"));
	}

	@Test
	public void pullUpAddsTheNextPageUntilTheLastAndPullDownReloads() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		loggedInAs("13800000001", "pw", "我");
		for (int i = 1; i <= 12; i++) {
			addPost(this, doctor, "病例" + i, "1");
		}
		MainActivity main = main();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		ListView lv = ptr.getRefreshableView();
		ZhuyeFragment feed = (ZhuyeFragment) main.getSupportFragmentManager().findFragmentByTag("zhuye");
		waitFor(() -> rows(lv) == 10);
		feed.onPullUpToRefresh(ptr);
		waitFor(() -> rows(lv) == 12);
		assertEquals("病例1", text(row(lv, 11), R.id.zy_description));
		feed.onPullUpToRefresh(ptr);
		waitForToast("没有更新的数据了!");
		assertEquals(12, rows(lv));
		addPost(this, doctor, "病例13", "1");
		feed.onPullDownToRefresh(ptr);
		waitFor(() -> rows(lv) == 10);
		assertEquals("病例13", text(row(lv, 0), R.id.zy_description));
	}

	@Test
	public void favouriteBoxTogglesBothWaysShowingTheServersCount() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		String me = loggedInAs("13800000001", "pw", "我");
		String id = addPost(this, doctor, "病例", "1");
		post("bulletion/addFavorite.action", "userid", doctor, "sBulletinID", id);
		ListView lv = list(main());
		waitFor(() -> rows(lv) == 1);
		String[][] taps = { { "收藏成功！", "2", "1" }, { "取消收藏成功！", "1", "0" } };
		for (String[] t : taps) {
			row(lv, 0).findViewById(R.id.zy_collectnum_ll).performClick();
			waitForToast(t[0]);
			assertEquals("(" + t[1] + ")", text(row(lv, 0), R.id.zy_tv_collectnum));
			assertEquals(t[2].equals("1"), ((RadioButton) row(lv, 0).findViewById(R.id.zy_radio_shoucang)).isChecked());
			JSONObject held = post("bulletion/getItem.action", "userid", me);
			assertEquals(t[1], held.getJSONArray("result").getJSONObject(0).getString("totalFavorite"));
			assertEquals(t[2], held.getJSONArray("result1").getJSONObject(0).getString("zt"));
		}
	}

	@Test
	public void aCategoryOpensWithItsTitleAndOnlyItsPosts() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		loggedInAs("13800000001", "pw", "我");
		addPost(this, doctor, "骨折", "2 3");
		addPost(this, doctor, "感冒", "1");
		MainActivity main = main();
		tap(main, R.id.main_fenlei);
		waitFor(() -> main.findViewById(R.id.category_list).findViewById(R.id.pull_refresh_list) != null);
		ListView lv = list(main.findViewById(R.id.category_list));
		assertEquals(17, rows(lv));
		View surgery = row(lv, 1);
		assertEquals("外科 | ", screenText(surgery));
		lv.performItemClick(surgery, 1 + lv.getHeaderViewsCount(), 1);
		FilterPostsActivity filter = next(main, FilterPostsActivity.class);
		assertEquals("外科", text(filter, R.id.title_content));
		ListView posts = list(filter);
		waitFor(() -> rows(posts) > 0);
		assertEquals(1, rows(posts));
		assertEquals("骨折", text(row(posts, 0), R.id.zy_description));
	}

	@Test
	public void anUnreachableServerIsToldOnTheFeed() throws Exception {
		loggedInAs("13800000001", "pw", "我");
		server.stop();
		main();
		waitFor(() -> ShadowToast.showedToast("请求超时..."));
	}

	@Test
	public void emptyFeedsAndFriendListsSayThereIsNothing() throws Exception {
		loggedInAs("13800000001", "pw", "我");
		MainActivity main = main();
		waitFor(() -> screenText(view(main)).contains("暂无内容"));
		tap(main, R.id.main_pengyou);
		waitFor(() -> screenText(main.findViewById(R.id.attentionList)).contains("暂无内容"));
		tap(main, R.id.main_fenlei);
		waitFor(() -> main.findViewById(R.id.category_list).findViewById(R.id.pull_refresh_list) != null);
		ListView lv = list(main.findViewById(R.id.category_list));
		lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
		FilterPostsActivity filter = next(main, FilterPostsActivity.class);
		waitFor(() -> screenText(view(filter)).contains("暂无内容"));
	}
}
