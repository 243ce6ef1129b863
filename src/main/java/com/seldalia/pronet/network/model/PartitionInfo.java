/*
 * Holds one partition's name, ID and two Boolean flags, each with a direct accessor. The flags and
 * the ID are boxed types, so each can be null when not set. Callers must check them before
 * unboxing.
 */
package com.seldalia.pronet.network.model;

public class PartitionInfo{
	private Boolean Active;
	private Boolean IsPronetPlusAccount;
	private String Name;
	private Long PartitionId;

	public Boolean getActive(){
		return Active;
	}

	public void setActive(Boolean Active){
		this.Active = Active;
	}

	public Boolean getPronetPlusAccount() {
		return IsPronetPlusAccount;
	}

	public void setPronetPlusAccount(Boolean pronetPlusAccount) {
		IsPronetPlusAccount = pronetPlusAccount;
	}

	public String getName(){
		return Name;
	}

	public void setName(String Name){
		this.Name = Name;
	}

	public Long getPartitionId() {
		return PartitionId;
	}

	public void setPartitionId(Long partitionId) {
		PartitionId = partitionId;
	}
}
