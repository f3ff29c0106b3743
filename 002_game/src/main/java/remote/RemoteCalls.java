package remote;

import aiai.core.utility.FileUtils;
import aiai.core.utility.json.JSONParserException;
import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.Agent;
import aiai.core.web.WebResponse;

import gui.MainWindow;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Our remote calls wrapped into methods. Each (unless otherwise noted) get
 * called and the output passed to another method which updates the GUI.
 * <br>These calls can take a decent amount of time so they should always be
 * performed in a Thread other than the EDT.
 */
public final class RemoteCalls
{
    /**
     * URLEncoder takes the charset by name, which is why most calls declare
     * UnsupportedEncodingException even though every JVM supports UTF-8.
     */
    private static final String CHAR_ENCODING="UTF-8";
    /** The service; the system property online.baseUrl points it elsewhere (e.g. a local stand-in). */
    private static final String BASE_URL=System.getProperty("online.baseUrl","https://games.example/wp-content/service/api/");

    /** Account API Calls * * * * * * * * * * * * * * * * * * * * *** **** * */

    /** Log in and get our status. */
    public static WebResponse loginAndGetStatus( String user, String pass )
        throws IOException
    {
        // Every path is appended directly to BASE_URL, so the base must end with "/". Credentials
        // are URL-encoded so an '&' or '=' inside them cannot split the query; a null user or pass
        // throws NullPointerException from URLEncoder.
        return Agent.getHttps(
                BASE_URL+"user/login.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /** List the games. */
    public static WebResponse listGames( String user, String pass )
        throws IOException
    {
        return Agent.getHttps(
                BASE_URL+"game/list_games.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /** Create Account API Calls * * * * * * * * * * * * * * * * * * * * * * */

    /** Create a new account. */
    public static WebResponse newAccount(
            String user, String pass, String email, boolean moves )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // Unlike the other calls, the credentials travel in the JSON body rather than the query
        // string, which is left empty. notify_moves goes in as a Boolean, not a string.
        Map<String,Object> options = new HashMap<>();
        options.put( "notify_moves", moves );
        options.put( "user", user );
        options.put( "pwd", pass );
        options.put( "email", email );
        return Agent.postHttps(
                BASE_URL+"user/create_user.php",
                "",
                JSONUtilities.objectToString( options ) );
    }

    /** Reset Pwd API Calls * * * * * * * * * * * * * * * * * * * * * * * * */

    /** Reset our password. */
    public static WebResponse resetPassword( String user )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // Only the username is sent; no password is needed to request a reset.
        return Agent.postHttps(
                BASE_URL+"user/reset_pwd_request.php",
                "user="+java.net.URLEncoder.encode( user, CHAR_ENCODING),
                "" );
    }

    /** Broadcast a Message API Calls * * * * * * * * * * * * * * * * * * * */

    /** Broadcast a message with our user. */
    public static WebResponse broadcastMessage(
            String user, String pass, String message  )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // sendMessage, sendMessageToPlayer and addNote post to this same endpoint; only the body
        // keys differ, and here only message is sent.
        Map<String, Object> options = new HashMap<String,Object>();
        options.put( "message", message );
        return Agent.postHttps(
                BASE_URL+"user/broadcast.php",
                "user="+java.net.URLEncoder.encode(user,CHAR_ENCODING)+"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING),
                JSONUtilities.objectToString( options ) );
    }

    /** Send a message to this instance */
    public static WebResponse sendMessage(
            String user, String pass, String message, int instanceID )
            throws java.io.UnsupportedEncodingException, IOException
    {
        // Console output includes the message text and the full encoded body.
        System.out.println( "========= Send message ===========" );
        Map<String,Object> options = new HashMap<>();
        options.put( "message", message );
        System.out.println( "Sent message [" + message + "] for [" + instanceID + "]" );
        options.put( "instance_id", instanceID );
        String jsonString = JSONUtilities.objectToString( options );
        System.out.println( "Encoded value: " + jsonString );
        System.out.println( "--------- Send message -----------" );
        try
        {
            // The instance_id key in the body is what sets this apart from broadcastMessage.
            WebResponse response =
                    Agent.postHttps(
                            BASE_URL+"user/broadcast.php",
                            "user="+java.net.URLEncoder.encode(user,CHAR_ENCODING)+"&"
                            +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING),
                            jsonString );
            // A failed response is only logged and still returned; callers must check isSuccess
            // themselves.
            if( ! response.isSuccess() )
                System.out.println( " =================== Error from web! ============= ");
            return response;
        } catch (Exception e )
        {
            // The catch only logs; rethrowing keeps the original exception, and since the try can
            // only throw IOException or unchecked exceptions, the throws clause still covers it.
            System.out.println( " ======================== Exception from web! ========================= ");
            throw e;
        }
    }

