/*
 * Wraps the response that carries terms and FAQ text: the same four status strings as the other
 * response wrappers, plus one nested TermsAndFaq object read from the TermsAndFaq key.
 */
package com.melsano.cell.tracker.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsAndCondition {

    @SerializedName("ResponseCode")
    @Expose
    private String responseCode;
    @SerializedName("ResponseMsg")
    @Expose
    private String responseMsg;
    @SerializedName("Result")
    @Expose
    private String result;
    /**
     * A single object, not a list; it is null when the key is missing or null in the JSON, so
     * check it before calling its getters.
     */
    @SerializedName("TermsAndFaq")
    @Expose
    private TermsAndFaq termsAndFaq;
    @SerializedName("TimeZone")
    @Expose
    private String timeZone;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public String getResult() {
        return result;
    }

    public TermsAndFaq getTermsAndFaq() {
        return termsAndFaq;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setResponseCode( String responseCode ) {
        this.responseCode = responseCode;
    }

    public void setResponseMsg( String responseMsg ) {
        this.responseMsg = responseMsg;
    }

    public void setResult( String result ) {
        this.result = result;
    }

    public void setTermsAndFaq( TermsAndFaq termsAndFaq ) {
        this.termsAndFaq = termsAndFaq;
    }

    public void setTimeZone( String timeZone ) {
        this.timeZone = timeZone;
    }
}
