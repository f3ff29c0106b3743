/*
 * Sends one HTTPS request with a JSON body and returns its status code and body text as a
 * WebResponse. getHttps and postHttps run the same steps and differ only in request method and log
 * prefix: build the URL, configure the connection, write the UTF-8 body, read the status, then
 * read the body lines. The body and the elapsed time are printed to standard output. On an
 * IOException the error stream is closed and the exception is rethrown.
 */
package aiai.core.web;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

public final class Agent
{
    public static final WebResponse getHttps(String urlB, String qryB, String data) throws IOException
    {
        long t = System.currentTimeMillis();

        String urlS;

        // A null or empty query leaves the base URL unchanged; otherwise it follows a question
        // mark, e.g. base /a with query x=1 gives /a?x=1.
        if (qryB != null && !qryB.isEmpty()) urlS = urlB + "?" + qryB;
        else urlS = urlB;

        URL url = new URL(urlS);
        HttpsURLConnection con = null;

        try
        {
            // The cast holds only for https URLs; an http URL yields a plain HttpURLConnection and
            // a ClassCastException, which the catch below does not handle.
            con = (HttpsURLConnection)url.openConnection();

            con.setDoOutput(true);
            // Redirects are not followed, so a 3xx status comes back to the caller as is.
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setUseCaches(false);
            byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
            // Content-Length counts UTF-8 bytes, not characters: a body of "é" is one char but two
            // bytes.
            con.setRequestProperty("Content-Length", Integer.toString(bytes.length));

            try(DataOutputStream wr = new DataOutputStream(con.getOutputStream())) { wr.write(bytes); }

            int responseCode = con.getResponseCode();

            StringBuilder response = new StringBuilder();
            // For statuses of 400 and above getInputStream throws, so those responses end in the
            // catch block rather than in a WebResponse; lines are decoded with the platform
            // default charset and joined without their line breaks.
            try(BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())))
            {
                String inputLine;
                while((inputLine = in.readLine()) != null) response.append(inputLine);
            }

            System.out.println(response.toString());

            System.out.println("get " + url.getPath() + " took " + (System.currentTimeMillis() - t) + "ms");

            return new WebResponse(responseCode, response.toString());
        }
        catch (IOException e)
        {
            if (con != null)
            {
                // Closing the error stream releases the unread error body before the original
                // exception is rethrown.
                try(InputStream in = con.getErrorStream()) { if (in != null) in.close(); }
            }
            throw e;
        }
    }

    public static final WebResponse postHttps(String urlB, String qryB, String data) throws IOException
    {
        long t = System.currentTimeMillis();

        String urlS;

        if (qryB != null && !qryB.isEmpty()) urlS = urlB + "?" + qryB;
        else urlS = urlB;

        URL url = new URL(urlS);
        HttpsURLConnection con = null;

        try
        {
            con = (HttpsURLConnection)url.openConnection();

            con.setDoOutput(true);
            con.setInstanceFollowRedirects(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setUseCaches(false);
            byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
            con.setRequestProperty("Content-Length", Integer.toString(bytes.length));

            try(DataOutputStream wr = new DataOutputStream(con.getOutputStream())) { wr.write(bytes); }

            int responseCode = con.getResponseCode();

            StringBuilder response = new StringBuilder();
            try(BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream())))
            {
                String inputLine;
                while((inputLine = in.readLine()) != null) response.append(inputLine);
            }

            System.out.println(response.toString());

            System.out.println("post " + url.getPath() + " took " + (System.currentTimeMillis() - t) + "ms");

            return new WebResponse(responseCode, response.toString());
        }
        catch (IOException e)
        {
            if (con != null)
            {
                try(InputStream in = con.getErrorStream()) { if (in != null) in.close(); }
            }
            throw e;
        }
    }
}
