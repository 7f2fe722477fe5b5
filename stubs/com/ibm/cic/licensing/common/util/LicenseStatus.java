/*
 * Stand-in for Installation Manager's license status (com.ibm.cic.licensing.common.util.LicenseStatus).
 */
package com.ibm.cic.licensing.common.util;

public class LicenseStatus {

    private static final int N_EXPIRING_SOON_DAYS = 15;

    private String m_sLicenseType;
    private int m_nDaysToExpire;
    private String m_sExpireDate;
    private boolean m_fLicenseGranted;
    private boolean m_fLicenseWillExpire;
    private int m_nStatusCode;
    private String m_sStatusString;
    private int m_nLicensesCount;
    private Throwable m_errException;
    private String m_sErrMsg;

    public LicenseStatus(ProductInformation pi) {
    }

    /** Whether a license that expires in that many days expires soon; -1 days for one that does not expire. */
    public static boolean isExpiringSoon(int nDays) {
        return nDays >= 0 && nDays <= N_EXPIRING_SOON_DAYS;
    }

    public void setLocalizedLicenseType(String sLicenseType) {
        m_sLicenseType = sLicenseType;
    }

    public void setDaysToExpire(int nDays) {
        m_nDaysToExpire = nDays;
    }

    public void setExpireDateString(String sDate) {
        m_sExpireDate = sDate;
    }

    public void setLicenseGranted(boolean fGranted) {
        m_fLicenseGranted = fGranted;
    }

    public boolean isLicenseGranted() {
        return m_fLicenseGranted;
    }

    public void setLicenseWillExpire(boolean fWillExpire) {
        m_fLicenseWillExpire = fWillExpire;
    }

    public void setStatusCode(int nCode) {
        m_nStatusCode = nCode;
    }

    public int getStatusCode() {
        return m_nStatusCode;
    }

    public void setLocalizedStatusString(String sStatus) {
        m_sStatusString = sStatus;
    }

    public String getLocalizedStatusString() {
        return m_sStatusString;
    }

    public void setLicensesCount(int nCount) {
        m_nLicensesCount = nCount;
    }

    public void setErrException(Throwable e) {
        m_errException = e;
    }

    public void setErrMsg(String sMessage) {
        m_sErrMsg = sMessage;
    }

    public String getErrMsg() {
        return m_sErrMsg;
    }
}
