/*
 * Splits a payment result string into status, memo and result by searching for each key. The
 * object is filled once in the constructor and never changed.
 */
package cn.com.selvedex.app.model;

/**
 * The result string of the payment SDK, "resultStatus={9000};memo={...};result={...}", split into
 * its three parts. A part missing from the string stays null. resultStatus 9000 means paid, 8000
 * that the payment is still being confirmed; anything else that it was not paid.
 */
public class PayResult {

    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // For "resultStatus={9000};memo={};result={ok}", the key ends at 14 and the first '}'
        // after it is at 18, so resultStatus is "9000". memo, whose braces are empty, is "".
        resultStatus = between(rawResult, "resultStatus={", rawResult.indexOf('}', rawResult.indexOf("resultStatus={")));
        memo = between(rawResult, "memo={", rawResult.indexOf('}', rawResult.indexOf("memo={")));
        // The result itself may hold braces, so it runs to the last one.
        result = between(rawResult, "result={", rawResult.lastIndexOf('}'));
    }

    /**
     * The text after "key={" up to end, or null when the key is missing.
     */
    private static String between(String raw, String keyAndBrace, int end) {
        int start = raw.indexOf(keyAndBrace);
        // A missing key returns null here, even though end was computed from a search that started
        // at -1.
        if (start < 0) {
            return null;
        }
        start += keyAndBrace.length();
        // end below start covers a missing closing brace, where indexOf gave -1.
        return end < start ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", memo='" + memo + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