    /**
     * Send a message to a particular user
     */
    public static WebResponse sendMessageToPlayer(
            String user, String pass, String message, String toUser )
            throws java.io.UnsupportedEncodingException, IOException
    {
        System.out.println( "========= Send message to player ===========" );
        Map<String,Object> options = new HashMap<>();
        options.put( "message", message );
        System.out.println( "Sent message [" + message + "] to [" + toUser + "]" );
        // Here "username" names the recipient; addNote uses the same key for the sender.
        options.put( "username", toUser );
        String jsonString = JSONUtilities.objectToString( options );
        System.out.println( "Encoded value: " + jsonString );
        System.out.println( "--------- Send message -----------" );
        try
        {
            WebResponse response =
                    Agent.postHttps(
                            BASE_URL+"user/broadcast.php",
                            "user="+java.net.URLEncoder.encode(user,CHAR_ENCODING)+"&"
                            +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING),
                            jsonString );
            if( ! response.isSuccess() )
                System.out.println( " =================== Error from web! ============= ");
            return response;
        } catch (Exception e )
        {
            System.out.println( " ======================== Exception from web! ========================= ");
            throw e;
        }
    }

    /**
     * Adds a log message to a particular game.
     * @param user the username to associate with the log message
     * @param pass the password for the user
     * @param instanceID the instance ID
     * @param message the message to post
     * @throws java.io.UnsupportedEncodingException if the encoding isn't supported
     * @throws IOException if there's an error storing the message.
     */
    public static WebResponse addNote(
            String user, String pass, int instanceID, String message )
            throws java.io.UnsupportedEncodingException, IOException
    {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put( "message", message );
        // "username" is the sender here, while sendMessageToPlayer uses the same key for the
        // recipient. Both username and instance_id are sent.
        options.put( "username", user );
        options.put( "instance_id", instanceID );
        String jsonString = JSONUtilities.objectToString( options );
        // No logging or error handling: exceptions propagate and a failed response is returned
        // unchanged.
        WebResponse response =
                Agent.postHttps(
                        BASE_URL+"user/broadcast.php",
                        "user="+java.net.URLEncoder.encode(user,CHAR_ENCODING)+"&"
                        +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING),
                        jsonString );
        return response;
    }

    /** Issue Challenge  */

    /** Issue a challenge. */
    public static WebResponse issueChallenge(
            String user, String pass, String boundJSON )
        throws java.io.UnsupportedEncodingException, IOException
    {
        System.out.println( "========= Issue challenge ===========" );
        System.out.println( boundJSON );
        System.out.println( "--------- Issue challenge -----------" );
        // boundJSON is printed and then sent verbatim as the body; nothing here checks that it is
        // valid JSON.
        return Agent.postHttps( BASE_URL+"game/create_new_instance.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                boundJSON );
    }

    /* Ratings API Calls  */

    /** Get my ratings. */
    public static WebResponse myRating(
            String user, String pass )
        throws java.io.UnsupportedEncodingException, IOException
    {
        return Agent.getHttps(
                BASE_URL+"ratings/my_ratings.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /** Get the game rating. */
    public static WebResponse gameRating(
            String user, String pass, String binfile )
        throws java.io.UnsupportedEncodingException, IOException
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The local file name is reduced by FileUtils.relativeFilename before being sent as
        // game_file.
        String relFile = FileUtils.relativeFilename( binfile );
        params.put( "game_file", relFile );
        // The JSON payload goes as the third argument even though this is a GET call.
        return Agent.getHttps(
                BASE_URL+"ratings/game_ratings.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING),
                JSONUtilities.objectToString(params) );
    }

    /** Game History API Calls  */

    /** Get the game history. */
    public static WebResponse gameHistory(
            String user, String pass, String binfile )
        throws java.io.UnsupportedEncodingException, IOException
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String relFile = FileUtils.relativeFilename( binfile );
        params.put( "game_file", relFile );

        return Agent.getHttps(
                BASE_URL+"game/game_history.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                JSONUtilities.objectToString(params) );
    }

    /* Get Unread Messages  */

    /** Get all unread messages. */
    public static WebResponse myMessages(
            String user, String pass )
            throws java.io.UnsupportedEncodingException, IOException
    {
        return  Agent.postHttps(
                BASE_URL+"user/my_unread_messages.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING)+"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /* Get Instance Messages  */

    /** Get instance messages. */
    public static WebResponse instanceMessages(
            String user, String pass, int instance )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // instance is an int, so it is appended without encoding.
        WebResponse response =
                Agent.postHttps(
                        BASE_URL+"user/instance_messages.php",
                        "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                        +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                        +"id="+ instance,
                        "" );
        // Logs the whole response body, on success and failure alike.
        System.out.println( "#"+instance+" instanceMessages "
                +(response.isSuccess() ? "Success: " : "Fail: ")
                + response.responseBody );
        return response;
    }

    /** Message History API Calls  */

    /** Get messages history. */
    public static WebResponse myMessageHistory(
            String user, String pass,
            int startOffset, int endOffset )
            throws java.io.UnsupportedEncodingException, IOException
    {
        // from and to are appended as plain ints; any range checking is left to the server.
        return Agent.postHttps(
                BASE_URL+"user/my_message_history.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                +"from="+ startOffset +"&to="+ endOffset,
                "" );
    }

    /* Resign API Calls  */

    /** Resign an instance. */
    public static WebResponse resign(
            String user, String pass, int instanceID,
            Map<String, Object> lastMove,
            String stateJSON )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // Package move
        Map<String, Object> options = new HashMap<String, Object>();
        // lastMove nests as a map under "mgl"; stateJSON goes in as a String value, not as a
        // parsed object.
        options.put( "mgl", lastMove );
        options.put( "state_description", stateJSON );

        // Send info
        WebResponse moveResponse = Agent.postHttps(
                BASE_URL+"game/resign.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                +"id="+instanceID,
                JSONUtilities.objectToString( options ) );
        return moveResponse;
    }

    /* Claim API Calls  */

    /** Claim an instance. */
    public static WebResponse claim(
            String user, String pass, int instanceID,
            Map<String, Object> lastMove,
            String stateJSON )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // Package move
        Map<String, Object> options = new HashMap<String, Object>();
        // Same body layout as resign; only the endpoint differs.
        options.put( "mgl", lastMove );
        options.put( "state_description", stateJSON );

        // Send info
        WebResponse moveResponse = Agent.postHttps(
                BASE_URL+"game/claim.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                +"id="+instanceID,
                JSONUtilities.objectToString( options ) );
        return moveResponse;
    }

    /* Join Instance API Calls  */

    /** Join an instance. */
    public static WebResponse join(
            String user, String pass, int instance )
        throws java.io.UnsupportedEncodingException, IOException
    {
        return Agent.postHttps(
                BASE_URL+"game/join.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                +"id="+instance,
                "" );
    }

    /* Get Instance Detail API Calls  */

    /** Get the detail of an instance. */
    public static WebResponse instanceDetail(
            String user, String pass, int instance )
        throws java.io.UnsupportedEncodingException, IOException
    {
        return Agent.getHttps( BASE_URL+"game/get_instance_detail.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                +"id="+instance,
                "" );
    }

    /* List Games API Calls  */

    /** List open instances joinable by user. */
    public static WebResponse listOpen(
            String user, String pass )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // The list calls differ only in endpoint path; each sends the credential query and an
        // empty third argument.
        return Agent.getHttps(
                BASE_URL+"game/all_open_instances.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /** List instances involving this user's current games. */
    public static WebResponse listMyCurrent(
            String user, String pass )
        throws java.io.UnsupportedEncodingException, IOException
    {
        return Agent.getHttps(
                BASE_URL+"game/my_active_instances.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /** List the instances involving this user previously. */
    public static WebResponse listMyHistory(
            String user, String pass )
        throws java.io.UnsupportedEncodingException, IOException
    {
        return Agent.getHttps(
                BASE_URL+"game/my_instance_history.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /** List all active instances. */
    public static WebResponse listActive(
            String user, String pass )
        throws java.io.UnsupportedEncodingException, IOException
    {
        return Agent.getHttps(
                BASE_URL+"game/all_active_instances.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                "" );
    }

    /* Make Move API Calls  */

    /** Make a move. */
    public static WebResponse move(
            String user, String pass, int instanceID, String boundJSON )
        throws java.io.UnsupportedEncodingException, IOException
    {
        // boundJSON is sent verbatim as the body, with the instance id carried in the query.
        return Agent.postHttps( BASE_URL+"game/make_move.php",
                "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) +"&"
                +"id="+ instanceID,
                boundJSON );
    }

    /**
     * Returns a list of active users according to the site
     * @param user the username to use
     * @param pass password to use
     * @return a list of active users
     * @throws UnsupportedEncodingException if the characters can't be encoded
     * @throws IOException if there's an IO error
     * @throws JSONParserException if the JSON can't be parsed
     */
    public static String[] listActiveUsers(
            String user, String pass )
            throws java.io.UnsupportedEncodingException, IOException,
            JSONParserException
    {
        WebResponse request =
                Agent.getHttps(
                        BASE_URL+"user/list_active_users.php",
                        "user="+ java.net.URLEncoder.encode(user,CHAR_ENCODING) +"&"
                        +"pwd="+ java.net.URLEncoder.encode(pass,CHAR_ENCODING) ,
                        "" );
        // Any non-success response yields an empty array, never null, so callers cannot tell a
        // failure from an empty user list.
        if( request.isSuccess() )
        {
            // A malformed body throws JSONParserException rather than returning an empty array.
            Map<String,Object> json =
                    JSONUtilities.stringToMap( request.responseBody );
            String[] userList =
                    JSONUtilities.findStringArray( json, "users" );
            return userList;
        }
        return new String[0];
    }

    // Helper Methods

    /**
     * Report an exception to the user.
     * @param operation a description of the operation
     * @param exception the exception object
     */
    public static void showException( String operation, Exception exception )
    {
        // Masks the stored password wherever it follows '=', as in the pwd=... query an exception
        // message may echo. Example: "...&pwd=abc" becomes "...&pwd=********".
        String message = exception.getMessage();
        // A null message becomes "", so the warning ends in just "failed".
        message = (message == null) ? "" :
                message.replace( "="+Identity.getPassword(), "=********" );
        MainWindow.showWarning( operation +" failed"
                +(message.isEmpty() ? "" : ": "+ message ) );
    }

    /**
     * Report a web request failure.
     * @param operation a description of the operation
     * @param response the return from the web request.
     */
    public static void showError( String operation, WebResponse response )
    {
        try
        {
            // Try to parse the message field
            String message = "";
            // A non-JSON body makes this throw and lands in the catch, which shows the raw body
            // instead.
            Map<String,Object> body = JSONUtilities.stringToMap( response.responseBody );
            // The server's "message" field is shown as given; only the raw-body fallback is
            // masked.
            if( JSONUtilities.containsKey( body, "message" ) )
                message = JSONUtilities.findString( body, "message", "" );
            if( message.isEmpty() )
            {
                message = response.responseBody;
                message = message.replace( "="+Identity.getPassword(), "=********" );
            }
            MainWindow.showWarning(
                    operation +" failed"+ (message.isEmpty() ? "" : ": "+ message) );
        } catch( Exception err )
        {
            String message = response.responseBody;
            // A null or empty body gives only "<operation> failed".
            if( (message == null) || message.isEmpty() )
            {
                MainWindow.showWarning( operation +" failed" );
                return;
            }
            message = message.replace( "="+Identity.getPassword(), "=********" );
            MainWindow.showWarning( operation +" failed: "+ message );
        }
    }

    /**
     * Report a success to the user.
     * @param operation a description of the operation
     * @param response the return from the web request.
     */
    public static void showSuccess( String operation, WebResponse response )
    {
        try
        {
            StringBuilder messages = new StringBuilder();
            // Only message, messageCount and gameCount produce text; other keys are skipped. Lines
            // follow the map's iteration order. Example: {"messageCount":2} gives "You have 2
            // unread messages".
            Map<String, Object> body = JSONUtilities.stringToMap( response.responseBody );
            for( Map.Entry<String,Object> entry : body.entrySet() )
            {
                if( messages.length() > 0 ) messages.append( "\n" );
                switch( entry.getKey() )
                {
                    case "message":
                        messages.append( entry.getValue() );
                        break;
                    case "messageCount":
                        messages.append( "You have " ).append( entry.getValue() ).append( " unread messages" );
                        break;
                    case "gameCount":
                        messages.append( "It is your move in " ).append( entry.getValue() ).append( " games" );
                        break;
                }
            }
            // Nothing is shown when no known key produced text.
            if( messages.length() > 0 )
                MainWindow.showInfo( operation +" succeeded: "+ messages.toString() );
        } catch( Exception err )
        {
            // Parse failures are swallowed, so a success with an unreadable body shows nothing.
            return; // Do nothing
        }
    }

    /**
     * Report the results of a callback.
     * @param description the description of the operation
     * @param response the response from the backend server
     */
    public static void messageOnCompletion( String description, WebResponse response )
    {
        // isSuccess picks between a success note and a failure warning for the same description.
        if( response.isSuccess() )
            RemoteCalls.showSuccess( description, response );
        else
            RemoteCalls.showError( description, response );
    }

}
