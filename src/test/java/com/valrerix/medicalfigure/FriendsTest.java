package com.valrerix.medicalfigure;

import static com.valrerix.medicalfigure.MainTabsTest.addPost;
import static com.valrerix.medicalfigure.MainTabsTest.list;
import static com.valrerix.medicalfigure.MainTabsTest.main;
import static com.valrerix.medicalfigure.MainTabsTest.row;
import static com.valrerix.medicalfigure.MainTabsTest.rows;
import static com.valrerix.medicalfigure.MainTabsTest.text;
import static com.valrerix.medicalfigure.MainTabsTest.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.medicalfigure.fragment.PengyouListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FriendsTest extends ServerTestBase {

	private int following(String userId) throws Exception {
		return post("user/getAttentionUserList.action", "userid", userId, "PageNO", "0").getJSONArray("result").length();
	}

	private MainActivity friendsTab() {
		MainActivity main = main();
		tap(main, R.id.main_pengyou);
		waitFor(() -> main.findViewById(R.id.attentionList).findViewById(R.id.pull_refresh_list) != null);
		return main;
	}

	@Test
	public void friendListsFollowAndUnfollowAndATapOpensThatFriend() throws Exception {
		String a = registerOnServer("13800000002", "pw", "张三");
		String b = registerOnServer("13800000003", "pw", "李四");
		String c = registerOnServer("13800000004", "pw", "王五");
		String me = loggedInAs("13800000001", "pw", "我");
		post("user/attentionUser.action", "userid", me, "buserid", a);
		post("user/attentionUser.action", "userid", me, "buserid", b);
		post("user/attentionUser.action", "userid", c, "buserid", me);
		MainActivity main = friendsTab();
		ListView lv = list(main.findViewById(R.id.attentionList));
		assertEquals(2, rows(lv));
		View second = row(lv, 1);
		assertEquals("李四 | 取消关注 | ", screenText(second));
		lv.performItemClick(second, 1 + lv.getHeaderViewsCount(), 1);
		FriendDataActivity friend = next(main, FriendDataActivity.class);
		waitFor(() -> text(friend, R.id.wode_tv_name).equals("李四"));

		row(lv, 0).findViewById(R.id.button_attention).performClick();
		waitForToast("取消关注成功！");
		assertEquals("关注", text(row(lv, 0), R.id.button_attention));
		assertEquals(1, following(me));

		tap(main, R.id.attenttion_me);
		waitFor(() -> screenText(main.findViewById(R.id.attentionList)).contains("王五"));
		ListView fans = list(main.findViewById(R.id.attentionList));
		assertEquals("王五 | 关注 | ", screenText(row(fans, 0)));
		row(fans, 0).findViewById(R.id.button_attention).performClick();
		waitForToast("关注成功！");
		assertEquals("取消关注", text(row(fans, 0), R.id.button_attention));
		assertEquals(2, following(me));
	}

	@Test
	public void pullUpLoadsMoreFriendsUntilTheLastPage() throws Exception {
		String me = loggedInAs("13800000001", "pw", "我");
		for (int i = 2; i <= 13; i++) {
			String id = registerOnServer("138000000" + (10 + i), "pw", "朋友" + i);
			post("user/attentionUser.action", "userid", me, "buserid", id);
		}
		MainActivity main = friendsTab();
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.attentionList).findViewById(R.id.pull_refresh_list);
		ListView lv = ptr.getRefreshableView();
		PengyouListFragment fragment = (PengyouListFragment) main.getSupportFragmentManager().findFragmentByTag("pengyou")
				.getChildFragmentManager().findFragmentById(R.id.attentionList);
		assertEquals(10, rows(lv));
		fragment.onPullUpToRefresh(ptr);
		waitFor(() -> rows(lv) == 12);
		assertEquals("朋友13", text(row(lv, 11), R.id.textView_friendName));
		fragment.onPullUpToRefresh(ptr);
		waitForToast("没有更新的数据了!");
		assertEquals(12, rows(lv));
		server.stop();
		fragment.onPullUpToRefresh(ptr);
		waitForToast("请求超时...");
		assertEquals(12, rows(lv));
		int shown = ShadowToast.shownToastCount();
		tap(main, R.id.attenttion_me);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("请求超时...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileFollowButtonWalksTheThreeFollowStates() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		String me = loggedInAs("13800000001", "pw", "我");
		addPost(this, doctor, "病例", "1");
		MainActivity main = main();
		ListView feed = list(main);
		waitFor(() -> rows(feed) == 1);
		row(feed, 0).findViewById(R.id.zy_name).performClick();
		FriendDataActivity profile = next(main, FriendDataActivity.class);
		waitFor(() -> text(profile, R.id.wode_tv_name).equals("王医生"));
		assertEquals("返回 | 他的资料 | 王医生 | 专业：内科 | 积分：0 | 关注 | 他的图片 | 他的回复 | ", screenText(view(profile)));
		String[][] states = { { "", "取消关注" }, { "", "关注" }, { "互相关注", "取消关注" } };
		for (int i = 0; i < states.length; i++) {
			if (i == 1) {
				post("user/attentionUser.action", "userid", doctor, "buserid", me);
			}
			String before = text(profile, R.id.button_attention);
			tap(profile, R.id.button_attention);
			waitFor(() -> !text(profile, R.id.button_attention).equals(before));
			assertEquals(states[i][1], text(profile, R.id.button_attention));
			assertEquals(states[i][0], text(profile, R.id.text_attention));
		}
		assertEquals(2, post("user/getSingleByUser.action", "userid", me, "buserid", doctor)
				.getJSONArray("result1").getJSONObject(0).getInt("zt"));
	}

	@Test
	public void picturesAndRepliesOpenBeforeTheProfileHasLoaded() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		loggedInAs("13800000001", "pw", "我");
		server.stop();
		FriendDataActivity profile = Robolectric.buildActivity(FriendDataActivity.class, new Intent().putExtra("friend", doctor)).setup().get();
		for (int id : new int[] { R.id.tv_pic, R.id.tv_reply }) {
			tap(profile, id);
			assertEquals(doctor, shadowOf(profile).getNextStartedActivity().getStringExtra("id"));
		}
	}

	@Test
	public void ownProfileHidesFollowingAndListsOnesPicturesAndReplies() throws Exception {
		String doctor = registerOnServer("13800000002", "pw", "王医生");
		String me = loggedInAs("13800000001", "pw", "我");
		String theirs = addPost(this, doctor, "他人病例", "1");
		addPost(this, me, "我的病例", "1");
		post("bulletion/addBulletion.action", "data.originId", theirs, "data.srcId", theirs, "data.detail", "赞", "data.reply_ID", me);
		MainActivity main = main();
		ListView feed = list(main);
		waitFor(() -> rows(feed) == 2);
		row(feed, 0).findViewById(R.id.zy_name).performClick();
		FriendDataActivity profile = next(main, FriendDataActivity.class);
		waitFor(() -> text(profile, R.id.wode_tv_name).equals("我"));
		assertEquals(View.GONE, profile.findViewById(R.id.button_attention).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.text_attention).getVisibility());
		String[][] pages = { { "他的图片", "我的病例" }, { "他的回复", "他人病例" } };
		for (String[] page : pages) {
			tap(profile, page[0].equals("他的图片") ? R.id.tv_pic : R.id.tv_reply);
			CategoryDetailsActivity grid = next(profile, CategoryDetailsActivity.class);
			waitFor(() -> screenText(view(grid)).contains(page[1]));
			assertEquals("返回 | " + page[0] + " | " + page[1] + " | ", screenText(view(grid)));
		}
	}
}
