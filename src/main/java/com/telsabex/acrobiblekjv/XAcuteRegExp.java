package com.telsabex.acrobiblekjv;

import com.telsabex.xacute.XMixed;

/**
Special purpose regular expression processing.
*/
public final class XAcuteRegExp {
    
    /**
     * Scratch group positions shared by match1 and match2. Each call resets groupptr, so groups
     * are only valid until the next call.
     */
    static int[] groups;
    static int groupptr;
    
    /**
    Find the first "[[...]]" in the source string.
          
    @param a The source string to be searched.
    @param rstring On return, contains the matched text.
    @param rnum1 On return, contains the text inside the brackets.
    @return If a match was found, return 1, else 0.
    */
    public static int match1( String a, XMixed rstring, XMixed rnum1 ) {
        // Returns 1 only if a match is found. On 0, rstring and rnum1 are left untouched.
        int rc = 0;
    
        // Name variables
        StringBuffer ibuf;
        String       xpr = a;
        
        // Initialize workstorage
        ibuf = new StringBuffer( xpr );
        // Allocated once on first use and reused by later calls.
        if( groups == null ) {
            groups = new int[256];
        }
        groupptr = 0;
        
        // Execute regular expression
        int $l = 0;
        int $p1 = 0;
        int $p2 = 0;       
        // Tries each start position in turn, so the leftmost match wins.
        while( $p1 < ibuf.length() ) { 
            boolean match = false;
            
            // Runs only once. The break below lets every failed test fall through to the same
            // exit.
            while( true ) {
                $p2 = $p1;
                // Discard groups from earlier failed attempts
                groupptr = 0;
            
                // [[
                if( $p2 < ibuf.length() && ibuf.charAt(++$p2 - 1) == '[' ) {    
                    if( $p2 < ibuf.length() && ibuf.charAt(++$p2 - 1) == '[' ) {

                        // Group 1start
                        groups[groupptr++] = $p2;

                        // pattern1
                        $l = 0;
                        // Inner text is one or more non-']' characters, so '[' may appear inside.
                        // For example, "[[[12]]" at position 0 gives rnum1 "[12".
                        while( $p2 < ibuf.length() ) {
                            match = false;
                            if( ibuf.charAt($p2) != ']' ) {
                                $p2++;
                                $l++;
                                match = true;
                            }
                            if( !match ) {
                                break;
                            }
                        }
                        match = false;
                        // An empty body such as "[[]]" never matches.
                        if( $l > 0 ) {
                            // Group1 end
                            groups[groupptr++] = $p2;
                        
                            // ]]
                            if( $p2 < ibuf.length() && ibuf.charAt($p2++) == ']' ) {
                                // Group 1 end is recorded before the closing "]]" is checked. A
                                // failed close is harmless because groupptr is reset on the next
                                // attempt.
                                if( $p2 < ibuf.length() && ibuf.charAt($p2++) == ']' ) {
                                    match = true;
                                }
                            }
                        }                                                
                    }                                                      
                }
                break;
            } // compound forward search
                
            // On failure, retry one character later.
            if( !match ) {
                $p1++;
                continue;
            }
            // ibuf is an unmodified copy of a, so positions into ibuf index a directly. For
            // example, "a[[12]]b" gives rstring "[[12]]" and rnum1 "12".
            rstring.set( a.substring($p1,$p2) );
            if( groupptr >= 2 ) {
                rnum1.set( a.substring(groups[0],groups[1]) );
            }
            else {
                rnum1.set( "" );
            }
            rc = 1;
            break;
        }
        
        // Return                
        return rc;
    }
    
