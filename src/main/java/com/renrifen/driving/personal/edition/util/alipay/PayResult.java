package com.renrifen.driving.personal.edition.util.alipay;

/**
 * 支付宝支付结果
 * <p/>
 * Parses the raw result string of the Alipay SDK, of the form
 * resultStatus={9000};memo={...};result={...}. A part that is missing reads as "".
 * resultStatus: 9000 = paid, 8000 = being confirmed, anything else (e.g. 6001 = cancelled) = not
 * paid.
 */
public class PayResult {

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        // Split only at a ';' that starts the next known key, since the values (result is JSON
        // text) may hold ';' themselves.
        String[] parts = rawResult.split(";(?=(resultStatus|memo|result)=\\{)");
        for (String part : parts) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = getValue(part, "resultStatus=");
            } else if (part.startsWith("memo=")) {
                memo = getValue(part, "memo=");
            } else if (part.startsWith("result=")) {
                result = getValue(part, "result=");
            }
        }
    }

    /**
     * The text between the braces after key: key={abc} gives abc.
     */
    private String getValue(String part, String key) {
        String value = part.substring(key.length());
        if (value.startsWith("{") && value.endsWith("}")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    /**
     * @return 支付状态码, e.g. "9000"
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 支付结果详情(签约的订单信息与签名)
     */
    public String getResult() {
        return result;
    }
}
