/*
 * Holds an HTTP status code and body text; isSuccess is true only for 2xx codes.
 */
package aiai.core.web;

public final class WebResponse
{
    public final int responseCode;
    public final String responseBody;

    public WebResponse(int responseCode, String responseBody)
    {
        this.responseCode = responseCode;
        this.responseBody = responseBody;
    }

    public final boolean isSuccess()
    {
        // For example, 200 and 299 pass, while 199 and 300 fail.
        if (responseCode >= 200 && responseCode < 300) return true;
        return false;
    }
}
