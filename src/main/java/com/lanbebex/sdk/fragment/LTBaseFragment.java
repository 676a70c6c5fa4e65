/*
 * Base fragment that gives subclasses fragment-transaction helpers, click registration and one
 * outstanding HTTP GET whose result is routed to an overridable httpCallback. httpRequest keeps at
 * most one live callback in m_httpCallback. Starting a new request disconnects the previous one,
 * the callback clears the field when it fires, and onDestroy disconnects any request still
 * pending, so a destroyed fragment gets no result.
 */
package com.lanbebex.sdk.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lanbebex.sdk.Util.LTHttpHandler;
import com.lanbebex.sdk.Util.LTUtil;

public class LTBaseFragment extends Fragment implements View.OnClickListener
{
	protected Dialog m_waitDialog = null;
	protected TextView m_waitDescText = null;
	protected boolean m_isAutoCloseWait = true;
	
	protected LTUtil.HttpCallback m_httpCallback = null;

	@Override
	public void onDestroy()
	{
		m_waitDialog = null;
		m_waitDescText = null;
		if(m_httpCallback != null)
		{
			LTHttpHandler.disconnect(m_httpCallback);
			m_httpCallback = null;
		}

		super.onDestroy();
	}

	/**
	 * 开始事物
	 */
	public FragmentTransaction beginTransaction()
	{
		// Needs the fragment to be attached, since getActivity() returns null otherwise.
		return getActivity().getFragmentManager().beginTransaction();
	}

	/**
	 * 替换fragment
	 */
	public void replaceFragment(int p_containerViewId, Fragment p_newFragment)
	{
		// Every fragment added or replaced through these helpers gets the same tag, so the tag
		// cannot tell them apart.
		beginTransaction().replace(p_containerViewId, p_newFragment, "flag").commit();
	}

	/**
	 * 增加fragment
	 */
	public void addFragment(int p_containerViewId, Fragment p_newFragment)
	{
		beginTransaction().add(p_containerViewId, p_newFragment, "flag").commit();
	}

	/**
	 * 移除fragment
	 */
	public void removeFragment(Fragment p_newFragment)
	{
		beginTransaction().remove(p_newFragment).commit();
	}

	public void regClickListener(View p_rootView, int p_id)
	{
		// findViewById returns null for an id that is not under p_rootView, and this line then
		// throws NullPointerException.
		p_rootView.findViewById(p_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View p_view)
	{
	}

	/**
	 * http请求
	 */
	public void httpRequest(int p_requestType, String p_url)
	{
		if(m_httpCallback != null)
		{
			LTHttpHandler.disconnect(m_httpCallback);
		}

		m_httpCallback = new LTUtil.HttpCallback() {
			@Override
			public void httpCallback(int p_requestType, int p_resultCode, String p_resultStr)
			{
				// Cleared before the result is delivered, so a new httpRequest made from inside
				// httpCallback finds nothing to disconnect, and onDestroy skips a request that has
				// already finished.
				m_httpCallback = null;

				try
				{
					// Exceptions from the subclass handler are printed and swallowed here instead
					// of reaching the HTTP layer.
					LTBaseFragment.this.httpCallback(p_requestType, p_resultCode, p_resultStr);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		LTUtil.httpGet(p_requestType, p_url, m_httpCallback);
	}

	public void httpCallback(int p_requestType, int p_resultCode, String p_resultStr)
	{
	}

	/**
	 * 收到返回键
	 */
	public boolean onReturn()
	{
		// false means the back key was not consumed; a subclass may override this to return true.
		return false;
	}
}
