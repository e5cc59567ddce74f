/*
 * Logs a teacher or parent in through a chain of EventBus requests. The button handler checks the
 * two fields, digests the password with MD5 and posts an update-dispatch request. Each successful
 * response handler then posts the next request (authorize, then logon), carrying the account, the
 * digested password and the selected user type along. After logon, teachers go to child selection,
 * while parents have their children fetched over HTTP. One child leads to a student token request
 * whose result is saved in the application before the container screen opens; several children
 * open the parent chooser instead.
 */
package cn.selrilia.android.easyhome.child.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import cc.zuv.android.ui.ViewStack;
import cc.zuv.utility.DigestCoder;

import cn.selrilia.android.easyhome.child.MyKidConfig;
import cn.selrilia.android.easyhome.child.R;
import cn.selrilia.android.easyhome.child.application.MyKidApplication;
import cn.selrilia.android.easyhome.child.persist.ChildInfo;
import cn.selrilia.android.easyhome.child.persist.StudentInfo;
import cn.selrilia.android.easyhome.child.response.ChildTokenResult;

import com.mykidedu.android.common.event.EventGeTuiClientIdReq;
import com.mykidedu.android.common.event.EventUpdateDispatchReq;
import com.mykidedu.android.common.event.EventUpdateDispatchRes;
import com.mykidedu.android.common.event.EventUserAuthorizeReq;
import com.mykidedu.android.common.event.EventUserAuthorizeRes;
import com.mykidedu.android.common.event.EventUserLogonReq;
import com.mykidedu.android.common.event.EventUserLogonRes;
import com.mykidedu.android.common.persist.User;
import com.mykidedu.android.common.response.impl.NsmUsersBabysGet;
import com.mykidedu.android.common.smarthttp.SmartCallback;
import com.mykidedu.android.common.smarthttp.SmartClient;
import com.mykidedu.android.common.ui.utility.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserLogonActivity extends UBaseActivity implements
		MyKidConfig {
	private Logger logger = LoggerFactory.getLogger(UserLogonActivity.class);
	/**
	 * Built in prev from the application; used only for the babys list request and the student
	 * token request.
	 */
	private SmartClient m_smartclient;

	private MyKidApplication m_application;

	/**
	 * Static double-back exit flag, shared by every instance. onKeyDown sets it, and mHandler
	 * clears it when the delayed message arrives.
	 */
	static boolean isExit = false;

	/**
	 * Any message delivered here clears isExit, so a second back press after the delay starts the
	 * exit cycle over.
	 */
	static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	private RadioGroup rg_logon_identity;
	private EditText et_logon_account;
	private EditText et_logon_password;
	private Button bt_logon_grant;

	@Override
	public void prev(Bundle savedInstanceState) {
		super.prev(savedInstanceState);
		init(R.layout.activity_userlogon);
		m_application = (MyKidApplication) getApplication();
		// Must come after m_application is assigned, because the client is built from it.
		m_smartclient = new SmartClient(m_application);

		// Registering here is what lets the onEventMainThread methods below receive responses.
		// destroy must unregister to match, or the bus keeps a reference to this activity.
		EventBus.getDefault().register(this);
	}

	/**
	 * Id获取
	 */
	@Override
	public void find() {

		rg_logon_identity = (RadioGroup) findViewById(R.id.rg_logon_identity);
		et_logon_account = (EditText) findViewById(R.id.et_logon_account);
		et_logon_password = (EditText) findViewById(R.id.et_logon_password);
		bt_logon_grant = (Button) findViewById(R.id.bt_logon_grant);

	}

	/**
	 * 事件绑定
	 */
	@Override
	public void bind() {
		rg_logon_identity.setOnCheckedChangeListener(onCheckedChangeListener);
		bt_logon_grant.setOnClickListener(onClickListener);
	}

	/**
	 * 界面渲染
	 */
	@Override
	public void rend() {
	}

	/**
	 * 初始数据访问
	 */
	@Override
	public void post() {
	}

	@Override
	public void destroy() {
		EventBus.getDefault().unregister(this);
	}

	/* 用户身份： 教师-teacher; 家长-parent */
	private String userType = "teacher";

	/**
	 * userType starts as "teacher", so logging in without touching the group uses teacher. Any
	 * checked id other than the parent button also falls back to teacher and its hints.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.rb_logon_parent:
				userType = "parent";
				et_logon_account.setHint(getResources().getString(
						R.string.logon_hint_account_parent));
				et_logon_password.setHint(getResources().getString(
						R.string.logon_hint_password_parent));
				break;
			case R.id.rb_logon_teacher:
				userType = "teacher";
				et_logon_account.setHint(getResources().getString(
						R.string.logon_hint_account_teacher));
				et_logon_password.setHint(getResources().getString(
						R.string.logon_hint_password_teacher));
				break;
			default:
				userType = "teacher";
				et_logon_account.setHint(getResources().getString(
						R.string.logon_hint_account_teacher));
				et_logon_password.setHint(getResources().getString(
						R.string.logon_hint_password_teacher));
				break;
			}

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			String account = et_logon_account.getText().toString();
			String password = et_logon_password.getText().toString();
			// Either empty field stops here with a toast, before the progress indicator is shown
			// or anything is posted.
			if (StringUtils.IsEmpty(account)) {
				toast("账号不能为空");
				return;
			}
			if (StringUtils.IsEmpty(password)) {
				toast("密码不能为空");
				return;
			}

			// The response handlers hide this again on every failure, and the logon handler hides
			// it in all cases.
			showProgress(true);
			// The password is replaced by its hex-encoded MD5 digest, so only the digest travels
			// through the event chain.
			password = DigestCoder.getHexString(DigestCoder.Digest("MD5",
					password));
			// First step of the chain; the reply arrives in
			// onEventMainThread(EventUpdateDispatchRes).
			EventBus.getDefault().post(
					new EventUpdateDispatchReq(account, password, userType));
		}
	};

	/**
	 * Second step. Result code 1 means success and forwards account, encpass, the background and
	 * simulate flags, and the current userType to the authorize request. Any other code hides
	 * progress and toasts the server message.
	 */
	public void onEventMainThread(EventUpdateDispatchRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		String account = res.getAccount();
		String encpass = res.getEncpass();
		boolean background = res.isBackground();
		boolean simulate = res.isSimulate();
		logger.info("res : " + code);
		if (code == 1) {
			EventBus.getDefault().post(
					new EventUserAuthorizeReq(account, encpass, background,
							simulate, userType));
		} else {
			showProgress(false);
			Toast.makeText(getApplicationContext(), "登录失败:" + msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Third step. The nonce from the authorize reply goes into the logon request, together with
	 * the Getui client id held by the application.
	 */
	public void onEventMainThread(EventUserAuthorizeRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		String account = res.getAccount();
		String encpass = res.getEncpass();
		String nonce = res.getNonce();
		boolean background = res.isBackground();
		boolean simulate = res.isSimulate();
		logger.info("res : " + code);
		if (code == 1) {
			EventBus.getDefault().post(
					new EventUserLogonReq(nonce, account, encpass, background,
							simulate, m_application.getGeTuiClientId(),
							userType));
		} else {
			showProgress(false);
			Toast.makeText(getApplicationContext(), "登录失败:" + msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Last step. A background result only logs and hides progress; the report, navigation and
	 * failure toast below run only for foreground logons.
	 */
	public void onEventMainThread(EventUserLogonRes res) {
		int code = res.getResultCode();
		String msg = res.getResultMsg();
		boolean background = res.isBackground();
		logger.info("res : " + code);
		showProgress(false);
		if (!background) {
			if (code == 1) {

				boolean isNeedReported = false;
				// A report is posted when the last reported token differs from the current one, or
				// else when the last reported client id differs from the current one. The equals
				// calls need both reported values to be non-null.
				if (!m_application.getReportedToken().equals(
						m_application.getToken())) {
					isNeedReported = true;// Token已更新或初次登陆，需要报告

				} else if (!m_application.getReportedClientid().equals(
						m_application.getGeTuiClientId())) {
					isNeedReported = true;// 个推ClientID刚生成或已更新，需要报告
				}
				if (isNeedReported) {
					EventBus.getDefault().post(
							new EventGeTuiClientIdReq(m_application
									.getGeTuiClientId()));
				}

				// Teachers go straight to child selection. Parents stay here until their children
				// list comes back.
				if (userType.equals("teacher")) {
					startActivity(new Intent(this,
							ChooseChildTeacherActivity.class));
				} else if (userType.equals("parent")) {
					getSeveralChildrenOfParent();
				}

			} else {
				showProgress(false);
				Toast.makeText(getApplicationContext(), "登录失败:" + msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private User m_user;

	/**
	 * Requests <apis server>/nsm/users/{userId}/babys. If getUser_2 returns null, nothing is sent;
	 * progress is already hidden, so the screen simply stays as it is.
	 */
	private void getSeveralChildrenOfParent() {

		m_user = m_application.getUser_2();
		if (m_user != null) {
			String url = m_application.getApisServerURL() + "/nsm/users/"
					+ m_user.getUserId() + "/babys";
			m_smartclient.get(url, new SmartCallback<NsmUsersBabysGet>() {

				@Override
				public void onSuccess(int statusCode, NsmUsersBabysGet result) {

					// A null data block or null babys list ends the callback with no message.
					if (result.getData() != null) {
						List<NsmUsersBabysGet.Item> list = result.getData()
								.getBabys();
						if (list != null) {
							int childSize = list.size();
							// For example, 0 babys shows a toast and stays on this screen, 1
							// requests that student's token, and 3 open ChooseChildParentActivity
							// and finish this one.
							switch (childSize) {
							case 0:
								toast("没有查询到小孩信息！");
								break;
							case 1:
								// Runs exactly once, since the list size is 1 here.
								for (NsmUsersBabysGet.Item item : list) {
									long studentId = item.getStudentid();
									getChildToken(studentId);
								}
								break;
							default:
								startActivity(new Intent(UserLogonActivity.this,
										ChooseChildParentActivity.class));
								finish();

							}
						}
					}

				}

				@Override
				public void onFailure(int statusCode, String message) {
					logger.error("NsmUsersBabysGet failure : " + statusCode
							+ "," + message);
					// Only status 1006 or 4 hands off to tokenInvalid; other failures are just
					// logged.
					if (statusCode == 1006 || statusCode == 4) {
						tokenInvalid();
					}

				}
			}, NsmUsersBabysGet.class);

		}

	}

	/**
	 * 获取家长所在小孩token
	 */
	private void getChildToken(long studentId) {
		// A student id of 0 skips the request entirely, with no toast or log.
		if(studentId != 0){
		String url = m_application.getApisServerURL()
					+ "/account/login/student/"+studentId;
			// POSTs to /account/login/student/{studentId} and expects a ChildTokenResult.
			m_smartclient.post(url,
					new SmartCallback<ChildTokenResult>() {

						@Override
						public void onSuccess(int statusCode, ChildTokenResult result) {
							if (result != null) {
								if (result.getData() != null) {
									ChildTokenResult.Data data = result.getData();
									if (data != null) {
										long userId = data.getUserid();
										String token, avatar;
										// An empty or missing access token, name or head file is
										// stored as "", so ChildInfo always gets a non-null string
										// for these fields.
										if (StringUtils.NotEmpty(data
												.getAccesstoken())) {
											token = data.getAccesstoken();
										} else {
											token = "";
										}
										long expireTime = data.getExpiretime();

										StudentInfo studentInf = result.getData()
												.getStudentinfo();
										ChildInfo childInfo = new ChildInfo();

										// Without student info, the ChildInfo keeps only userId,
										// token and expireTime, which are set below.
										if (studentInf != null) {

											childInfo.setSchoolId(studentInf
													.getSchoolid());

											if (StringUtils.NotEmpty(studentInf
													.getSchoolname())) {
												childInfo
														.setSchoolName(studentInf
																.getSchoolname());
											} else {
												childInfo.setSchoolName("");
											}

											childInfo.setGradeId(studentInf.getGradeid());

											if (StringUtils.NotEmpty(studentInf
													.getGradename())) {
												childInfo
														.setGradeName(studentInf
																.getGradename());
											} else {
												childInfo.setGradeName("");
											}

											childInfo.setClassId(studentInf
													.getClassid());

											if (StringUtils.NotEmpty(studentInf
													.getClassname())) {
												childInfo
														.setClassName(studentInf
																.getClassname());
											} else {
												childInfo.setClassName("");
											}

											childInfo.setStudentId(studentInf
													.getStudentid());

											if (StringUtils.NotEmpty(studentInf
													.getStudentname())) {
												childInfo
														.setStudentName(studentInf
																.getStudentname());
											} else {
												childInfo.setStudentName("");
											}

											if (StringUtils.NotEmpty(studentInf
													.getHeadfile())) {
												avatar = studentInf.getHeadfile();
											} else {
												avatar = "";
											}

											childInfo.setStudentAvatar(avatar);
										}

										// The child's own user id, token and expiry come from
										// data, not from the student info.
										childInfo.setUserId(userId);
										childInfo.setToken(token);
										childInfo.setExpireTime(expireTime);
										// 保存小孩信息
										m_application.saveDBChildInfo(childInfo);
										// 设置小孩信息
										m_application.setChildInfo(childInfo);
										// 保存Token
										m_application.setToken(token, expireTime);

										// 跳转到容器界面
										Intent intent_container = new Intent(
												UserLogonActivity.this,
												ContainerActivity.class);
										// SINGLE_TOP reuses ContainerActivity if it is already at
										// the top of the task instead of stacking a second copy.
										intent_container
												.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent_container);

										// Finishing removes the logon screen, so back from the
										// container does not return here.
										finish();
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode, String message) {
							logger.error("GetChildToken failure : "
									+ statusCode + "," + message);
							// Unlike the babys request, this failure path never calls
							// tokenInvalid; it only logs and toasts.
							toast("登录失败:" + message);

						}
					}, ChildTokenResult.class);
		
		
		
		}		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The first back press arms isExit and schedules a reset in 2000 ms; a second press before
		// the reset closes the application. For example, presses at 0 s and 1.5 s exit, while
		// presses at 0 s and 2.5 s only re-arm the flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true; // 准备退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessageDelayed(0, 2000); // 2秒后重置退出标志
			} else {
				ViewStack.closeApplication();

			}
		}

		// super.onKeyDown is never called, and every key, back included, is reported as not
		// handled.
		return false;
	}

}
