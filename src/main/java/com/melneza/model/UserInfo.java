/*
 * Plain profile record of a user with twenty fields, filled either field by field or in one step
 * from a Data object. Every field is public and also has a getter and setter that read and write
 * that same field, so both access paths share one state. Several values come in ID and text pairs,
 * such as nNationalityID and strNationality; nothing here keeps a pair in step.
 */
package com.melneza.model;

public class UserInfo {

	public String strRealName;
	public String strNickName;
	/**
	 * Gender is kept both as a number and as text; each setter changes only its own field.
	 */
	public int nGender;
	public String strGender;
	public int nBirthday;

	public String strIDCard;
	public String strMobile;
	public int nNationalityID;
	public String strNationality;

	public int nHomeTownID;
	public String strHomeTown;
	public int nDegreeID;
	public String strDegree;
	public String strWorkUnit;

	public String strAddress;
	public int nAreaID;
	public String strArea;
	public String strPosition;
	public String strEmail;
	public String strAvatar;
	

	/**
	 * Leaves every String field null and every int field 0 until set.
	 */
	public UserInfo(){
		
	}
	
	/**
	 * Copies each of the twenty fields from data by direct field access; a null data throws
	 * NullPointerException on the first read. Later changes to data's fields are not reflected
	 * here.
	 */
	public UserInfo(Data data){
		
		this.strRealName = data.strRealName;
		this.strNickName = data.strNickName;
		this.nGender = data.nGender;
		this.strGender = data.strGender;
		this.nBirthday = data.nBirthday;
		this.strIDCard = data.strIDCard;
		this.strMobile = data.strMobile;
		this.nNationalityID = data.nNationalityID;
		this.strNationality = data.strNationality;
		this.nHomeTownID = data.nHomeTownID;
		this.strHomeTown = data.strHomeTown;
		this.nDegreeID = data.nDegreeID;
		this.strDegree = data.strDegree;
		this.strWorkUnit = data.strWorkUnit;
		this.strAddress = data.strAddress;
		this.nAreaID = data.nAreaID;
		this.strArea = data.strArea;
		this.strPosition = data.strPosition;
		this.strEmail = data.strEmail;
		this.strAvatar = data.strAvatar;
		
		
	}

	public String getStrRealName() {
		return strRealName;
	}

	public void setStrRealName(String strRealName) {
		this.strRealName = strRealName;
	}

	public String getStrNickName() {
		return strNickName;
	}

	public void setStrNickName(String strNickName) {
		this.strNickName = strNickName;
	}

	public int getnGender() {
		return nGender;
	}

	/**
	 * Stores the value as given; strGender is not updated to match.
	 */
	public void setnGender(int nGender) {
		this.nGender = nGender;
	}

	public String getStrGender() {
		return strGender;
	}

	public void setStrGender(String strGender) {
		this.strGender = strGender;
	}

	public int getnBirthday() {
		return nBirthday;
	}

	public void setnBirthday(int nBirthday) {
		this.nBirthday = nBirthday;
	}

	public String getStrIDCard() {
		return strIDCard;
	}

	public void setStrIDCard(String strIDCard) {
		this.strIDCard = strIDCard;
	}

	public String getStrMobile() {
		return strMobile;
	}

	public void setStrMobile(String strMobile) {
		this.strMobile = strMobile;
	}

	public int getnNationalityID() {
		return nNationalityID;
	}

	/**
	 * Changes only the ID; strNationality keeps its old text.
	 */
	public void setnNationalityID(int nNationalityID) {
		this.nNationalityID = nNationalityID;
	}

	public String getStrNationality() {
		return strNationality;
	}

	public void setStrNationality(String strNationality) {
		this.strNationality = strNationality;
	}

	public int getnHomeTownID() {
		return nHomeTownID;
	}

	public void setnHomeTownID(int nHomeTownID) {
		this.nHomeTownID = nHomeTownID;
	}

	public String getStrHomeTown() {
		return strHomeTown;
	}

	public void setStrHomeTown(String strHomeTown) {
		this.strHomeTown = strHomeTown;
	}

	public int getnDegreeID() {
		return nDegreeID;
	}

	public void setnDegreeID(int nDegreeID) {
		this.nDegreeID = nDegreeID;
	}

	public String getStrDegree() {
		return strDegree;
	}

	public void setStrDegree(String strDegree) {
		this.strDegree = strDegree;
	}

	public String getStrWorkUnit() {
		return strWorkUnit;
	}

	public void setStrWorkUnit(String strWorkUnit) {
		this.strWorkUnit = strWorkUnit;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public void setStrAddress(String strAddress) {
		this.strAddress = strAddress;
	}

	public int getnAreaID() {
		return nAreaID;
	}

	/**
	 * Changes only the area ID; strArea is left as it was.
	 */
	public void setnAreaID(int nAreaID) {
		this.nAreaID = nAreaID;
	}

	public String getStrArea() {
		return strArea;
	}

	public void setStrArea(String strArea) {
		this.strArea = strArea;
	}

	public String getStrPosition() {
		return strPosition;
	}

	public void setStrPosition(String strPosition) {
		this.strPosition = strPosition;
	}

	public String getStrEmail() {
		return strEmail;
	}

	public void setStrEmail(String strEmail) {
		this.strEmail = strEmail;
	}

	public String getStrAvatar() {
		return strAvatar;
	}

	/**
	 * Stores the avatar string as given, with no check on its form.
	 */
	public void setStrAvatar(String strAvatar) {
		this.strAvatar = strAvatar;
	}
}
