/*
 * Holds one card entry: the number, the holder name, the last use date, whether a subscription
 * uses it, and the list of subscription IDs chosen for it. Every accessor stores or returns its
 * field directly with no checks. The IDs list is therefore shared with whoever passes it in or
 * reads it, and it is null until set.
 */
package com.seldalia.pronet.network.model;

import java.util.ArrayList;

public class EnteredCreditCard{
	private String CreditCardNumber;
	private String CreditCardUserName;
	private boolean IsUsedBySubscription;
	private String LastUseDate;
	private ArrayList<Long> SelectedSubscriptionIDs;

	public String getCreditCardNumber(){
		return CreditCardNumber;
	}

	public void setCreditCardNumber(String CreditCardNumber){
		this.CreditCardNumber = CreditCardNumber;
	}

	public String getCreditCardUserName(){
		return CreditCardUserName;
	}

	public void setCreditCardUserName(String CreditCardUserName){
		this.CreditCardUserName = CreditCardUserName;
	}

	public boolean isUsedBySubscription(){
		return IsUsedBySubscription;
	}

	public void setUsedBySubscription(boolean IsUsedBySubscription){
		this.IsUsedBySubscription = IsUsedBySubscription;
	}

	public String getLastUseDate(){
		return LastUseDate;
	}

	public void setLastUseDate(String LastUseDate){
		this.LastUseDate = LastUseDate;
	}

	public ArrayList<Long> getSelectedSubscriptionIDs(){
		return SelectedSubscriptionIDs;
	}

	public void setSelectedSubscriptionIDs(ArrayList<Long> SelectedSubscriptionIDs){
		this.SelectedSubscriptionIDs = SelectedSubscriptionIDs;
	}
}
