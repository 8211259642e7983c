/*
 * Discovery tab that routes taps on its entries either to fixed activities or to links served by
 * the "find_home" request. The root view is inflated once and reused across onCreateView calls,
 * while find_home is reloaded on each of those calls and after returning from login. Each resume
 * hides the red dots when no user id is stored, then asks "check_new_msg" for new counts. Those
 * counts drive three dots and the shared gossip counters in ApiUrls before MainActivity refreshes
 * its badges. Entries that need login send the user to LoginActivity with request code 706 instead
 * of opening.
 */
package com.app.lorrera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.lorrera.NetWorkRequest;
import com.app.lorrera.R;
import com.app.lorrera.net.StringCallback;
import com.app.lorrera.utils.ApiUrls;
import com.app.lorrera.utils.CommonUtils;
import com.app.lorrera.utils.UserPreferences;
import com.app.lorrera.widget.ConfirmDialog;
import com.basic.permission.PermissionRequester;
import com.basic.permission.PermissionUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：发现入口
 */
public class FindFragment extends BaseFragment {
	private View cachedView;//缓存fragment view
	private View gossipDot,partTimeWorkDot,civilServantDot;
	/**
	 * Lets only one check_new_msg request run at a time; it is cleared in that request's finally
	 * block.
	 */
	private boolean canCheckMessage=true;
	/**
	 * Stays null until find_home first succeeds, and openFindLink ignores taps until then; a
	 * failed reload keeps the previous data.
	 */
	private JSONObject findHomeData = null;//返回的发现页数据


