package com.altelor.nextradio.ottos;

/**
 * This event fires when the NRSDK init is complete */
public class NRInitCompleted {
    public static int STATUS_CODE_UNKNOWN=0;
    public static int STATUS_CODE_SUCCESS=1;
    public static int STATUS_CODE_REGISTER_FAILED = 2;

    /**
     * Starts as STATUS_CODE_UNKNOWN (0) until the poster sets a result.
     */
    public int statusCode=STATUS_CODE_UNKNOWN;

    @Override
    public String toString() {
        String result = "NRInitCompleted";
        result=result+ " statusCode:" + statusCode;
        return result;
    }

}
