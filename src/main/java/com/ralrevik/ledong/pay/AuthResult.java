/*
 * Reads the status from an Alipay auth result map, and takes the result_code and auth_code values
 * out of its result string.
 */
package com.ralrevik.ledong.pay;

import java.util.Map;

/**
 * 支付宝授权结果：result为 key="value" 以&连接，从中取 result_code 与 auth_code
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets 去掉值两边的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            // Without a result string, only resultStatus is set and both codes stay null.
            return;
        }
        for (String pair : result.split("&")) {
            // Split at the first '=', so a value may itself contain '='. Pairs without '=' are
            // skipped, and a repeated key keeps its last value.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            // For example, auth_code="A1" gives A1 with removeBrackets, or "A1" with its quotes
            // otherwise; a lone quote character is kept as is.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String name = pair.substring(0, eq);
            if (name.equals("result_code")) {
                resultCode = value;
            } else if (name.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
