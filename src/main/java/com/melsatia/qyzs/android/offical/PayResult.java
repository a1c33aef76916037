/*
 * Keeps the resultStatus and memo entries of an Alipay result map; a key the map lacks leaves its
 * field null.
 */
package com.melsatia.qyzs.android.offical;

import java.util.Map;

/**
 * Reads the result map that Alipay's payV2 returns.
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // rawResult must not be null; both fields are read once here and never change after.
        this.resultStatus = rawResult.get("resultStatus");
        this.memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
