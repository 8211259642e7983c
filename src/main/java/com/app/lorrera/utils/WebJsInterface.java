/*
 * Exposes native actions to page JavaScript: each @JavascriptInterface method can be called by
 * name from the page shown in the X5WebView activity. Most methods turn their string arguments
 * into a HashMap of extras with fixed keys and start a screen through CommonUtils.startActivity,
 * using that activity as the Context. Others dial a number, close the activity, switch tabs in
 * MainActivity, open share dialogs or an external browser, or launch a mini program through
 * IntentUtils. Overloads that share a name differ only in argument count and pass extra values to
 * the screen they open. uploadPictures sets the static X5WebView.pendingUploadType, opens the
 * picture editor, and returns the chosen picture's URL to the page through notifyJsPhotoResult.
 */
package com.app.lorrera.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.app.lorrera.R;
import com.app.lorrera.activity.BaiDuNavigationActivity;
import com.app.lorrera.activity.ChatActivity;
import com.app.lorrera.activity.CompanyDetailActivity;
import com.app.lorrera.activity.FeedBackActivity;
import com.app.lorrera.activity.JobAndCompanyReportActivity;
import com.app.lorrera.activity.JobDetailSlideActivity;
import com.app.lorrera.activity.MainActivity;
import com.app.lorrera.activity.ResumeEditActivity;
import com.app.lorrera.activity.VideoInterviewCompanyDetailActivity;
import com.app.lorrera.activity.VideoInterviewPositionDetailActivity;
import com.app.lorrera.activity.VideoInterviewResultListActivity;
import com.app.lorrera.activity.X5WebView;
import com.app.lorrera.widget.ShareDialog;
import com.basic.device.IntentUtils;
import com.basic.tools.glide.BasicPictureHandle;

import java.util.HashMap;

/**
 * JS调用Android方法接口
 */
public class WebJsInterface {

	/**
	 * X5内核
	 */
	private X5WebView webView;

	/**
	 * 构造方法
	 *
	 * @param webView X5内核
	 */
	public WebJsInterface(X5WebView webView) {
		// The same object serves as Context, as starter of activities and as the activity to
		// finish.
		this.webView = webView;
	}

	/**
	 * 拨打电话
	 *
	 * @param phone 电话号码
	 */
	@JavascriptInterface
	public void callPhone(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			Uri uri = Uri.parse("tel:" + phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			webView.startActivity(intent);
		}
	}

	/**
	 * 关闭当前Activity
	 */
	@JavascriptInterface
	public void commonReturn() {
		webView.finish();
	}

	/**
	 * 启动主页面
	 */
	@JavascriptInterface
	public void startMainActivity() {
		Intent intent = new Intent(webView, MainActivity.class);
		// NEW_TASK with CLEAR_TASK clears the back stack, so MainActivity becomes the only
		// activity. The next line swaps the exit animation for a fade-out.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		webView.startActivity(intent);
		webView.overridePendingTransition(0, R.anim.anim_alpha_from_1_to_0);
	}

	/**
	 * 跳转消息中心页面
	 */
	@JavascriptInterface
	public void goMessageCenter() {
		webView.finish();
		// Uses the static MainActivity.instance to switch to tab index 3 after this page closes.
		MainActivity.instance.switchTab(3);
	}

	/**
	 * 跳转职位详情页
	 * 
	 * @param jobFlag   职位id
	 * @param fromWhere 来源
	 */
	@JavascriptInterface
	public void goJobDetailActivity(String jobFlag, String fromWhere) {
		// Fields the page does not supply are passed as empty strings, and the last argument is 0
		// in each overload.
		JobDetailSlideActivity.startJobDetailFull(webView, "", jobFlag, "", "", fromWhere, 0);
	}

	/**
	 * 跳转职位详情页（附带其他参数）
	 * @param jobFlag
	 * @param fromWhere
	 * @param duplicateCompanyTip
	 */
	@JavascriptInterface
	public void goJobDetailActivity(String jobFlag, String fromWhere, String duplicateCompanyTip) {
		JobDetailSlideActivity.startJobDetailFull(webView, "", jobFlag, "", duplicateCompanyTip, fromWhere, 0);
	}

