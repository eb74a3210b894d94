/*
 * Hashes passwords one-way with BCrypt and converts tokens and other strings both ways through
 * StringEncryption. Tokens carry TOKEN_KEY appended before encryption, which compareTokenHashKey
 * expects after decrypting.
 */
package com.cs.software.engine.util.key;

import com.cs.software.api.GenPasswordIntf;
import com.cs.software.api.StringEncryptionIntf;

import org.mindrot.jbcrypt.BCrypt;

public class DatabasePWDEncryption implements StringEncryptionIntf, GenPasswordIntf {
    
    final private static int DEF_ERROR_CODE = -9119;
    
    private static final String TOKEN_KEY = "PutTokenHere";
    
    public String encyptPassword(String aPassword) {
        // Cost 12 means 2^12 key-expansion rounds; each call draws a fresh salt, so equal
        // passwords give different hashes.
        return BCrypt.hashpw(aPassword, BCrypt.gensalt(12));
    }
    
    public boolean comparePass(String aNewPass, String aHashPass) {
        // checkpw reads the salt from aHashPass itself, so no salt is stored separately.
        return BCrypt.checkpw(aNewPass, aHashPass);
    }

    public String getTokenHashKey(String aKey) {
        return StringEncryption.getCipherTextDisplay(aKey + TOKEN_KEY);
    }

    public String getTokenText(String aKey) {
        // The result still ends with TOKEN_KEY.
        return StringEncryption.getTextDisplay(aKey);
    }
    
    public boolean compareTokenHashKey(String aNewPass, String aHashPass) {
        String passText = StringEncryption.getTextDisplay(aHashPass);
        if(passText.equals(aNewPass + TOKEN_KEY)){
            return true;
        }
        return false;
    }
    
    public String encryptString(String aText) {
        return StringEncryption.getCipherTextDisplay(aText);
    }

    public String decryptString(String aText) {
        return StringEncryption.getTextDisplay(aText);
    }

    public int getDefError() {
        return DEF_ERROR_CODE;
    }


}
