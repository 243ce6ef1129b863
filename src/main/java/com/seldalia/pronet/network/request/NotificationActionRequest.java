/*
 * The caller sets IsRead, Status or IsDeleted on the same notification ID, so one body serves all
 * three actions.
 */
package com.seldalia.pronet.network.request;

/**
 * Marks a notification as read, answers it with a status, or deletes it.
 * Field names are the JSON keys.
 */
public class NotificationActionRequest {
    private long UserId;
    private Long NotificationId;
    /**
     * Boxed, so it can be left null; the two flags are primitives and are sent as false unless
     * set.
     */
    private Long Status;
    private boolean IsRead;
    private boolean IsDeleted;

    public void setUserId(long userId) {
        UserId = userId;
    }

    public void setNotificationId(Long notificationId) {
        NotificationId = notificationId;
    }

    public void setStatus(Long status) {
        Status = status;
    }

    public void setRead(boolean isRead) {
        IsRead = isRead;
    }

    /**
     * Sets IsDeleted despite the lower-case d in the setter name.
     */
    public void setIsdeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }
}
