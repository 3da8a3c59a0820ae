/*
 * Exercises the post page, ReplyActivity, as it is reached from the home feed: showing a post and
 * its pictures, listing and sending replies, toggling the favourite, deleting, and staying open
 * when requests fail. Each test builds its scene on the server with post(), as other phones would,
 * then logs in and calls openPost, which builds MainActivity, waits for the post's feed row and
 * taps its description. mainController keeps that main screen so a test can pause and resume it to
 * reload the feed, and feedRow reads through it; me is the logged-in id that feedState queries.
 * rows, rowText and replies read the reply list on screen and on the server.
 */
package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.medicalfigure.view.MyAdvViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReplyJobTest extends ServerTestBase {
	/**
	 * Prefix the app puts before stored image names; the enlarge screen's imagestr extra is
	 * checked against it.
	 */
	private static final String PIC = "http://203.0.113.10/YiPaiDe/pic/";
	/**
	 * Set only by openPost, so feedRow can be used only after openPost.
	 */
	private ActivityController<MainActivity> mainController;
	private String me;

	@Test
	public void showsAPostWithOnePictureAndItsFavouriteState() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		String id = newPost(author, "a.jpg", "胸片");
		me = loggedInAs("13800000001", "pw", "王医生");
		post("bulletion/addFavorite.action", "userid", me, "sBulletinID", id);
		// A reply is a post whose originId and srcId name the post; reply_ID names the replier.
		post("bulletion/addBulletion.action", "data.originId", id, "data.srcId", id, "data.detail", "好", "data.reply_ID", author);
		ReplyActivity reply = openPost("胸片");
		assertEquals("李医生", text(reply, R.id.reply_name));
		assertEquals("胸片", text(reply, R.id.reply_description));
		// One reply and one favourite, both set up above.
		assertEquals("(1)", text(reply, R.id.reply_replynum));
		assertEquals("(1)", text(reply, R.id.reply_collectnum));
		assertTrue(((RadioButton) reply.findViewById(R.id.reply_radio_shoucang)).isChecked());
		// With a single picture the pager stays hidden and the plain image view shows it.
		assertEquals(View.GONE, reply.findViewById(R.id.reply_viewp).getVisibility());
		tap(reply, R.id.reply_imageview);
		EnlargeActivity enlarge = next(reply, EnlargeActivity.class);
		assertEquals(PIC + "a.jpg", enlarge.getIntent().getStringExtra("imagestr"));
	}

	@Test
	public void aSingleTapOnTheSeveralPicturesPagerOpensTheCurrentOne() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		// Three names joined with ",,," make newPost send a three-picture post.
		newPost(author, "a.jpg,,,b.jpg,,,c.jpg", "三张片子");
		me = loggedInAs("13800000001", "pw", "王医生");
		ReplyActivity reply = openPost("三张片子");
		MyAdvViewPager pager = (MyAdvViewPager) reply.findViewById(R.id.reply_viewp);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, reply.findViewById(R.id.reply_imageview).getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		// Page 1 holds b.jpg, the second name.
		pager.setCurrentItem(1);
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart make a single tap, not a swipe.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		EnlargeActivity enlarge = next(reply, EnlargeActivity.class);
		assertEquals(PIC + "b.jpg", enlarge.getIntent().getStringExtra("imagestr"));
	}

	@Test
	public void repliesAreListedAndTheirNamesOpenProfiles() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		String zhang = registerOnServer("13800000003", "pw", "张医生");
		String id = newPost(author, "a.jpg", "胸片");
		// First reply, on the post itself.
		post("bulletion/addBulletion.action", "data.originId", id, "data.srcId", id, "data.detail", "像肺炎", "data.reply_ID", zhang);
		String first = replies(id).getJSONObject(0).getString("bulletinId");
		// Second reply, whose srcId is the first reply's id, so it answers that reply.
		post("bulletion/addBulletion.action", "data.originId", id, "data.srcId", first, "data.detail", "同意", "data.reply_ID", author);
		me = loggedInAs("13800000001", "pw", "王医生");
		ReplyActivity reply = openPost("胸片");
		// Replies load in the background, so the list is read only once both rows exist.
		waitFor(() -> rows(reply).getChildCount() == 2);
		assertEquals("张医生 :像肺炎", rowText(reply, 0, R.id.reply_Content));
		// A reply to a reply shows the replier, the answered reply's author and the text.
		assertEquals("李医生回复张医生 :同意", rowText(reply, 1, R.id.reply_Content));
		assertEquals("李医生", rowText(reply, 1, R.id.reply_mName));
		assertEquals("回复", rowText(reply, 1, R.id.reply_huifu_nam));
		assertEquals("张医生", rowText(reply, 1, R.id.reply_tName));
		rows(reply).getChildAt(1).findViewById(R.id.reply_mName).performClick();
		// Each name opens the profile of that user, passed as the friend extra.
		assertEquals(author, next(reply, FriendDataActivity.class).getIntent().getStringExtra("friend"));
		rows(reply).getChildAt(1).findViewById(R.id.reply_tName).performClick();
		assertEquals(zhang, next(reply, FriendDataActivity.class).getIntent().getStringExtra("friend"));
	}

	@Test
	public void aCommentIsSentOnThePostAndTheListReloads() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		String id = newPost(author, "a.jpg", "胸片");
		me = loggedInAs("13800000001", "pw", "王医生");
		ReplyActivity reply = openPost("胸片");
		tap(reply, R.id.reply_replynum_ll);
		assertEquals("评论", ((TextView) reply.findViewById(R.id.reply_con_et)).getHint().toString());
		tap(reply, R.id.reply_con_confirm);
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(reply, R.id.reply_con_et, "像肺炎");
		tap(reply, R.id.reply_con_confirm);
		// After sending, the list reloads from the server and shows the new row.
		waitFor(() -> rows(reply).getChildCount() == 1);
		assertEquals("(1)", text(reply, R.id.reply_replynum));
		assertEquals("王医生 :像肺炎", rowText(reply, 0, R.id.reply_Content));
		// A comment on the post keeps the post's id as its srcId and the sender as reply_ID.
		assertEquals(id, replies(id).getJSONObject(0).getString("srcId"));
		assertEquals(me, replies(id).getJSONObject(0).getString("reply_ID"));
	}

	@Test
	public void aReplyToAReplyNamesItsTarget() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		String zhang = registerOnServer("13800000003", "pw", "张医生");
		String id = newPost(author, "a.jpg", "胸片");
		post("bulletion/addBulletion.action", "data.originId", id, "data.srcId", id, "data.detail", "像肺炎", "data.reply_ID", zhang);
		String first = replies(id).getJSONObject(0).getString("bulletinId");
		me = loggedInAs("13800000001", "pw", "王医生");
		ReplyActivity reply = openPost("胸片");
		waitFor(() -> rows(reply).getChildCount() == 1);
		// Tapping a row targets that reply, which switches the hint and shows the second confirm
		// button.
		rows(reply).performItemClick(rows(reply).getChildAt(0), 0, 0);
		// The hint has two spaces before the name, and the check is exact.
		assertEquals("回复  张医生", ((TextView) reply.findViewById(R.id.reply_con_et)).getHint().toString());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.reply_con_confirm2).getVisibility());
		type(reply, R.id.reply_con_et, "不像");
		tap(reply, R.id.reply_con_confirm2);
		waitFor(() -> rows(reply).getChildCount() == 2);
		assertEquals("(2)", text(reply, R.id.reply_replynum));
		assertEquals("王医生回复张医生 :不像", rowText(reply, 1, R.id.reply_Content));
		// The new reply's srcId is the first reply's id, not the post's.
		assertEquals(first, replies(id).getJSONObject(1).getString("srcId"));
		// After sending, the plain comment button is shown again.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.reply_con_confirm).getVisibility());
	}

	@Test
	public void theFavouriteBoxTogglesOnTheServer() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		newPost(author, "a.jpg", "胸片");
		me = loggedInAs("13800000001", "pw", "王医生");
		ReplyActivity reply = openPost("胸片");
		RadioButton box = (RadioButton) reply.findViewById(R.id.reply_radio_shoucang);
		assertFalse(box.isChecked());
		tap(reply, R.id.reply_collectnum_ll);
		waitFor(() -> "(1)".equals(text(reply, R.id.reply_collectnum)));
		assertTrue(box.isChecked());
		// feedState reads the zt value the server gives for the first post in the feed; it follows
		// the box.
		assertEquals(1, feedState());
		tap(reply, R.id.reply_collectnum_ll);
		waitFor(() -> "(0)".equals(text(reply, R.id.reply_collectnum)));
		assertFalse(box.isChecked());
		assertEquals(0, feedState());
	}

	@Test
	public void deletingOnesOwnPostRemovesItFromTheFeed() throws Exception {
		me = loggedInAs("13800000001", "pw", "王医生");
		newPost(me, "a.jpg", "旧片");
		newPost(me, "b.jpg", "胸片");
		ReplyActivity reply = openPost("胸片");
		// The delete button shows only on one's own post.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.reply_del).getVisibility());
		tap(reply, R.id.reply_del);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		assertTrue(reply.isFinishing());
		// One of the two posts is left on the server.
		assertEquals(1, post("bulletion/getItem.action", "userid", me).getJSONArray("result").length());
		mainController.pause().resume();
		// Waiting for the surviving row first ensures the absence check runs on the reloaded feed.
		waitFor(() -> feedRow("旧片") != null);
		assertNull(feedRow("胸片"));
	}

	@Test
	public void aRefusedDeleteSaysSo() throws Exception {
		me = loggedInAs("13800000001", "pw", "王医生");
		String id = newPost(me, "a.jpg", "胸片");
		ReplyActivity reply = openPost("胸片");
		// The post is deleted behind the page's back, so the page's own delete is refused.
		post("bulletion/delBulletionItem.action", "sBulletinID", id);
		tap(reply, R.id.reply_del);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除失败！");
		assertFalse(reply.isFinishing());
	}

	@Test
	public void failedRequestsLeaveThePageOpen() throws Exception {
		me = loggedInAs("13800000001", "pw", "王医生");
		newPost(me, "a.jpg", "胸片");
		ReplyActivity reply = openPost("胸片");
		// Every request from here on fails.
		server.stop();
		tap(reply, R.id.reply_replynum_ll);
		type(reply, R.id.reply_con_et, "像肺炎");
		tap(reply, R.id.reply_con_confirm);
		tap(reply, R.id.reply_collectnum_ll);
		// the second delete is answered after the list reload that the comment started
		for (int i = 0; i < 2; i++) {
			// Clears the last toast so each round waits for a toast of its own.
			ShadowToast.reset();
			tap(reply, R.id.reply_del);
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitForToast("删除失败！");
		}
		assertFalse(reply.isFinishing());
		// The failed favourite request leaves the count unchanged.
		assertEquals("(0)", text(reply, R.id.reply_collectnum));
	}

	@Test
	public void theAuthorsRowOpensTheAuthorsProfileAndHidesDelete() throws Exception {
		String author = registerOnServer("13800000002", "pw", "李医生");
		newPost(author, "a.jpg", "胸片");
		me = loggedInAs("13800000001", "pw", "王医生");
		ReplyActivity reply = openPost("胸片");
		// Delete is hidden on someone else's post.
		assertEquals(View.GONE, reply.findViewById(R.id.reply_del).getVisibility());
		tap(reply, R.id.reply_ziliao);
		FriendDataActivity friend = next(reply, FriendDataActivity.class);
		// The profile loads in the background, so the name is awaited.
		waitFor(() -> "李医生".equals(text(friend, R.id.wode_tv_name)));
	}

	private String newPost(String author, String images, String detail) throws Exception {
		// imagePath gets the first name before ",,,", image the whole list: "a.jpg,,,b.jpg" gives
		// imagePath "a.jpg". Returns the new post's id.
		return post("bulletion/addBulletion.action", "data.ftUserID", author, "data.imagePath", images.split(",,,")[0],
				"data.image", images, "data.detail", detail, "classids", "1", "data.keyCode", "").getString("result");
	}

	private JSONArray replies(String id) throws Exception {
		// Index 0 is the first reply added; the tests rely on that order.
		return post("bulletion/getItemReplyAll.action", "sBulletinID", id).getJSONArray("result");
	}

	private int feedState() throws Exception {
		// First entry of result1 for me, the only post in these tests.
		return post("bulletion/getItem.action", "userid", me).getJSONArray("result1").getJSONObject(0).getInt("zt");
	}

	/** The home feed as a logged-in user sees it; a tap on the post's description opens its page. */
	private ReplyActivity openPost(String detail) {
		// A fresh main screen each time, kept for feedRow and for later reloads.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the startup work the main screen posted before polling for the feed.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> feedRow(detail) != null);
		// The description text is the tap target that opens the post's page.
		feedRow(detail).findViewById(R.id.zy_description).performClick();
		return next(mainController.get(), ReplyActivity.class);
	}

	private View feedRow(String detail) {
		PullToRefreshListView feed = (PullToRefreshListView) mainController.get().findViewById(R.id.pull_refresh_list);
		ListView list = feed.getRefreshableView();
		// Only rows currently laid out are searched, so an unshown post gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView d = (TextView) list.getChildAt(i).findViewById(R.id.zy_description);
			// Rows without a description view are skipped.
			if (d != null && detail.equals(d.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static ListView rows(ReplyActivity reply) {
		return (ListView) reply.findViewById(R.id.reply_list_container);
	}

	private static String rowText(ReplyActivity reply, int row, int id) {
		// Row indexes count laid-out children, which match list positions while every row is
		// shown.
		return ((TextView) rows(reply).getChildAt(row).findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
