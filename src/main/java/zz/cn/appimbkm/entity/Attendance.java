/*
 * A serializable notice record passed between screens in Intent extras, with plain string fields
 * and accessors. AttendanceAdapter reads the title, date and status. ResultYesActivity posts the
 * cert number, notice id, result, operation type and error message, and ResultNoActivity shows
 * errorMsg.
 */
package zz.cn.appimbkm.entity;

import java.io.Serializable;

/**
 * Serializable so it can travel through putExtra and getSerializableExtra; all fields are Strings.
 */
public class Attendance implements Serializable {

    private String noticeId;
    private String noticeDate;
    private String noticeTitle;
    private String noticeType;
    /**
     * "00" marks a pending notice in AttendanceAdapter; any other value shows as checked.
     */
    private String noticeStatus;
    private String operationType;
    private String certNumber;
    private String noticeResult;
    /**
     * Posted with the saved result and appended after the failure prefix in ResultNoActivity.
     */
    private String errorMsg;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(String noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getCertNumber() {
        return certNumber;
    }

    public void setCertNumber(String certNumber) {
        this.certNumber = certNumber;
    }

    public String getNoticeResult() {
        return noticeResult;
    }

    public void setNoticeResult(String noticeResult) {
        this.noticeResult = noticeResult;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