    /**
    Find the first "[[...][...]]" in the source string.
          
    @param a The source string to be searched.
    @param rstring On return, contains the matched text.
    @param rnum1 On return, contains the text inside the 1st brackets.
    @param rnum2 On return, contains the text inside the 2nd brackets.
    @return If a match was found, return 1, else 0.
    */
    public static int match2( String a, XMixed rstring, XMixed rnum1, XMixed rnum2 ) {
        // Returns 1 only if a match is found. On 0, all outputs are left untouched.
        int rc = 0;
    
        // Name variables
        StringBuffer ibuf;
        String       xpr = a;
        
        // Initialize workstorage
        ibuf = new StringBuffer( xpr );
        if( groups == null ) {
            groups = new int[256];
        }
        groupptr = 0;
        
        // Execute regular expression
        int $l = 0;
        int $p1 = 0;
        int $p2 = 0;       
        // Same leftmost scan as match1, with a second bracketed group before the final "]]".
        while( $p1 < ibuf.length() ) { 
            boolean match = false;
            
            while( true ) {
                $p2 = $p1;
                // Discard groups from earlier failed attempts
                groupptr = 0;
            
                // [[
                if( $p2 < ibuf.length() && ibuf.charAt(++$p2 - 1) == '[' ) {    
                    if( $p2 < ibuf.length() && ibuf.charAt(++$p2 - 1) == '[' ) {

                        // Group 1start
                        groups[groupptr++] = $p2;

                        // pattern1
                        $l = 0;
                        while( $p2 < ibuf.length() ) {
                            match = false;
                            if( ibuf.charAt($p2) != ']' ) {
                                $p2++;
                                $l++;
                                match = true;
                            }
                            if( !match ) {
                                break;
                            }
                        }
                        match = false;
                        if( $l > 0 ) {
                            // Group1 end
                            groups[groupptr++] = $p2;
                        
                            // ]
                            if( $p2 < ibuf.length() && ibuf.charAt($p2++) == ']' ) {
                                // [
                                if( $p2 < ibuf.length() && ibuf.charAt($p2++) == '[' ) {
                                    // Group2 start
                                    groups[groupptr++] = $p2;

                                    // pattern2
                                    $l = 0;
                                    while( $p2 < ibuf.length() ) {
                                        match = false;
                                        if( ibuf.charAt($p2) != ']' ) {
                                            $p2++;
                                            $l++;
                                            match = true;
                                        }
                                        if( !match ) {
                                            break;
                                        }
                                    }
                                    match = false;
                                    // Both bodies must be non-empty. For example, "x[[3][16]]"
                                    // gives rstring "[[3][16]]", rnum1 "3" and rnum2 "16".
                                    if( $l > 0 ) {
                                        // Group2 end
                                        groups[groupptr++] = $p2;
                                    
                                        // ]]
                                        if( $p2 < ibuf.length() && ibuf.charAt($p2++) == ']' ) {
                                            if( $p2 < ibuf.length() && ibuf.charAt($p2++) == ']' ) {
                                                match = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }                                                
                    }                                                      
                }
                break;
            } // compound forward search
                
            if( !match ) {
                $p1++;
                continue;
            }
            // Groups 0 and 1 bound the first body, and groups 2 and 3 bound the second.
            rstring.set( a.substring($p1,$p2) );
            if( groupptr >= 2 ) {
                rnum1.set( a.substring(groups[0],groups[1]) );
            }
            else {
                rnum1.set( "" );
            }
            if( groupptr >= 4 ) {
                rnum2.set( a.substring(groups[2],groups[3]) );
            }
            else {
                rnum2.set( "" );
            }
            rc = 1;
            break;
        }
        
        // Return                
        return rc;
    }

    /**
    Substitute in a templated input string.
          
    @param a The template string; each "[[~~]]" is replaced.
    @param sub The replacement text.
    @param rstring On return, contains the substituted string.
    */
    public static void sub3( String a, String sub, XMixed rstring ) {
    
        StringBuffer buf;
        int pstart;
        
        buf = new StringBuffer( a );
        // If no marker is found, rstring receives a unchanged.
        pstart = 0;
        while( true ) {            
            
            pstart = a.indexOf( "[[~~]]", pstart );
            if( pstart < 0 ) {
                rstring.set( a );
                return;
            }
            
            // Six is the length of "[[~~]]".
            buf.delete( pstart, pstart + 6 );
            buf.insert( pstart, sub );
            // Keeps a in step with buf, so the next indexOf positions are valid in buf.
            a = buf.toString();
            // Skips past the inserted text, so a sub that itself contains "[[~~]]" is not replaced
            // again. For example, "x[[~~]]y[[~~]]" with sub "ab" gives "xabyab".
            pstart += sub.length();
        }                
    }
}
