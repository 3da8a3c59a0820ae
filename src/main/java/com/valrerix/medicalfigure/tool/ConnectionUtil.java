/*
 * Holds the server endpoints as string constants. Each one is the base address URL, or the picture
 * root URLimg, with a fixed path appended, so changing the host means editing only those two
 * bases. Every value is built from constants, so Java folds them at compile time and inlines them
 * into the classes that use them; those classes must be recompiled after an edit.
 */
package com.valrerix.medicalfigure.tool;

/**
 * @description 联网所需要的相关链接
 * 
 */
public class ConnectionUtil {
	public static final String URL = "http://203.0.113.10/app";														// 服务端主页
	/**
	 * The picture root ends with a slash, so file or folder names such as the logo path can be
	 * appended directly.
	 */
	public static final String URLimg = "http://203.0.113.10/app/pic/"; // 图片libr的地址链接
	/**
	 * BULLETIN and CATEGORY resolve to the same path, as do USER_USERID and getUserDetails, so
	 * changing one of a pair leaves the other on the old path.
	 */
	public static final String BULLETIN = URL + "/user/getBulletinClass.action"; // 公告栏面板
	/**
	 * Composed from the picture root, giving the logo file inside its logo folder.
	 */
	public static final String LOGO = URLimg + "logo/"+"logo.png";
	public static final String USER_REGISTER = URL + "/user/userAdd.action"; // 用户注册
	public static final String USER_UPDATE = URL + "/user/userUpdate.action"; // 用户更新
	public static final String USER_LOGIN = URL + "/user/authentication.action"; // 用户登录
	public static final String USER_USERID = URL + "/user/getSingleUser.action"; // 获取单个用户信息登录
	public static final String USER_POSTS = URL + "/bulletion/addBulletion.action"; // 用户图片上传+发帖
	public static final String REQUESTURL = URL + "/picture/upload.action"; // 用户图片上传
	public static final String SHARE_URL = URL + "/bulletion/getItemShare.action"; // 分享链接地址
	public static final String CATEGORY = URL + "/user/getBulletinClass.action"; // 分类
	public static final String Class_Detail = URL + "/bulletion/getItemByClass.action";
	public static final String GETARTWORK = URL + "/bulletion/seeThePicture.action"; // 查看原图
	public static final String DetailREPLY = URL + "/bulletion/getItemReply.action"; // 动态评论动作
	public static final String ADDCOLLECT = URL + "/bulletion/addFavorite.action"; // 我要收藏
	public static final String REMOVECOLLECT = URL + "/bulletion/delFavorite.action"; // 取消收藏
	public static final String User_posts_collect = URL + "/bulletion/getItemCollectByUser.action"; // 获取个人收藏数据
	public static final String User_Posts_Reply = URL + "/bulletion/getItemReplyByUser.action"; // 获取个人评论数据
	public static final String DELETE_BULLETION = URL + "/bulletion/delBulletionItem.action"; // 删除itembulletio
	public static final String User_Posts_Detail = URL + "/bulletion/getItemByUser.action"; // 获取个人发帖数据
	public static final String FANKUI = URL + "/user/addTSuggestion.action"; // 反馈，评价
	public static final String USER_ZHUYE =URL + "/bulletion/getItem.action" ;//新闻主页
	public static final String USER_ZHUYE_Detail = URL + "/bulletion/getItemSingle.action" ;//单条动态详情
	public static final String getUserDetails = URL + "/user/getSingleUser.action" ;//用户信息详情
	public static final String VERIFICATION = URL + "/checkphone/sendCode.action" ;//发送手机验证码
	public static final String attentionFriend = URL + "/user/attentionUser.action" ;//关注好友
	public static final String unAttentionFriend = URL +"/user/unAttentionUser.action" ; //取消关注
	public static final String getSingleUserByUserId = URL + "/user/getSingleUserByUserId.action" ; //通过用户ID获取用户信息
	public static final String getSingleByUser = URL + "/user/getSingleByUser.action" ; //通过名字获取相关分离出主页的和非主页的
	public static final String getMyAttention = URL + "/user/getAttentionUser.action" ; //通过获取我关注的好友列表
	public static final String getAttentionMe = URL + "/user/getAttentionedUser.action" ; //关注我的好友的列表
	public static final String GET_MY_ATTENTION_PAGE = URL + "/user/getAttentionUserList.action" ;//获取我关注的接口
	public static final String GET_ATTENTION_ME_PAGE = URL + "/user/getAttentionedUserList.action" ;//获取关注我的接口
	public static final String CATCHERRO = URL + "/bulletion/errorMessage.action" ;//异常捕捉上报

    /**
     * Third-party sign-up and login use separate paths from the regular USER_REGISTER and
     * USER_LOGIN ones.
     */
    public static final String OUTER_USER_REGISTER = URL + "/user/outerUserAdd.action" ; //第三方用户进行注册流程
    public static final String OUTER_LOGIN = URL + "/user/getSingleUser_Outer.action" ; //第三方用户登录

	//给动态展示页面评论使用的
	public static final String getItemReplyAll = URL + "/bulletion/getItemReplyAll.action" ;//动态
	//版本更新
	public static final String CHECK_NEVERSION = URL + "/user/getNewVersion" ;//版本号的检测
	/**
	 * Points to the client package file under the downloads folder rather than to an action path.
	 */
	public static final String DOWNLOAD_NEW_VERSION = URL + "/downloads/client.apk" ;//版本的下载连接
}
