/*
 * Splits the raw string on ; and pulls each known key's value from between its braces. Keys that
 * never appear stay null.
 */
package com.jalsanex.bank.order;

/**
 * PayTask's result string, whose parts read resultStatus={...};memo={...};result={...}.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) resultStatus = value(part, "resultStatus");
            // The = keeps resultStatus parts out, since they also start with result.
            if (part.startsWith("result=")) result = value(part, "result");
            if (part.startsWith("memo")) memo = value(part, "memo");
        }
    }

    private String value(String part, String key) {
        String prefix = key + "={";
        // E.g. for resultStatus={9000}, the value starts at 14 and the last } is at 18, giving
        // 9000. A part without its braces makes substring throw.
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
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
}
