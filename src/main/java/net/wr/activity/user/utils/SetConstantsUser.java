/*
 * Copies the login response into the shared Constants.user, resets it on logout, applies
 * work-status changes and tests whether a session exists. Only setConstantsUser sets the session
 * id, so isHaveUser returns false until it has run. clearUserConstants undoes it by swapping in a
 * fresh User. updateWorkStatus overwrites the status fields, starts location reporting every
 * 120000 ms and can push the new status to the server in the background.
 */
package net.wr.activity.user.utils;

import java.io.File;

import net.wr.activity.home.HomeFragment;
import net.wr.constants.Constants;
import net.wr.domain.User;
import net.wr.location.LocationUtils;
import net.wr.utils.ValidateUtils;
import net.wr.utils.aysctask.UpdateUserStatusAsyncTask;

import org.json.JSONObject;

public class SetConstantsUser {
	
	//设置user常量
	public static void setConstantsUser(JSONObject job,
			String session_id) {
		Constants.user.setSession_id(session_id);
		Constants.user.setMobile(job.optString("mobile"));
		Constants.user.setIs_check(job.optString("is_check"));
		Constants.user.setNickname(job.optString("real_name"));
		Constants.user.setIs_online(job.optString("is_online"));
		Constants.user.setIs_chedui(job.optString("is_chedui"));
		Constants.user.setIs_show_fee(job.optString("is_show_fee"));
		
		JSONObject jobPicPhoto = job.optJSONObject("pic_photo");
		// The avatar defaults to the empty string, so a missing pic_photo, or a goods_img that is
		// empty or the text "null", clears any earlier avatar. For example, goods_img "/a.jpg"
		// gives DOMAIN + "/a.jpg".
		String url = "";
		if (!ValidateUtils.isEmpty(jobPicPhoto)) {
			String goods_img = jobPicPhoto.optString("goods_img");
			if (goods_img!=null && !goods_img.equals("") && !goods_img.equals("null"))
				url = Constants.DOMAIN+goods_img;
		}
		
		Constants.user.setAvatar(url);
		
		
	}
	
	//清空用户数据
	public static void clearUserConstants() {
		Constants.user = new User();
		
		Constants.regionMaps.removeAll(Constants.regionMaps);
	}
	
	//更新工作状态
	public static void updateWorkStatus(HomeFragment fragment, 
			String is_check, String is_online, String nickname, 
			String company, boolean isUpdateLocal, JSONObject picObj) {
		
		//如果本地文件不存在，替换本地图片
		if (picObj!=null) {
			String avatarUrl = Constants.user.getAvatar();
			File avatarFile = new File(avatarUrl);
			boolean isExit = avatarFile.exists();
			if (!isExit && !ValidateUtils.isEmpty(picObj)) {
				Constants.user.setAvatar("http://www.app-server.example/huoguitong"+picObj.optString("goods_img"));
			}
		}
		
		Constants.user.setIs_check(is_check);
		Constants.user.setIs_online(is_online);
		Constants.user.setNickname(nickname);
		Constants.user.setCompany(company);
		
		//启动定位服务 2min一次
		LocationUtils.startLocationService(fragment.getActivity(), 
				Constants.INTERVAL_TIME);
		fragment.setWorkBt(Constants.user.getIs_online());
		
		
		//更新用户状态
		if (isUpdateLocal) {
			// The arguments go in the order session id, is_check, is_online, nickname. The fields
			// were set above, so the task sends the new values.
			new UpdateUserStatusAsyncTask(fragment.getActivity()).execute(
					Constants.user.getSession_id(),
					Constants.user.getIs_check(), 
					Constants.user.getIs_online(), 
					Constants.user.getNickname()
					);
		}
		
	}
	
	//判断是否存在user
	public static boolean isHaveUser(){
		if (Constants.user != null 
				&& Constants.user.getSession_id() != null
				&& !Constants.user.getSession_id().equals("")
				&& !Constants.user.getSession_id().equals("null")
				) {
			return true;
		} else {
			return false;
		}
	}
	
}
