/*
 * Reads the three fields of the Alipay result map and keeps them for callers to check and log.
 */
package com.evnozo.Interlocution.entity;

import java.util.Map;

/** The result map of an Alipay payment: resultStatus ("9000" paid, "8000" being confirmed), result and memo. */
public class AlipayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and no exception is thrown.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        // A null field prints as "null" inside its braces.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
