/*
 * Holds one notification and fills in missing values as they are read: its message, read flag,
 * status choices, link, and the IDs it refers to. Company, subscription, partition and other IDs
 * come from the object's own fields first, and from the nested RelatedData when those are null.
 * Message and urlForMove read as empty strings when null, IsReaded reads as false, and
 * StatusSelectionsData reads as an empty list. equals compares only the Id values returned by
 * getId.
 */
package com.seldalia.pronet.network.model;

import java.util.ArrayList;

public class FetchNotification {

	private Long Id;
	private String Date;
	private String Message;
	private String StatusSelections;
	private Boolean IsReaded;
	private Long Status;
	private ArrayList<StatusSelectionsData> StatusSelectionsData;
	private Long CompanyId;
	private Long SubscriptionId;
	private Long PartitionId;
	private String OtherId;
	private String urlForMove;
	private RelatedData relatedData;


	public RelatedData getRelatedData() {
		return relatedData;
	}

	public void setRelatedData(RelatedData relatedData) {
		this.relatedData = relatedData;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}

	public String getMessage() {
		if (Message == null){
			return "";
		}
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	/**
	 * A null Id reads as -1, so callers unboxing the result never get null. It also means equals
	 * treats two notifications that both lack an Id as equal.
	 */
	public Long getId() {
		if (Id == null){
			return -1L;
		}
		return Id;
	}

	public void setId(Long id) {
		this.Id = id;
	}

	public String getStatusSelections() {
		return StatusSelections;
	}

	public void setStatusSelections(String statusSelections) {
		this.StatusSelections = statusSelections;
	}

	public Boolean getReaded() {
		if (IsReaded == null){
			return false;
		}
		return IsReaded;
	}

	public void setReaded(Boolean readed) {
		this.IsReaded = readed;
	}

	public Long getStatus() {
		return Status;
	}

	public void setStatus(Long status) {
		this.Status = status;
	}

	/**
	 * A null list yields a new empty list on each call, so items added to that list are not kept.
	 * Once a list is set, the stored list itself is returned.
	 */
	public ArrayList<StatusSelectionsData> getStatusSelectionsData() {
		if (StatusSelectionsData == null){
			return new ArrayList<>();
		}
		return StatusSelectionsData;
	}

	public void setStatusSelectionsData(ArrayList<StatusSelectionsData> statusSelectionsData) {
		this.StatusSelectionsData = statusSelectionsData;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FetchNotification){
			return ((FetchNotification) o).getId().longValue() == this.getId().longValue();
		}
		return false;
	}

	/**
	 * The own field wins when it is non-null. CompanyId 3 gives 3 whatever relatedData holds,
	 * while CompanyId null with relatedData holding 7 gives 7. If both are null, the result is
	 * null. The three ID getters below follow the same order.
	 */
	public Long getCompanyId() {
		if (CompanyId == null && relatedData != null && relatedData.getCompanyId() != null){
			return relatedData.getCompanyId();
		}
		return CompanyId;
	}

	public void setCompanyId(Long companyId) {
		CompanyId = companyId;
	}

	public Long getSubscriptionId() {
		if (SubscriptionId == null && relatedData != null && relatedData.getSubscriptionId() != null){
			return relatedData.getSubscriptionId();
		}
		return SubscriptionId;
	}

	public void setSubscriptionId(Long subscriptionId) {
		SubscriptionId = subscriptionId;
	}

	public Long getPartitionId() {
		if (PartitionId == null && relatedData != null && relatedData.getPartitionId() != null){
			return relatedData.getPartitionId();
		}
		return PartitionId;
	}

	public void setPartitionId(Long partitionId) {
		PartitionId = partitionId;
	}

	public String getOtherId() {
		if (OtherId == null && relatedData != null && relatedData.getOtherId() != null){
			return relatedData.getOtherId();
		}
		return OtherId;
	}

	public void setOtherId(String otherId) {
		OtherId = otherId;
	}

	public String getUrlForMove() {
		if (urlForMove == null){
			return "";
		}
		return urlForMove;
	}

	public void setUrlForMove(String urlForMove) {
		this.urlForMove = urlForMove;
	}
}
