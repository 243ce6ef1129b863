/*
 * Holds one customer's profile values as private fields, each with a getter and setter pair. Only
 * two getters change what they return. getGSMNoForLogin turns a null or empty value into the
 * string "0", and getLastPasswordChangeDate turns null into an empty string, so callers of those
 * two never see null. The other getters return the stored value as is: null for unset strings, and
 * 0 or false for unset primitives.
 */
package com.seldalia.pronet.network.model;

public class CustomerInfo{
	private String ADShowDate;
	private String ADShowingIndex;
	private String CustomerEmail;
	private long CustomerID;
	private String CustomerName;
	private String CustomerType;
	private String GSMNoForLogin;
	private boolean IsPassworChangeRequired;
	private String LastLoginDate;
	private String ProfileUniqeNumber;
	private String VideoLink;
	private int WantsPronetInformation;
	private String advertLink;
	private String LastPasswordChangeDate;

	public String getADShowDate(){
		return ADShowDate;
	}

	public void setADShowDate(String ADShowDate){
		this.ADShowDate = ADShowDate;
	}

	public String getADShowingIndex(){
		return ADShowingIndex;
	}

	public void setADShowingIndex(String ADShowingIndex){
		this.ADShowingIndex = ADShowingIndex;
	}

	public String getCustomerEmail(){
		return CustomerEmail;
	}

	public void setCustomerEmail(String CustomerEmail){
		this.CustomerEmail = CustomerEmail;
	}

	public long getCustomerID(){
		return CustomerID;
	}

	public void setCustomerID(long CustomerID){
		this.CustomerID = CustomerID;
	}

	public String getCustomerName(){
		return CustomerName;
	}

	public void setCustomerName(String CustomerName){
		this.CustomerName = CustomerName;
	}

	public String getCustomerType(){
		return CustomerType;
	}

	public void setCustomerType(String CustomerType){
		this.CustomerType = CustomerType;
	}

	/**
	 * Both null and empty are replaced. A stored "" returns "0", and a stored "12" returns "12".
	 * The setter stores whatever it is given, so the field itself can still hold null or "".
	 */
	public String getGSMNoForLogin(){
		if (GSMNoForLogin != null && GSMNoForLogin.length() > 0){
			return GSMNoForLogin;
		}else {
			return "0";
		}
	}

	public void setGSMNoForLogin(String GSMNoForLogin){
		this.GSMNoForLogin = GSMNoForLogin;
	}

	public boolean isPassworChangeRequired(){
		return IsPassworChangeRequired;
	}

	public void setPassworChangeRequired(boolean IsPassworChangeRequired){
		this.IsPassworChangeRequired = IsPassworChangeRequired;
	}

	public String getLastLoginDate(){
		return LastLoginDate;
	}

	public void setLastLoginDate(String LastLoginDate){
		this.LastLoginDate = LastLoginDate;
	}

	public String getProfileUniqeNumber(){
		return ProfileUniqeNumber;
	}

	public void setProfileUniqeNumber(String ProfileUniqeNumber){
		this.ProfileUniqeNumber = ProfileUniqeNumber;
	}

	public String getVideoLink(){
		return VideoLink;
	}

	public void setVideoLink(String VideoLink){
		this.VideoLink = VideoLink;
	}

	public int getWantsPronetInformation(){
		return WantsPronetInformation;
	}

	public void setWantsPronetInformation(int WantsPronetInformation){
		this.WantsPronetInformation = WantsPronetInformation;
	}

	public String getAdvertLink() {
		return advertLink;
	}

	public void setAdvertLink(String advertLink) {
		this.advertLink = advertLink;
	}

	/**
	 * Null becomes an empty string, so callers can compare or display the date without a null
	 * check. A stored empty string is returned unchanged.
	 */
	public String getLastPasswordChangeDate() {
		if (LastPasswordChangeDate == null){
			return "";
		}
		return LastPasswordChangeDate;
	}

	public void setLastPasswordChangeDate(String LastPasswordChangeDate){
		this.LastPasswordChangeDate = LastPasswordChangeDate;
	}
}
