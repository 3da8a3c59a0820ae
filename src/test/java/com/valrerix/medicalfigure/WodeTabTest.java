/*
 * Tests the my tab of MainActivity and the screens it opens, against the test server with a user
 * saved in "userInfo" preferences. openWode builds a fresh MainActivity, keeps its controller for
 * lifecycle steps, waits for the home list and switches tabs. The tests then follow started
 * activities with next and compare view text, preferences and server records. They cover the
 * header profile, the per-user post lists, details, settings with a picked photo, feedback, about,
 * version checks and logout. The photo path set by the settings test is deleted after each test.
 */
package com.valrerix.medicalfigure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrerix.app.AppApplication;
import com.valrerix.medicalfigure.tool.ModelUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class WodeTabTest extends ServerTestBase {

	/**
	 * The Robolectric application, used for preferences, the cache directory, the content resolver
	 * and ShareSDK.
	 */
	private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
	/**
	 * Controller of the latest MainActivity built by openWode. Tests use it to reach that activity
	 * and to drive its pause, resume and destroy.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * The photo path recorded by the settings test; it stays null elsewhere, so deletePhoto does
	 * nothing then.
	 */
	private File photo;

	@After
	public void deletePhoto() {
		if (photo != null) {
			photo.delete();
		}
	}

	/**
	 * Builds a new MainActivity on each call and replaces controller. The home list is ready when
	 * it shows the empty-content text or has at least one row beyond its header and footer views,
	 * since getCount counts those too. Only then is the my tab tapped.
	 */
	private MainActivity openWode() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// the home tab first shows its posts, or its empty page
		ListView home = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> screenText(main.getWindow().getDecorView()).contains("暂无内容")
				|| home.getCount() > home.getHeaderViewsCount() + home.getFooterViewsCount());
		tap(main, R.id.main_wode);
		return main;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String pref(String key) {
		return ModelUtils.getShareData(app, "userInfo", key);
	}

	private static int iconWidth(Activity a, int id) {
		ImageView icon = (ImageView) a.findViewById(id);
		// Gives the width of the shown bitmap, or -1 when the view holds no BitmapDrawable, so a
		// missing picture fails a width check with a clear value.
		return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() : -1;
	}

	@Test
	public void headerShowsTheServersProfileWithTheIconUrlAndAnUnknownUserMustLogInAgain() throws Exception {
		// Creates a QQ outer user with an icon URL and saves it as the signed-in user.
		JSONObject qq = post("user/outerUserAdd.action", "tuser.neckName", "小李", "tuser.cmajor", "外科", "tuser.isStudent", "0",
				"tuser.itype", "1", "tuser.outerId", "qq-1", "tuser.icon_Path", "http://203.0.113.10/YiPaiDe/pic/logo/logo.png");
		ModelUtils.setShareData(app, "userInfo", "userId", qq.getJSONObject("result").getString("userId"));
		ModelUtils.setShareData(app, "userInfo", "loginState", "1");
		// as on Android, no picture from a missing file (Robolectric's default decodes any path)
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MainActivity main = openWode();
		ImageView icon = (ImageView) main.findViewById(R.id.wode_iv_myphoto);
		// Polls until the top-left pixel of the header bitmap has the expected colour value.
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == 0xff2e8bcc);
		assertEquals("昵称：小李", text(main, R.id.wode_tv_name));
		assertEquals("专业：外科", text(main, R.id.wode_tv_major));
		assertEquals("积分：0", text(main, R.id.wode_tv_jifen));

		// The server has no user with this id, so the profile request fails. The tab must toast,
		// clear loginState and forward to LoginActivity.
		ModelUtils.setShareData(app, "userInfo", "userId", "99");
		MainActivity again = openWode();
		waitForToast("获取用户信息失败，请重新登录");
		assertEquals("", pref("loginState"));
		next(again, LoginActivity.class);
	}

	@Test
	public void myPicturesRepliesAndFavouritesEachListOnlyTheirOwnPosts() throws Exception {
		String me = loggedInAs("13800000001", "123456", "我");
		String other = registerOnServer("13800000002", "123456", "他");
		for (int i = 0; i < 11; i++) {
			post("bulletion/addBulletion.action", "data.ftUserID", me, "data.imagePath", "a.jpg", "data.image", "a.jpg",
					"data.detail", "我的帖子" + i, "classids", "1", "data.keyCode", "");
		}
		String replied = post("bulletion/addBulletion.action", "data.ftUserID", other, "data.detail", "他的帖子A", "classids", "1")
				.getString("result");
		String liked = post("bulletion/addBulletion.action", "data.ftUserID", other, "data.detail", "他的帖子B", "classids", "1")
				.getString("result");
		// Adds a reply to post A with me as reply_ID, then puts B among my favourites.
		post("bulletion/addBulletion.action", "data.originId", replied, "data.srcId", replied, "data.detail", "回复", "data.reply_ID", me);
		post("bulletion/addFavorite.action", "userid", me, "sBulletinID", liked);
		MainActivity main = openWode();

		tap(main, R.id.wode_tv_mypic);
		CategoryDetailsActivity pictures = next(main, CategoryDetailsActivity.class);
		assertEquals("我的图片", text(pictures, R.id.title_content));
		GridView grid = ((PullToRefreshGridView) pictures.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// The first page holds 10 of the 11 posts, newest first, so cell 0 is post 10.
		waitFor(() -> grid.getCount() == 10);
		assertEquals("我的帖子10 | ", cell(grid, 0));
		// Pulling up loads the remaining oldest post at position 10.
		pictures.onPullUpToRefresh((PullToRefreshGridView) pictures.findViewById(R.id.pull_refresh_grid));
		waitFor(() -> grid.getCount() == 11);
		assertEquals("我的帖子0 | ", cell(grid, 10));
		grid.performItemClick(null, 0, 0);
		// Tapping the newest post opens its replies with sBulletinID "11", its server id as the
		// eleventh post added.
		assertEquals("11", next(pictures, ReplyActivity.class).getIntent().getStringExtra("sBulletinID"));

		// Replies and favourites must each list only the one post of the other user that this user
		// answered or liked.
		tap(main, R.id.wode_tv_myreply);
		GridView replies = ((PullToRefreshGridView) next(main, CategoryDetailsActivity.class).findViewById(R.id.pull_refresh_grid))
				.getRefreshableView();
		waitFor(() -> replies.getCount() == 1);
		assertEquals("他的帖子A | ", cell(replies, 0));

		tap(main, R.id.wode_tv_mycolle);
		GridView favourites = ((PullToRefreshGridView) next(main, CategoryDetailsActivity.class).findViewById(R.id.pull_refresh_grid))
				.getRefreshableView();
		waitFor(() -> favourites.getCount() == 1);
		assertEquals("他的帖子B | ", cell(favourites, 0));
	}

	private static String cell(GridView grid, int position) {
		// Builds the adapter's view for a position and flattens its text with screenText.
		return screenText(grid.getAdapter().getView(position, null, grid));
	}

	@Test
	public void detailsShowTheSavedUser() throws Exception {
		loggedInAs("13800000001", "123456", "我");
		// Each details line shows one field of the user that loggedInAs created, with its label.
		tap(openWode(), R.id.wode_tv_details);
		MydetailsActivity details = next(controller.get(), MydetailsActivity.class);
		assertEquals("用户名：我", text(details, R.id.mydetails_tv_username));
		assertEquals("我的手机号：13800000001", text(details, R.id.mydetails_tv_myphone));
		assertEquals("我的专业：内科", text(details, R.id.mydetails_tv_major));
		assertEquals("我的积分：0分", text(details, R.id.mydetails_tv_myjifen));
		assertEquals("是否是学生：是", text(details, R.id.mydetails_tv_isstudent));
	}

	@Test
	public void settingsSaveTheEditedDataAndThePhotoTheHeaderShows() throws Exception {
		String me = loggedInAs("13800000001", "123456", "我");
		// Recorded so that deletePhoto removes the file at this path after the test.
		photo = new File("/sdcard/myphoto" + me + ".jpg");
		File picked = new File(app.getCacheDir(), "picked.jpg");
		// Writes a real 40-by-30 JPEG, so the width 40 asserted on the settings screen and later
		// in the header traces back to this image.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, picked.getPath());
		// Registering the file with the media store yields the content Uri that a gallery pick
		// would return.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		MainActivity main = openWode();
		waitFor(() -> text(main, R.id.wode_tv_name).length() > 0);
		tap(main, R.id.wode_tv_setting);
		ModifyMyDataActivity modify = next(main, ModifyMyDataActivity.class);

		tap(modify, R.id.modifydata_tv_changephoto);
		SelectPicActivity select = next(modify, SelectPicActivity.class);
		tap(select, R.id.btn_pick_photo);
		// Answers the picker intent the select screen started with that Uri, then hands the select
		// screen's own result to the settings screen as its activity result.
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		shadowOf(modify).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(40, iconWidth(modify, R.id.modifydata_iv_myphoto));

		edit(modify, R.id.modifydata_tv_name, "新名字");
		edit(modify, R.id.modifydata_tv_phone, "13900000009");
		edit(modify, R.id.modifydata_tv_password, "654321");
		((Spinner) modify.findViewById(R.id.modifydata_sp_major)).setSelection(2);
		// Spinner position 2 is saved as major "骨科" with majorId "3", and the no radio as
		// isStudent "0", both locally and on the server.
		tap(modify, R.id.modifydata_radio_no);
		tap(modify, R.id.modifydata_btn_save);
		waitForToast("保存成功！");
		assertTrue(modify.isFinishing());
		assertEquals("新名字 13900000009 654321 骨科 3 0",
				pref("nickname") + " " + pref("phone") + " " + pref("password") + " " + pref("major") + " " + pref("majorId") + " " + pref("isStudent"));
		// The server record is found under the new phone, which shows the phone change was saved
		// too.
		JSONObject saved = post("user/getSingleUser.action", "mobile", "13900000009").getJSONObject("result");
		assertEquals("新名字 654321 骨科 0", saved.getString("neckName") + " " + saved.getString("password") + " "
				+ saved.getString("cmajor") + " " + saved.getString("isStudent"));

		// Pausing and resuming makes the tab reload the header, which must show the new name and
		// the 40-pixel photo.
		controller.pause().resume();
		waitFor(() -> text(main, R.id.wode_tv_name).equals("昵称：新名字"));
		assertEquals(40, iconWidth(main, R.id.wode_iv_myphoto));
	}

	@Test
	public void aProfileReplyAfterTheScreenIsGoneIsDropped() throws Exception {
		loggedInAs("13800000001", "123456", "我");
		openWode();
		// the stand-in answers nothing while its lock is held: the reply comes after the screen is gone
		synchronized (server) {
			// Drives the first activity to destroyed while the server is blocked, so its profile
			// reply lands on a destroyed screen. A second tab must still fill its header normally.
			controller.pause().resume().pause().stop().destroy();
		}
		MainActivity again = openWode();
		waitFor(() -> text(again, R.id.wode_tv_name).equals("昵称：我"));
	}

	@Test
	public void feedbackNeedsTextThenTheServerKeepsIt() throws Exception {
		String me = loggedInAs("13800000001", "123456", "我");
		tap(openWode(), R.id.wode_tv_fankui);
		FanKuiActivity fankui = next(controller.get(), FanKuiActivity.class);
		// An empty submit toasts at once, so the latest toast is read without waiting.
		tap(fankui, R.id.btn_submit);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		type(fankui, R.id.et_fankui, "希望增加搜索");
		type(fankui, R.id.et_phone, "13800000001");
		tap(fankui, R.id.btn_submit);
		waitForToast("提交成功，感谢您的支持！");
		assertTrue(fankui.isFinishing());
		assertEquals(1, server.suggestions().size());
		// The server keeps one suggestion made of the text, the contact phone and the user id, in
		// that order.
		assertEquals("希望增加搜索 13800000001 " + me, String.join(" ", server.suggestions().get(0)));
	}

	@Test
	public void aboutShowsThePageAndGoesBack() throws Exception {
		loggedInAs("13800000001", "123456", "我");
		tap(openWode(), R.id.wode_tv_about);
		AboutActivity about = next(controller.get(), AboutActivity.class);
		assertTrue(screenText(about.getWindow().getDecorView()).contains("关于 | "));
		assertTrue(screenText(about.getWindow().getDecorView()).contains("医学图片交流社区"));
		// The title's left button finishes the page.
		tap(about, R.id.title_left);
		assertTrue(about.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedOnStartAndByCheckUpdateWhichAlsoSaysWhenCurrent() throws Exception {
		loggedInAs("13800000001", "123456", "我");
		// Version 2 on the server is newer than the app, so opening the tab offers it with the
		// given notes, and the negative button dismisses the offer.
		server.setNewestVersion(2, "http://203.0.113.10/app/downloads/v2.apk", "修复问题");
		MainActivity main = openWode();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复问题", shadowOf(offer).getMessage().toString());
		click(offer, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(offer.isShowing());

		tap(main, R.id.wode_tv_new);
		CheckUpdate check = next(main, CheckUpdate.class);
		// Clears the dialog recorded at start, so the wait below sees only the dialog from the
		// check.
		ShadowAlertDialog.reset();
		tap(check, R.id.btn_checknew);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting opens the download URL with ACTION_VIEW.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(check).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://203.0.113.10/app/downloads/v2.apk", download.getDataString());

		// With version 1 as newest, the check reports that the app is current.
		server.setNewestVersion(1, "http://203.0.113.10/app/downloads/v1.apk", "");
		tap(check, R.id.btn_checknew);
		waitForToast("当前已是最新版本！");
	}

	@Test
	public void logoutClearsTheUserKeepsTheQqIdsAndTheNextStartAsksForLogin() throws Exception {
		String me = loggedInAs("13800000001", "123456", "我");
		// The QQ ids set here show that logout copies outerId and userId into "qqUserInfo" while
		// it clears "userInfo".
		ModelUtils.setShareData(app, "userInfo", "outerId", "qq-open-id");
		app.setLoginFlag(1);
		Platform wechat = ShareSDK.getPlatform(app, Wechat.NAME);
		MainActivity main = openWode();
		logOut(main);
		assertEquals("", pref("userId"));
		assertEquals("", pref("loginState"));
		assertEquals("qq-open-id", ModelUtils.getShareData(app, "qqUserInfo", "outerId"));
		assertEquals(me, ModelUtils.getShareData(app, "qqUserInfo", "userId"));
		// Logout must replace the WeChat platform instance that ShareSDK returns, start the home
		// screen and finish the activity.
		assertNotSame(wechat, ShareSDK.getPlatform(app, Wechat.NAME));
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
		// A new start with the cleared state forwards to login.
		next(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
	}
}
