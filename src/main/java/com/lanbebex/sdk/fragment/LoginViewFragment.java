/*
 * Builds a login screen in code and drives the login request. onCreateView publishes the instance
 * in s_loginFragment and builds a scroll view holding two buttons and a user-name field. The
 * success button calls onLogin, which checks the network and the input, makes a token from a
 * constant password and a seconds timestamp, and sends request type 1 through the base class
 * httpRequest. The reply comes back through httpCallback to loginCallback, which parses the JSON,
 * stores user fields in static LTUtil and LTUserData state, reports to
 * LanbeBexManager.loginCallback and finishes the activity.
 */
package com.lanbebex.sdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbebex.sdk.LanbeBexLoginCallback;
import com.lanbebex.sdk.LanbeBexManager;
import com.lanbebex.sdk.Util.LTUserData;
import com.lanbebex.sdk.Util.LTUtil;
import com.lanbebex.sdk.Util.ResId;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewFragment extends LTBaseFragment implements AdapterView.OnItemClickListener
{
	/**
	 * Set in onCreateView and cleared in both onDetach and onDestroy, so it is null whenever no
	 * login fragment is attached.
	 */
	public static LoginViewFragment s_loginFragment = null;
	// 页面元素
	protected EditText m_editUser = null;
	protected Button m_buttonLogin = null;
	protected Button m_buttonFail = null;
	/**
	 * Nothing in this class assigns it, so onItemClick returns at once while it stays null.
	 */
	protected PopupWindow m_popWindow = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		s_loginFragment = this;

		return initUI();
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.625 is 26.25, plus
		// 0.5 gives 26.75, cast to 26.
		return (int)(dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 27 px at density 2.625 is about 10.29, plus 0.5 truncates to
		// 10.
		return (int)(pxValue / scale + 0.5f);
	}

	// 初始化界面
	public final View initUI()
	{
		RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.setBackgroundColor(Color.TRANSPARENT);
		scrollView.setLayoutParams(rootParam);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout form = new RelativeLayout(getActivity());
		form.setBackgroundColor(Color.TRANSPARENT);
		form.setLayoutParams(layoutParams);
		// No child gets a RelativeLayout rule, so each one is placed only by its margins inside
		// this form.
		form.setGravity(Gravity.CENTER);
		int defWidth = dip2px(getActivity(), 400);
		int topMargin = 0;

		topMargin = dip2px(getActivity(), 100);
		// Only topMargin is converted from dp; the later margin arguments such as the bottom
		// margin of 30 are raw pixels.
		m_buttonFail = createButton(dip2px(getActivity(), 130), dip2px(getActivity(), 50), "fail", 20, 1, topMargin,0,0,30);
		form.addView(m_buttonFail);
		m_buttonFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports failure code -1 with an empty Data object, then closes the host
				// activity.
				LanbeBexManager.loginCallback(-1, "fail", new LanbeBexLoginCallback.Data());
				getActivity().finish();
			}
		});

		topMargin = dip2px(getActivity(), 100);
		// The left margin of 390 is in pixels and places this button beside the fail button, at
		// the same top offset.
		m_buttonLogin = createButton(dip2px(getActivity(), 130), dip2px(getActivity(), 50), "success", 20, 1, topMargin,390,0,30);
		form.addView(m_buttonLogin);
		m_buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p_view)
			{
				onLogin();
			}
		});

		// Sits 10 dp from the top and is 400 dp wide, converted with dip2px.
		m_editUser = createEditText(defWidth, RelativeLayout.LayoutParams.WRAP_CONTENT, "", "请输入用户名" , 18, 1, dip2px(getActivity(), 10), 0, 0, 0);
		m_editUser.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		m_editUser.setMaxLines(1);
		form.addView(m_editUser);
		// The form is the ScrollView's single direct child, which is all a ScrollView can hold.
		scrollView.addView(form);
		return scrollView;
	}

	/**
	 * 设置组件属性：位置
	 */
	public RelativeLayout.LayoutParams createLayoutParams(int p_width, int p_height, int topMargin, int leftMargin, int rightMargin, int bottomMargin)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( p_width, p_height);

		lp.topMargin = topMargin;
		lp.leftMargin = leftMargin;
		lp.rightMargin = rightMargin;
		lp.bottomMargin = bottomMargin;

		return lp;
	}

	/**
	 * 创建按钮
	 */
	public Button createButton(int p_width, int p_height, String p_text, float p_textSize, int p_gravity, int topMargin, int leftMargin, int rightMargin, int bottomMargin)
	{
		// Margins go straight into the layout params without dp conversion, so callers convert
		// them first, as initUI does for topMargin.
		RelativeLayout.LayoutParams lp = createLayoutParams(p_width, p_height, topMargin, leftMargin, rightMargin, bottomMargin);

		Button button = new Button(getActivity());
		button.setLayoutParams(lp);
		button.setText(p_text);
		button.setTextSize(p_textSize);

		return button;
	}

	/**
	 * 创建输入框
	 */
	public EditText createEditText(int p_width, int p_height, String p_defText, String p_hintText, float p_textSize, int p_gravity, int topMargin, int leftMargin, int rightMargin, int bottomMargin)
	{
		RelativeLayout.LayoutParams lp = createLayoutParams(p_width, p_height, topMargin, leftMargin, rightMargin, bottomMargin);

		EditText editText = new EditText(getActivity());
		editText.setLayoutParams(lp);
		editText.setText(p_defText);
		editText.setHint(p_hintText);
		editText.setTextSize(p_textSize);

		return editText;
	}

	@Override
	public void onDetach()
	{
		s_loginFragment = null;
		super.onDetach();
	}

	@Override
	public void onDestroy()
	{
		s_loginFragment = null;

		super.onDestroy();
	}

	/**
	 * 设置用户名
	 */
	public void setUserName(String p_userName)
	{
		LTUserData.s_curUserName = p_userName;
		// m_editUser exists only after onCreateView has run initUI; an earlier call throws
		// NullPointerException.
		m_editUser.setText(p_userName);
	}

	@Override
	public void onClick(View p_view)
	{
		try
		{
			int id = p_view.getId();

			// Ids are resolved by name through ResId on every click; the buttons built in initUI
			// use their own listeners instead of this method.
			if(id == ResId.getResId("id", "lanbebex_login_btn_submit"))
			{
				onLogin();
			}
			else if(id == ResId.getResId("id", "lanbebex_cancel_btn"))
			{
				getActivity().finish();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 */
	public void onLogin()
	{
		String channelId = LTUtil.getMetadata(getActivity(), "channel_id");
		String userName = m_editUser.getText().toString();
		String password = "000000";

		// Each failed check only logs and returns, so nothing appears on screen.
		if(!LTUtil.checkNetInfo())
		{
			Log.e("LanbebexSdk", "login failed, please check network.");
			return;
		}

		if(!LTUtil.checkNameAndPassword(getActivity(), userName, password))
		{
			Log.e("LanbebexSdk", "login failed, please check input illegality");
			return;
		}
		

		// The seconds timestamp acts as the uuid and also feeds the token, so two logins in the
		// same second produce the same pair.
		String uuid = (System.currentTimeMillis()/1000) + "";
		String token = LTUtil.getToken(password, uuid);
		String url = LTUtil.getLoginUrl(getActivity(), channelId, uuid, "name", userName, "token", token);

		if(LanbeBexManager.isSdkDebug()){Log.i("lanbebexSdk", "login:" + url);}
		// Request type 1 is the value httpCallback routes to loginCallback.
		httpRequest(1, url);
	}

	/**
	 * popwindow菜单中，用户选项点击回调
	 */
	@Override
	public void onItemClick(AdapterView<?> p_adapterView, View p_view, int p_position, long p_id)
	{
		if(m_popWindow == null)
		{
			return;
		}

		// The name is taken from the tapped row and filled in only when saved user data exists for
		// it, while the popup is dismissed either way.
		TextView userNameText = p_view.findViewById(ResId.getResId("id", "lanbebex_login_list_user_name"));
		if(userNameText != null)
		{
			LTUserData userData = LTUtil.getInstance().getUserData(getActivity(), userNameText.getText().toString());
			if(userData != null)//设置用户名
			{
				setUserName(userData.userName);
			}
		}

		m_popWindow.dismiss();
		m_popWindow = null;
	}

	/**
	 * 回调
	 */
	@Override
	public void httpCallback(int p_requestType, int p_resultCode, String p_resultStr)
	{
		// Type 2 is only named in the log; only type 1 is handled below.
		if(LanbeBexManager.isSdkDebug() || LanbeBexManager.isDebug())
		{
			String requestTypeName = p_requestType + "";

			if(p_requestType == 1)
			{
				requestTypeName = "login";
			}
			else if(p_requestType == 2)
			{
				requestTypeName = "auto register";
			}

			Log.i("lanbebexSdk", String.format("requestType:%s, resultCode:%d, resultStr:%s", requestTypeName, p_resultCode, p_resultStr));
		}

		if(p_requestType == 1)//登陆
		{
			loginCallback(p_resultCode, p_resultStr);
		}
	}

	/**
	 * 登陆回调
	 */
	public void loginCallback(int p_resultCode, String p_resultStr)
	{
		// A non-zero transport result code shows the raw result string in a toast and skips JSON
		// parsing.
		if(p_resultCode != 0)
		{
			Toast.makeText(getActivity(), "登录失败 " + p_resultStr, Toast.LENGTH_SHORT).show();
			return;
		}

		try
		{
			JSONObject jsonObj = new JSONObject(p_resultStr);
			// getInt throws JSONException when ret is missing, and the catch below only prints it.
			int ret = jsonObj.getInt("ret");

			if(0 == ret)//用户认证成功
			{
				Toast.makeText(getActivity(), "登录成功 " , Toast.LENGTH_SHORT).show();

				if(jsonObj.has("data") && jsonObj.getJSONObject("data") != null)
				{
					JSONObject dataObj = jsonObj.getJSONObject("data");
					// Only user_id, session_id and is_bindphone are checked. is_idauth, user_phone
					// and user_name are read with getInt or getString, which throw JSONException
					// if absent and end in the catch below.
					if(!dataObj.has("user_id") || dataObj.getString("user_id") == null
						|| !dataObj.has("session_id") || dataObj.getString("session_id") == null
						|| !dataObj.has("is_bindphone"))
					{
						Log.e("lanbebexSdk", "login callback data arg empty!");
						return;
					}

					LTUtil.realNameNumber = dataObj.getInt("is_idauth");
					LTUtil.s_realNameNumberSign = LTUtil.realNameNumber;
					Log.e("realNameNumber", LTUtil.realNameNumber+"");
					LTUtil.user_id = dataObj.getString("user_id");
					LTUtil.s_phonesign = dataObj.getInt("is_bindphone");
					LTUtil.s_userPhone = dataObj.getString("user_phone");
					LTUserData.s_curUserNameLogin = dataObj.getString("user_name");
					String userName = m_editUser.getText().toString();
					// An empty password is saved together with the name typed in m_editUser, not
					// the user_name returned by the server.
					String pasw = "";
					LTUserData.s_curUserId = dataObj.getString("user_id");
					LTUserData.s_curUserName = userName;
					LTUserData.s_curPassword = pasw;

					LTUtil.getInstance().saveUserData(getActivity(), userName, pasw, true);

					LanbeBexLoginCallback.Data data = new LanbeBexLoginCallback.Data();

					data.userId = LTUserData.s_curUserId;
					data.sessionId = dataObj.getString("session_id");
					// The shared register flag is copied and then reset, so it is reported true
					// for at most one login.
					data.isRegister = LTUserData.s_isRegister;

					LTUserData.s_isRegister = false;

					LTUserData.s_hasLogin = true;
					LanbeBexManager.loginCallback(0, "succeed", data);

					// Finishing the activity ends the login flow; every other branch leaves the
					// screen open for another attempt.
					getActivity().finish();
				}
				else
				{
					Log.e("lanbebexSdk", "login callback data empty!");
				}

			}
			else if(-1 == ret)
			{
				// The ret codes -1, -2 and -201 get fixed messages; any other value shows the
				// server's msg field, and getString throws if msg is absent.
				Toast.makeText(getActivity(), "帐号不存在", Toast.LENGTH_SHORT).show();
			}
			else if(-2 == ret)
			{
				Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_SHORT).show();
			}
			else if(-201 == ret)
			{
				Toast.makeText(getActivity(), "输入为空", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), "登录失败:" + jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
