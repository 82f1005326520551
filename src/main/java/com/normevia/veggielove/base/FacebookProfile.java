/*
 * Holds a user's Facebook profile as plain strings: name, id, email, sex, birth date, about text,
 * image URLs, friends and likes. The two constructors and the setters fill it, and the getters
 * return each field as stored. Only setDob changes its input, rewriting a month-first date as
 * year-month-day.
 */
package com.normevia.veggielove.base;

public class FacebookProfile
{
	 private String m_strFirstName;
	 private String m_strLastName;
	 private String m_strFBId;
	 private String m_strEmail;
	 private String m_strSex;
	 private String m_strDob;
	 private String m_strAbout;
	 private String m_strImgUrls;
	 private String m_strProfileImgUrl;
	 private String m_strFriIds;
	 private String m_strFriNames;
	 private String m_strFriUrls;
	 private String m_strLikeId;
	 private String m_strLikeName;
	 
	 /**
	  * Every field starts as an empty string, so getters never return null until a setter is given
	  * null.
	  */
	 public FacebookProfile()
	 {
		 m_strFirstName = "";
		 m_strLastName = "";
		 m_strFBId = "";
		 m_strEmail = "";
		 m_strSex = "";
		 m_strDob = "";
		 m_strAbout = "";
		 m_strImgUrls = "";
		 m_strProfileImgUrl = "";
		 m_strFriIds = "";
		 m_strFriNames = "";
		 m_strFriUrls = "";
		 m_strLikeId = "";
		 m_strLikeName = "";
	 }
	 
	 /**
	  * The friend and like fields are not assigned here and stay null, and dob is stored as passed
	  * without setDob's conversion.
	  */
	 public FacebookProfile(String fname, String lname, String FBId, String email, 
			 String sex, String dob, String about, String friends, String imgUrls, String picUrl)
	 {
		 m_strFirstName = fname;
		 m_strLastName = lname;
		 m_strFBId = FBId;
		 m_strEmail = email;
		 m_strSex = sex;
		 m_strDob = dob;
		 m_strAbout = about;
		 m_strImgUrls = imgUrls;		 
		 m_strProfileImgUrl = picUrl;
	 }
	 
	 public void setFirstName(String value)
	 {
		 m_strFirstName = value;
	 }
	 
	 public String getFirstName()
	 {
		 return m_strFirstName;
	 }
	 
	 public void setLastName(String value)
	 {
		 m_strLastName = value;
	 }
	 
	 public String getLastName()
	 {
		 return m_strLastName;
	 }
	 
	 public void setFBId(String value)
	 {
		 m_strFBId = value;
	 }
	 
	 public String getFBId()
	 {
		 return m_strFBId;
	 }
	 
	 public void setEmail(String value)
	 {
		 m_strEmail = value;
	 }
	 
	 public String getEmail()
	 {
		 return m_strEmail;
	 }
	 
	 public void setSex(String value)
	 {
		 m_strSex = value;
	 }
	 
	 public String getSex()
	 {
		 return m_strSex;
	 }
	 
	 public void setDob(String value)
	 {
		 // Any 10-character value is read as month, separator, day, separator, year: "07/25/1992"
		 // gives "1992-07-25". A value already in year-month-day form is also 10 characters and
		 // gets scrambled, so "1992-07-25" gives "7-25-19-2-".
		 if(value != null && value.length() == 10)
		 {
			 m_strDob = value.substring(6) + "-" + value.substring(0, 2) + "-" + value.substring(3, 5);
		 }
		 else
		 {
			 // Null, or any length other than 10, falls back to this fixed date.
			 m_strDob = "1990-01-01";
		 }
	 }
	 
	 public String getDob()
	 {
		 return m_strDob;
	 }
	 
	 public void setAbout(String value)
	 {
		 m_strAbout = value;
	 }
	 
	 public String getAbout()
	 {
		 return m_strAbout;
	 }
	 
	 public void setImgUrls(String value)
	 {
		 m_strImgUrls = value;
	 }
	 
	 public String getImgUrls()
	 {
		 return m_strImgUrls;
	 }
	 
	 public void setProfileImgUrl(String url)
	 {
		 m_strProfileImgUrl = url;
	 }
	 
	 public String getProfileImgUrl()
	 {
		 return m_strProfileImgUrl;
	 }
	 
	 public void setFriendsId(String ids)
	 {
		 m_strFriIds = ids;
	 }
	 
	 public String getFriendsId()
	 {
		 return m_strFriIds;
	 }
	 
	 public void setFriendsName(String names)
	 {
		 m_strFriNames = names;
	 }
	 
	 public String getFriendsName()
	 {
		 return m_strFriNames;
	 }
	 
	 public void setFriendsPicUrls(String urls)
	 {
		 m_strFriUrls = urls;
	 }
	 
	 public String getFriendsUrls()
	 {
		 return m_strFriUrls;
	 }
	 
	 public void setLikeId(String likeId)
	 {
		 m_strLikeId = likeId;
	 }
	 
	 public String getLikeId()
	 {
		 return m_strLikeId;
	 }
	 
	 public void setLikeName(String likeName)
	 {
		 m_strLikeName = likeName;
	 }
	 
	 public String getLikeName()
	 {
		 return m_strLikeName;
	 }
}
