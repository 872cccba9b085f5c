/*
 * Plain holder of one user's account and login data in public fields that callers read and write
 * directly.
 */
package com.belvedor.Model;

public class UserDetail
{
	public String userId;
	public int nUserId;
	public String userName;
	public String password;
	public String email;
	public String trueName;
	public String tell;
	public String phone;
	public int point;
	public float userMoney;
	public boolean bAutoLogin;
	public String gid;
	public String cityid;

	public UserDetail()
	{
	}

	/**
	 * Arguments come in a different order from the fields, with gid and cid before point and
	 * money. nUserId is not set and stays 0.
	 */
	public UserDetail(String _uid,String _userName, String _passWord, String _email,
			String _trueName, String _tell, String _phone,String _gid,String cid, int _point,
			float _userMoney, boolean bLogin)
	{
		userId = _uid;
		userName = _userName;
		password = _passWord;
		email = _email;
		trueName = _trueName;
		tell = _tell;
		phone = _phone;
		point = _point;
		userMoney = _userMoney;
		bAutoLogin = bLogin;
		gid = _gid;
		cityid=cid;
	}
}