	@JavascriptInterface
	public void goJobDetailActivity(String jobFlag, String fromWhere, String duplicateCompanyTip ,String source) {
		// The four-argument form also passes source, through startJobDetailWithExtra.
		JobDetailSlideActivity.startJobDetailWithExtra(webView, "", jobFlag, "", duplicateCompanyTip, fromWhere, source, 0);
	}
	/**
	 * 跳转公司详情页面
	 * 
	 * @param companyFlag   公司id
	 * @param showWhichPage 页面先加载哪个标签页
	 */
	@JavascriptInterface
	public void goCompanyDetailActivity(String companyFlag, String showWhichPage) {
		// The map entries become extras under these keys for CompanyDetailActivity.
		HashMap<String, String> map = new HashMap<>();
		map.put("company_flag", companyFlag);
		map.put("showWhichPage", showWhichPage);
		CommonUtils.startActivity(webView, CompanyDetailActivity.class, map);

	}

	/**
	 * 跳转公司详情页（附带其他参数）
	 * @param companyFlag
	 * @param showWhichPage
	 * @param fromSchool
	 */
	@JavascriptInterface
	public void goCompanyDetailActivity(String companyFlag, String showWhichPage,String fromSchool) {
		HashMap<String, String> map = new HashMap<>();
		map.put("company_flag", companyFlag);
		map.put("showWhichPage", showWhichPage);
		map.put("from_school", fromSchool);
		CommonUtils.startActivity(webView, CompanyDetailActivity.class, map);

	}

	/**
	 * 公司地址地图
	 */
	@JavascriptInterface
	public void jobAndCompanyMap(String companyName, String companyAddress) {
		HashMap<String, String> map = new HashMap<>();
		map.put("address", companyAddress);
		map.put("company_name", companyName);
		// MAP_LAYOUT_KEY is set to "1" alongside the address and name.
		map.put(BaiDuNavigationActivity.MAP_LAYOUT_KEY, "1");
		CommonUtils.startActivity(webView, BaiDuNavigationActivity.class, map);
	}

	/**
	 * 职位、公司举报
	 */
	@JavascriptInterface
	public void jobAndCompanyReport(String companyId, String companyName, String jobName, String jobFlag) {
		HashMap<String, String> map = new HashMap<>();
		map.put("company_id", companyId);
		map.put("company_name", companyName);
		map.put("job_name", jobName);
		map.put("job_flag", jobFlag);
		CommonUtils.startActivity(webView, JobAndCompanyReportActivity.class, map);
	}

	/**
	 * 跳转意见反馈页面
	 */
	@JavascriptInterface
	public void goFeedBackActivity() {
		CommonUtils.startActivity(webView, FeedBackActivity.class);
	}

	/**
	 * 开启客户端APP微信小程序
	 */
	@JavascriptInterface
	public void startWeChatMiniProgram(String userName) {
		if(!TextUtils.isEmpty(userName)){
			// An empty name does nothing. If the app is not installed, a toast is shown instead of
			// launching.
			if(IntentUtils.isWeChatInstalled()){
				IntentUtils.launchMiniProgram(userName);
			}else{
				ToastUtil.showToast("请先安装微信");
			}
		}
	}

	/**
	 * 是否显示右上角分享按钮
	 * 
	 * @param isShowShareButton true：显示 false：不显示
	 * @param title             分享标题
	 * @param shareDesc         分享描述
	 * @param shareIconUrl      分享图标Url
	 * @param shareUrl          分享Url
	 */
	@JavascriptInterface
	public void isShowShareButton(boolean isShowShareButton, String title, String shareDesc, String shareIconUrl, String shareUrl) {
		// The button state and share data are handed to the activity, which owns the title-bar
		// share button.
		webView.showShare(isShowShareButton, title, shareDesc, shareIconUrl, shareUrl);
	}

	/**
	 * 分享弹框
	 */
	@JavascriptInterface
	public void share(String title, String shareDesc, String shareIconUrl, String shareUrl) {
		// ShareDialog takes its arguments in the order icon URL, description, URL, title, which
		// differs from the JavaScript order.
		new ShareDialog(webView, shareIconUrl, shareDesc, shareUrl, title).show();
	}

