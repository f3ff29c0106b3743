package aiai.core.utility;

public class Insecurity {

    
    // Not a secure derivation: the result is fully determined by the username.
    public static String unsafeUsernameToPassword(String username) {
        final long salt = 0xdd20efcc5f715bb6L;
        long hash = 0;
        for(char c : username.toCharArray()) {
            hash *= 31;
            // Only the low 5 bits of each char are used, so for example 'A' and 'a' add the same
            // value.
            hash += c & 0x1F;            
        }
        return Long.toHexString(hash ^ salt);
    }

}