	/**
	 * Reusing cachedView keeps the view references set in initViews valid, so initViews runs only
	 * on the first inflate.
	 */
	@Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (cachedView == null) {
			cachedView = inflater.inflate(R.layout.fragment_find, container, false);
			initViews();
		}
		/*缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。*/
		ViewGroup parent = (ViewGroup) cachedView.getParent();
		if (parent != null) {
			parent.removeView(cachedView);
		}
		loadFindHome();
		return cachedView;
	}

	private void initViews() {
		initTitleBar(cachedView);
		setTitleText("发现");
		setBackButtonVisible(false);
		setTitleBarRightVisible(false);
		gossipDot = findViewOf(cachedView, R.id.view_gossipDot);
		partTimeWorkDot = findViewOf(cachedView, R.id.view_partTimeWorkDot);
		civilServantDot = findViewOf(cachedView, R.id.view_civilServantDot);
		findClickableViewOf(cachedView, R.id.tv_gossip, true);
		findClickableViewOf(cachedView, R.id.tv_skillTraining, true);
		findClickableViewOf(cachedView, R.id.tv_promoteEducation, true);
		findClickableViewOf(cachedView, R.id.tv_graduation, true);
		findClickableViewOf(cachedView, R.id.tv_partTimeWork, true);
		findClickableViewOf(cachedView, R.id.tv_civilServant, true);
		findClickableViewOf(cachedView, R.id.tv_jobFair, true);
		findClickableViewOf(cachedView, R.id.tv_videoInterView, true);
		findClickableViewOf(cachedView, R.id.tv_salarySearch, true);
		findClickableViewOf(cachedView, R.id.tv_rentalHouse, true);
	}

	/**
	 * 加载发现页面数据，包括网络招聘会
	 */
	private void loadFindHome() {
		// No parameters are sent. The "data" object is kept whole and later read by entry keys
		// such as "part_job" or "salary_query".
		NetWorkRequest.request(getActivity(), "find_home", null, new StringCallback() {
			@Override
			public void onResult(String response) {
				try {
					JSONObject result = new JSONObject(response);
					if (result.optBoolean("success")) {
						findHomeData = result.optJSONObject("data");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 获取新消息，包括最新招聘信息等
	 */
	private void checkNewMessages() {
		//记录checkNewMessages防止刚打开就又多次调用，依靠canCheckMessage判断
		if (canCheckMessage) {
			// Cleared before the request starts, so a resume during the request skips sending
			// another.
			canCheckMessage = false;
			NetWorkRequest.request(getActivity(), "check_new_msg", null, new StringCallback() {

				@Override public void onResult(String response) {
					try {
						JSONObject result = new JSONObject(response);
						if (result.optBoolean("success")) {
							JSONObject dataObject = result.optJSONObject("data");
							// Stored in the static ApiUrls fields rather than locally. The gossip
							// dot shows if either count is above zero, so 0 new and 3 unread still
							// shows it.
							ApiUrls.gossipUnwatchedCount = dataObject.optInt("gossip_unwatchcount");
							ApiUrls.newGossipCount = dataObject.optInt("new_gossip_count");
							int new_part_job_count = dataObject.optInt("new_part_job_count");
							int new_pubjob_count = dataObject.optInt("new_pubjob_count");
							dataObject.optInt("new_rent_count");
							//有新帖子或未读的帖子，则显示小红点
							gossipDot.setVisibility(ApiUrls.newGossipCount > 0 || ApiUrls.gossipUnwatchedCount > 0 ? View.VISIBLE : View.GONE);
							//兼职页显示小红点
							partTimeWorkDot.setVisibility(new_part_job_count > 0 ? View.VISIBLE : View.GONE);
							civilServantDot.setVisibility(new_pubjob_count > 0 ? View.VISIBLE : View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs even when parsing fails, so later resumes can check again, and the
						// badges are refreshed with whatever counts ApiUrls now holds.
						canCheckMessage = true;
						MainActivity.instance.refreshBadges(2);
					}
				}
			});
		}
	}

	/**
	 * When no user id is stored, opens login for result with code 706 and returns false;
	 * onActivityResult reloads find_home for that code.
	 */
	private boolean checkLogin() {
		if (TextUtils.isEmpty(UserPreferences.getUserId())) {
			LoginActivity.launchForResult(this, 706);
			return false;
		}
		return true;
	}

	/**
	 * 如果未登陆，则隐藏小红点
	 */
	private void clearRedDotsIfLoggedOut() {
		// Zeroes the shared gossip counters as well as hiding the dots before asking MainActivity
		// to refresh its badges.
		if (TextUtils.isEmpty(UserPreferences.getUserId())) {
			ApiUrls.gossipUnwatchedCount = 0;
			ApiUrls.newGossipCount = 0;
			gossipDot.setVisibility(View.GONE);
			partTimeWorkDot.setVisibility(View.GONE);
			civilServantDot.setVisibility(View.GONE);
			MainActivity.instance.refreshBadges(2);
		}
	}

	private void openFindLink(String which) {
		if (findHomeData == null) {
			return;
		}
		// which is a key into the find_home data; a missing key or data not yet loaded makes the
		// tap do nothing. An entry opens with its "link" and "show_top" strings, and a login check
		// comes first only when "need_login" is exactly "1".
		JSONObject findEntry = findHomeData.optJSONObject(which);
		if (findEntry == null) {
			return;
		}
		if (TextUtils.equals("1", findEntry.optString("need_login"))) {
			if (!checkLogin()) {
				return;
			}
		}
		CommonUtils.openUrl(getActivity(), findEntry.optString("link"), findEntry.optString("show_top"));
	}

	/**
	 * The callback checks camera grants and then audio grants; for whichever is still missing it
	 * builds a new request that reuses this same callback, then returns. With both granted,
	 * notification state decides: if disabled, a dialog offers the settings screen and its cancel
	 * button does nothing; if enabled, the "net_fair_center" link opens.
	 */
	private void openVideoInterview() {
		PermissionRequester.Request request = getToolsComponent().newRequest();
		request.setPermissions(PermissionUtils.getCameraPermissions());
		request.setCallback(new PermissionRequester.PermissionCallback() {
			@Override
			public void onResult(boolean allGranted, List<String> deniedPermissions) {
				// 检查相机和录音权限，如果被拒绝，则直接申请
				boolean cameraAllGranted = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getCameraPermissions());
				boolean audioAllGranted = PermissionUtils.isAllPermissionsGranted(PermissionUtils.getAudioPermissions());
				if (!cameraAllGranted) {
					// 相机权限被拒绝，直接申请
					PermissionRequester.Request cameraRequest = getToolsComponent().newRequest();
					cameraRequest.setPermissions(PermissionUtils.getCameraPermissions());
					cameraRequest.setCallback(this);
					return;
				}
				if (!audioAllGranted) {
					// 录音权限被拒绝，直接申请
					PermissionRequester.Request audioRequest = getToolsComponent().newRequest();
					audioRequest.setPermissions(PermissionUtils.getAudioPermissions());
					audioRequest.setCallback(this);
					return;
				}
				boolean isEnable = CommonUtils.isNotificationEnabled();
				if (!isEnable) {
					ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "您未开启消息通知权限，无法收到HR给你的远程视频通知", "打开通知栏", "跳过");
					confirmDialog.setCanceledOnTouchOutside(false);
					confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm() {
							CommonUtils.openNotificationSettings();
						}
					});
					confirmDialog.show();
				} else {
					openFindLink("net_fair_center");
				}
			}
		});
	}

	@Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 706 is the code used by checkLogin. resultCode is not checked, so find_home reloads
		// after any return from login.
		if(requestCode == 706) {
			loadFindHome();
		}
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_gossip:
				if (checkLogin()) {
					CommonUtils.startActivity(getActivity(), GossipMyPostActivity.class, "whichPage", "FindFragmentGossip");
				}
				break;
			case R.id.tv_jobFair:
				CommonUtils.startActivity(getActivity(), JobFairActivity.class);
				break;
			case R.id.tv_videoInterView:
				if (checkLogin()) {
					openVideoInterview();
				}
				break;
			case R.id.tv_skillTraining:
				openFindLink("profession_training");
				break;
			case R.id.tv_promoteEducation:
				openFindLink("degree_edu");
				break;
			case R.id.tv_partTimeWork:
				openFindLink("part_job");
				break;
			case R.id.tv_civilServant:
				openFindLink("public_recruit");
				break;
			case R.id.tv_graduation:
				if (checkLogin()) {
					CommonUtils.startActivity(getActivity(), SchoolRecruitActivity.class);
				}
				break;
			case R.id.tv_salarySearch:
				openFindLink("salary_query");
				break;
			case R.id.tv_rentalHouse:
				CommonUtils.startActivity(getActivity(), RentalHouseActivity.class);
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		// Hides logged-out dots before checking; if a check is still running, checkNewMessages
		// returns at once.
		initStatusBarWithDarkFont(R.color.base_color, false);
		clearRedDotsIfLoggedOut();
		checkNewMessages();
	}
}
