/*
 * Builds and opens the ShareSDK one-key share panel for one piece of content, passing the caller's
 * title, links, image, comment and site fields through to it. It also adds a custom copy button
 * whose click puts the share text on the system clipboard, and registers a result callback before
 * showing the panel.
 */
package com.valrerix.medicalfigure.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OneKeyShareCallback;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valrerix.medicalfigure.R;

public class ShareDialog {
	 private Context context;
	 public   ShareDialog(Context context){
		 this.context = context;
		}
	 /**
	  * Replaced with a new OnekeyShare on every showShare call, so settings never carry over
	  * between shares.
	  */
	 private OnekeyShare oks;
	
	 

	// 分享
	public void showShare(String title, String TitleUrl, final String text,
			String imageUrl, String url, String comment, String site,
			String siteUrl) {
		  oks = new OnekeyShare();
		     /**关闭sso授权 */
			oks.disableSSOWhenAuthorize();
	// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.logo, context.getString(R.string.app_name));
			// title标题，印象笔记、邮箱、信息、微信、易信、人人网、QQ和QQ空间使用
			oks.setTitle(title);
			// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			oks.setTitleUrl(TitleUrl);
			// text是分享文本，所有平台都需要这个字段
			oks.setText(text);
			//imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
			oks.setImageUrl(imageUrl);
			// url仅在微信（包括好友和朋友圈）中使用
			oks.setUrl(url);
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment(comment);
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(site);
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl(siteUrl);
			// The same drawable serves as both the enabled and the disabled icon of the copy
			// button.
			Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.copy_link); 
		      Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.copy_link);; 
		      String label = "复制"; 
		      // text is declared final because this listener captures it; the toast appears before
		      // the copy runs.
		      View.OnClickListener listener = new View.OnClickListener() { 
		               @Override
		               public void onClick(View v) { 
		                         
		                	   Toast.makeText(context, "已经粘贴至剪贴板", Toast.LENGTH_SHORT).show();  
		                	   ClipboardManager clip =  (ClipboardManager)context. getSystemService(Context.CLIPBOARD_SERVICE);  
		                	   clip.setText(text);  
		                	     
		                      
		               } 
		      }; 
		      oks.setCustomerLogo(enableLogo, disableLogo, label, listener); 
			// 分享结果回调
			oks.setCallback(new OneKeyShareCallback(context));
			 oks.setSilent(true);
			// 启动分享GUI
			oks.show(context);	
	}

}
