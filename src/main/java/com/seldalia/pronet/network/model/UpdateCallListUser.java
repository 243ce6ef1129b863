/*
 * Describes one change to a call list user by user ID, int action type, zone name, other-user flag
 * and row number.
 */
package com.seldalia.pronet.network.model;

public class UpdateCallListUser {
    private Long CallUserID;
    /**
     * Primitive, so it reads 0 until set, as RowNumber does.
     */
    private int ActionType;
    private String ZoneName;
    /**
     * Boxed, so getOtherUser returns null until set.
     */
    private Boolean IsOtherUser;
    private int RowNumber;

    public Long getCallUserID() {
        return CallUserID;
    }

    public void setCallUserID(Long callUserID) {
        CallUserID = callUserID;
    }

    public int getActionType() {
        return ActionType;
    }

    public void setActionType(int actionType) {
        ActionType = actionType;
    }

    public String getZoneName() {
        return ZoneName;
    }

    public void setZoneName(String zoneName) {
        ZoneName = zoneName;
    }

    public Boolean getOtherUser() {
        return IsOtherUser;
    }

    public void setOtherUser(Boolean otherUser) {
        IsOtherUser = otherUser;
    }

    public int getRowNumber() {
        return RowNumber;
    }

    public void setRowNumber(int rowNumber) {
        RowNumber = rowNumber;
    }
}
