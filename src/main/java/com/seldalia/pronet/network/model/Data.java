/*
 * Groups the account list, the customer profile, the subscription list and the product
 * descriptions into one object, each reached through a plain getter and setter. The getters return
 * the stored references themselves, so changes a caller makes to a returned list show up in this
 * object. Unset fields come back as null.
 */
package com.seldalia.pronet.network.model;

import java.util.ArrayList;

public class Data{
	private ArrayList<AccountInfo> AccountInfo;
	private CustomerInfo CustomerInfo;
	private ArrayList<Subscription> Subscription;
	private ProductDescription ProductDescription;

	public ArrayList<AccountInfo> getAccountInfo(){
		return AccountInfo;
	}

	public void setAccountInfo(ArrayList<AccountInfo> AccountInfo){
		this.AccountInfo = AccountInfo;
	}

	public CustomerInfo getCustomerInfo(){
		return CustomerInfo;
	}

	public void setCustomerInfo(CustomerInfo CustomerInfo){
		this.CustomerInfo = CustomerInfo;
	}

	public ArrayList<Subscription> getSubscription(){
		return Subscription;
	}

	public void setSubscription(ArrayList<Subscription> Subscription){
		this.Subscription = Subscription;
	}

	public ProductDescription getProductDescription() {
		return ProductDescription;
	}

	public void setProductDescription(ProductDescription productDescription) {
		ProductDescription = productDescription;
	}
}