	/**
	 * 分享弹框
	 */
	@JavascriptInterface
	public void share(String title, String shareDesc, String shareUrl) {
		new ShareDialog(webView, shareDesc, "", shareUrl, title).show();
	}

	/**
	 * 下载应用
	 */
	@JavascriptInterface
	public void downLoadAPP(String url) {
		// Both download methods open the URL in an external browser through CommonUtils.
		CommonUtils.openBrowser(url,webView);
	}

	/**
	 * 下载应用
	 */
	@JavascriptInterface
	public void downloadBuleApp(String url) {
		CommonUtils.openBrowser(url,webView);
	}

	/**
	 * 跳转视频面试职位详情页面
	 * 
	 * @param netfair_job_flag 职位id
	 * @param sid
	 */
	@JavascriptInterface
	public void goVideoInterviewJobDetailActivity(String netfair_job_flag, String sid) {
		// netfair_job_flag and sid are passed as extras under the same names.
		HashMap<String, String> map = new HashMap<>();
		map.put("netfair_job_flag", netfair_job_flag);
		map.put("sid", sid);
		CommonUtils.startActivity(webView, VideoInterviewPositionDetailActivity.class, map);

	}

	/**
	 * 跳转视频面试公司详情页面
	 * 
	 * @param company_flag 公司id
	 * @param sid
	 */
	@JavascriptInterface
	public void goVideoInterviewCompanyDetailActivity(String company_flag, String sid) {
		HashMap<String, String> map = new HashMap<>();
		map.put("company_flag", company_flag);
		map.put("sid", sid);
		CommonUtils.startActivity(webView, VideoInterviewCompanyDetailActivity.class, map);
	}

	/**
	 * 跳转视频面试结果列表页面
	 */
	@JavascriptInterface
	public void goVideoInterviewResultList() {
		CommonUtils.startActivity(webView, VideoInterviewResultListActivity.class);
	}

	/**
	 * 在线聊天
	 *
	 * @param targetId       聊天对象Id
	 * @param targetUserName 聊天对象name
	 * @param targetHead     聊天对象Head
	 */
	@JavascriptInterface
	public void gainLorreRaServiceIM(String targetId, String targetUserName, String targetHead) {
		// The chat target's id, name and head are passed under the im_ keys.
		HashMap<String, String> map = new HashMap<>();
		map.put("im_targetUserId", targetId);
		map.put("im_targetUserName", targetUserName);
		map.put("im_targetUserHead", targetHead);
		CommonUtils.startActivity(webView, ChatActivity.class, map);
	}

	/**
	 * 完善简历
	 */
	@JavascriptInterface
	public void perfectResume(){
		CommonUtils.startActivity(webView, ResumeEditActivity.class);
	}

	/**
	 * 完善简历（附带简历id）
	 *
	 * @param resumeId 简历id
	 */
	@JavascriptInterface
	public void perfectResume(String resumeId) {
		Intent intent = new Intent(webView, ResumeEditActivity.class);
		// The resume id and this page's class name are passed so the edit screen knows where it
		// was opened from.
		intent.putExtra("intent_key_create_enclosure_resume_id", resumeId);
		intent.putExtra("intent_key_from_original_page", X5WebView.class.getSimpleName());
		webView.startActivity(intent);
	}

	/**
	 * 选择图片并将结果回传网页
	 *@param uploadName 上传类型
	 *
	 */
	@JavascriptInterface
	public void uploadPictures(String uploadName){
		if(!TextUtils.isEmpty(uploadName)){
			// uploadName must be a decimal integer: Integer.valueOf throws NumberFormatException
			// otherwise, and the picker does not open. The value is kept in a static field shared
			// by every X5WebView.
			X5WebView.pendingUploadType = Integer.valueOf(uploadName);
			PictureEditorHelper.openPictureEditor(webView, new BasicPictureHandle.SingleResultCallback() {
				@Override
				public void onSingleResult(boolean isSuccess, String originUrl) {
					// The URL is returned to the page whether or not isSuccess is set.
					webView.notifyJsPhotoResult(originUrl);
				}
			});
		}
	}
}
